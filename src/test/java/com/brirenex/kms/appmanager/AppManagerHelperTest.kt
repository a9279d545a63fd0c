/*
 * Tests the AppManagerHelper entry points: the notice check, the notice view, the update check,
 * the APK download and the net-speed watch. A MockWebServer answers the chain version.manifest,
 * then project.manifest, then maintenance.json. Its manifests point back at the same server, so
 * one body, maintenance, decides the notices. setUp must run in order: start the server, put its
 * URL into the appManager module params, init NoticeService, then tell the React module its view
 * started. Results are the JSON that callbacks carried to JS, read through BehindCheck.callbacks.
 */
package com.brirenex.kms.appmanager

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.net.TrafficStats
import android.view.View
import android.view.ViewGroup
import androidx.test.platform.app.InstrumentationRegistry
import com.brirenex.kms.BehindCheck
import com.brirenex.kms.appmanager.module.AppManagerReactJavaModule
import com.brirenex.kms.appmanager.notice.NoticeService
import com.brirenex.kms.appmanager.view.AppManagerView
import com.brirenex.kms.bridge.helpers.AppManagerHelper
import com.brirenex.kms.core.CoreWrapper
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Arguments
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppManagerHelperTest.UidRxBytes::class])
class AppManagerHelperTest {
    /**
     * Lazy, so the first access in setUp calls initManager, which does its setup only once per
     * JVM.
     */
    private val game by lazy { BehindCheck.initManager() }
    private val server = MockWebServer()
    /**
     * One hour in milliseconds, used to build the notice and maintenance windows.
     */
    private val hour = 3_600_000L

    /** The body of maintenance.json; null makes the server drop the version manifest request. */
    private var maintenance: JSONArray? = JSONArray()

    /** The path the server answers with 500. */
    private var failing = ""

    /** The receive counter of the app's uid, which the Robolectric host does not count. */
    @Implements(TrafficStats::class)
    class UidRxBytes {
        companion object {
            /**
             * Volatile because the test thread writes the counter while the app's watch thread
             * reads it.
             */
            @Volatile
            var bytes = 0L

            @JvmStatic
            @Implementation
            fun getUidRxBytes(uid: Int): Long = bytes
        }
    }

    @Before
    fun setUp() {
        // The game Activity is reused across tests, so it is given this test's Instrumentation;
        // nextStartedActivity in the download test relies on it.
        ReflectionHelpers.setField(game, "mInstrumentation", InstrumentationRegistry.getInstrumentation())
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val base = "http://127.0.0.1:${server.port}"
                // failing is checked first, so it overrides any path it equals.
                return when (request.requestUrl!!.encodedPath) {
                    failing -> MockResponse().setResponseCode(500)
                    "/content/kms-game/version.manifest" ->
                        if (maintenance == null) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
                        else MockResponse().setBody("""{"version":"7","remoteManifestUrl":"$base/project.manifest"}""")
                    "/project.manifest" ->
                        MockResponse().setBody("""{"version":"7","packageUrl":"$base/pkg","assets":{"maintenance.json":{}}}""")
                    "/pkg/maintenance.json" -> MockResponse().setBody(maintenance.toString())
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // the app reads appContentUrl from the appManager module params, as initNoticeService does at start
        CoreWrapper.getModuleParams("appManager").put("appContentUrl", "http://127.0.0.1:${server.port}/content")
        NoticeService.getInstance().initNoticeService(game)
        // the React Native view has started and tells the module so
        module().onAppManagerViewInitSuccess(true)
    }

    @After
    fun tearDown() {
        server.shutdown()
        // Stopping the speed watch here keeps a watch from one test reporting into later ones.
        AppManagerHelper.stopWatchNetSpeed("{}")
    }

    private fun module() = AppManagerService.getInstance().currentReactContext
        .getNativeModule(AppManagerReactJavaModule::class.java)!!

    /**
     * By default, this waits for at least one callback of that name.
     */
    private fun callbacks(name: String, count: Int = 1) = BehindCheck.callbacks("appManager", name, count)

    /**
     * Each range's first and last become the begin and end times, in milliseconds.
     */
    private fun entry(title: String, notice: LongRange, maintain: LongRange) = JSONObject()
        .put("title", title)
        .put("notice_begin_time", notice.first).put("notice_end_time", notice.last)
        .put("maintain_begin_time", maintain.first).put("maintain_end_time", maintain.last)

    /** The downloaderCallBacks with that status, waiting up to ten seconds until there are [count]. */
    private fun downloads(status: Int, count: Int = 1): List<JSONObject> {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            // A count of 0 returns at once, so the waiting for a status is done by this loop.
            val found = callbacks("downloaderCallBack", 0).filter { it.getInt("status") == status }
            if (found.size >= count || System.currentTimeMillis() > deadline) return found
            Thread.sleep(50)
        }
    }

    /**
     * Searches the view tree depth first and returns the first ReactRootView, or null if there is
     * none.
     */
    private fun rootView(view: View = game.window.decorView): ReactRootView? = when (view) {
        is ReactRootView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { rootView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun doCheckVersionManifestReportsTheCurrentNoticeAndNotTheExpiredOne() {
        // The expired notice ended 24 hours ago, while the current one runs from an hour ago to an
        // hour from now.
        val now = System.currentTimeMillis()
        maintenance = JSONArray()
            // its later maintenance window would put it first, were it kept
            .put(entry("expired", now - 48 * hour..now - 24 * hour, now + 72 * hour..now + 96 * hour))
            .put(entry("current", now - hour..now + hour, now + 24 * hour..now + 48 * hour))

        AppManagerHelper.doCheckVersionManifest("{}")

        // single also checks that the check reports exactly once.
        val info = callbacks("noticeInfoCallBack").single()
        assertEquals("current", info.getString("title"))
        assertTrue(info.getBoolean("is_success"))
    }

    @Test
    fun aNoticeInItsMaintenanceWindowIsReportedBeforeTheOtherNotices() {
        val now = System.currentTimeMillis()
        // Both notices are current, but only "maintenance" is inside its maintenance window now.
        maintenance = JSONArray()
            .put(entry("notice", now - hour..now + hour, now + 24 * hour..now + 48 * hour))
            .put(entry("maintenance", now - hour..now + hour, now - hour..now + hour))

        AppManagerHelper.doCheckVersionManifest("{}")

        assertEquals("maintenance", callbacks("noticeInfoCallBack").single().getString("title"))
    }

    @Test
    fun aFailedFetchIsReportedAsNotSuccessful() {
        // null makes the server drop the first request, so the check fails at once.
        maintenance = null

        AppManagerHelper.doCheckVersionManifest("{}")

        val info = callbacks("noticeInfoCallBack").single()
        assertFalse(info.getBoolean("is_success"))
        assertFalse(info.has("title"))
    }

    @Test
    fun aServerErrorAtAnyStepOfTheCheckIsReportedAsNotSuccessful() {
        // Callbacks pile up within the test, so pass i waits for i + 1 of them and checks the
        // newest. For example, the second pass waits for two and reads index 1.
        for ((i, step) in listOf("/content/kms-game/version.manifest", "/project.manifest", "/pkg/maintenance.json").withIndex()) {
            failing = step
            AppManagerHelper.doCheckVersionManifest("{}")
            assertFalse(step, callbacks("noticeInfoCallBack", i + 1)[i].getBoolean("is_success"))
        }
    }

    @Test
    fun withoutAppManagerParamsTheCheckStartsAndReportsAFailure() {
        val modules = ReflectionHelpers.getStaticField<JSONObject>(CoreWrapper::class.java, "mKmsPkgs").getJSONArray("modules")
        val appManager = (0 until modules.length()).map { modules.getJSONObject(it) }.single { it.getString("name") == "appManager" }
        // The params are taken from the module entry held in CoreWrapper's static mKmsPkgs, and
        // they are put back in finally.
        val params = appManager.remove("params")
        try {
            // Clearing the singleton makes getInstance build a new NoticeService, which
            // initialises without params.
            ReflectionHelpers.setStaticField(NoticeService::class.java, "mNoticeService", null)
            NoticeService.getInstance().initNoticeService(game)
            AppManagerHelper.doCheckVersionManifest("{}")
            assertFalse(callbacks("noticeInfoCallBack").single().getBoolean("is_success"))
        } finally {
            appManager.put("params", params)
        }
    }

    @Test
    fun doShowNoticeViewShowsTheNoticeAndCloseNoticeViewRemovesIt() {
        val now = System.currentTimeMillis()
        maintenance = JSONArray().put(entry("shown", now - hour..now + hour, now + 24 * hour..now + 48 * hour))
        AppManagerHelper.doCheckVersionManifest("{}")
        callbacks("noticeInfoCallBack")

        AppManagerHelper.doShowNoticeView("{}")
        val deadline = System.currentTimeMillis() + 5_000
        // The view appears asynchronously, so this settles for up to five seconds until it shows.
        while (rootView() == null && System.currentTimeMillis() < deadline) BehindCheck.settle()
        assertTrue(rootView() != null)
        assertTrue(BehindCheck.log("ReactNative").any {
            it.startsWith("RCTDeviceEventEmitter.emit(NOTICE_NATIVE_TIP_SHOW, ") && it.contains("title=shown")
        })

        AppManagerHelper.closeNoticeView("{}")
        // Closing gets five seconds more past the first deadline.
        while (rootView() != null && System.currentTimeMillis() < deadline + 5_000) BehindCheck.settle()
        assertNull(rootView())
    }

    @Test
    fun aShownNoticeViewMovesToANewActivityAndClosesThere() {
        val next = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = AppManagerView(game)
        view.initAppManagerView(game)
        view.showAppManagerView(game)

        // Showing on a second Activity takes the root view out of the game and puts it into next.
        view.showAppManagerView(next)
        assertNull(rootView())
        assertTrue(rootView(next.window.decorView) != null)

        view.tryCloseAppManagerView()
        assertNull(rootView(next.window.decorView))
    }

    @Test
    fun checkUpdateAsksTheViewAndItsAnswerReachesCheckCallBack() {
        AppManagerHelper.checkUpdate("{}")
        // checkUpdate sends an empty map to React Native, and the module's onCheckedUpdate answer
        // comes back as checkCallBack.
        assertTrue(BehindCheck.log("ReactNative").contains("RCTDeviceEventEmitter.emit(APP_MANAGER_NATIVE_CHECK_UPDATE, {})"))

        val answer = Arguments.createMap()
        answer.putString("needUpdate", "true")
        module().onCheckedUpdate(answer)

        assertEquals("true", callbacks("checkCallBack").single().getString("needUpdate"))
    }

    @Test
    fun downloadWithInstallReportsTheDownloadStatesAndThenInstalls() {
        AppManagerHelper.downloadWithInstall("""{"downloadUrl":"http://127.0.0.1:${server.port}/game.apk","fileName":"game.apk"}""")
        BehindCheck.settle()
        val downloads = shadowOf(game.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        assertEquals("http://127.0.0.1:${server.port}/game.apk", request.uri.toString())
        // These fields stand for the download's progress, which the app reads back.
        request.totalSize = 2048
        request.bytesSoFar = 1024
        request.status = DownloadManager.STATUS_RUNNING

        val running = callbacks("downloaderCallBack").first()
        assertEquals(Downloader.DOWNLOADER_STATUS_RUNNING, running.getInt("status"))
        // 2048 bytes are shown as 2.000KB, divided by 1024 with three decimals. The progress
        // 1024/2048 is 0.500.
        assertEquals("2.000KB", running.getString("total"))
        assertEquals("1.000KB", running.getString("downloaded"))
        assertEquals("0.500", running.getString("process"))

        request.bytesSoFar = 2048
        request.status = DownloadManager.STATUS_SUCCESSFUL
        val deadline = System.currentTimeMillis() + 10_000
        var done: JSONObject? = null
        while (done == null && System.currentTimeMillis() < deadline) {
            // Polls until the newest callback reports success, for up to ten seconds.
            done = callbacks("downloaderCallBack").lastOrNull()?.takeIf { it.getInt("status") == Downloader.DOWNLOADER_STATUS_SUCCESSFUL }
            Thread.sleep(50)
        }
        assertEquals(request.destination.toString(), done!!.getString("fileName"))
        assertEquals("1.000", done.getString("process"))

        val install = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install Intent points at the file through the app's fileprovider content URI.
        assertEquals("content://${game.packageName}.fileprovider/downloads/game.apk", install.data.toString())
        assertFalse(Downloader.getInstance().isDownloading)
    }

    @Test
    fun aFailedDownloadEndsItsWatchSoTheNextDownloadStarts() {
        val apk = """{"downloadUrl":"http://127.0.0.1:${server.port}/game.apk","fileName":"game.apk"}"""
        val downloads = shadowOf(game.getSystemService(DownloadManager::class.java))
        // The second download starts only if the failed first one ended its watch, which
        // requestCount == 2 proves on the second pass.
        for (i in 1..2) {
            AppManagerHelper.downloadWithInstall(apk)
            BehindCheck.settle()
            assertEquals(i, downloads.requestCount)
            shadowOf(downloads.getRequest(i - 1L)).status = DownloadManager.STATUS_FAILED
            // FAILED callbacks add up within the test, so pass i expects i of them.
            assertEquals(i, downloads(Downloader.DOWNLOADER_STATUS_FAILED, i).size)
            // a stop after the watch has ended does no harm
            AppManagerService.getInstance().stopWatchDownload()
        }
    }

    @Test
    fun startWatchNetSpeedReportsTheReceiveRateUntilStopWatchNetSpeed() {
        // This is the first reading; the next one is measured against it.
        UidRxBytes.bytes = 1_000_000
        AppManagerHelper.startWatchNetSpeed("{}")
        BehindCheck.settle()
        callbacks("speedCallBack")

        // 200 KB more by the next reading, two seconds on
        UidRxBytes.bytes += 204_800
        // 204,800 bytes are 200 KB, and 200 KB over the two-second interval gives about 100 KB/s,
        // checked within 5.
        val speed = callbacks("speedCallBack", 2)[1].getString("speed")
        assertTrue(speed, speed.endsWith("KB/s"))
        assertEquals(100.0, speed.removeSuffix("KB/s").toDouble(), 5.0)

        AppManagerHelper.stopWatchNetSpeed("{}")
        val reported = callbacks("speedCallBack", 2).size
        // The wait is longer than the two-second interval, so a watch still running would add a
        // callback.
        Thread.sleep(2_500)
        assertEquals(reported, callbacks("speedCallBack", 0).size)
    }
}
