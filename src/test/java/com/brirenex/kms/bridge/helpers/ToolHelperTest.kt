/*
 * Checks the ToolHelper bridge methods, each of which takes a JSON string and returns a string.
 * Results are checked against Robolectric shadows of the AppActivity from BehindCheck.initManager:
 * the vibrator, the package manager, started intents, WebViews in the window and logs. A missing
 * key is expected to do nothing and return an empty string. Manifest values, Play Review calls and
 * Crashlytics reports are read back from metadata or logs.
 */
package com.brirenex.kms.bridge.helpers

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.brirenex.kms.BehindCheck
import com.brirenex.kms.auth.AuthService
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ToolHelperTest {
    /**
     * This is built when JUnit creates the instance for each test method, so every test starts
     * from its own initManager call.
     */
    private val game = BehindCheck.initManager()

    private fun vibrator() = shadowOf(game.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)

    /**
     * Walks the view tree depth-first from the window's decor view and collects every WebView;
     * this is how a web scene shown over the game is found.
     */
    private fun webViews(view: View = game.window.decorView): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The Play store URI for this package, used both as the expected intent data and as the intent
     * the store resolve infos are registered for.
     */
    private fun marketUri() = Uri.parse("market://details?id=" + game.packageName)

    @Test
    fun doVibratorVibratesOnceOrByPattern() {
        ToolHelper.doVibrator("""{"milliseconds":300}""")
        assertTrue(vibrator().isVibrating)
        assertEquals(300L, vibrator().milliseconds)

        // An array is taken as a vibration pattern of alternating wait and vibrate times in
        // milliseconds, and repeat -1 means the pattern plays once.
        ToolHelper.doVibrator("""{"milliseconds":[0,200,100,200],"repeat":-1}""")
        assertArrayEquals(longArrayOf(0, 200, 100, 200), vibrator().pattern)
        assertEquals(-1, vibrator().repeat)
    }

    @Test
    fun missingKeysDoNothing() {
        // Snapshot of the loaded URL of every WebView before the calls. An equal list after
        // settle() means no WebView was added and none loaded a new URL.
        val shown = webViews().map { shadowOf(it).lastLoadedUrl }
        assertEquals("", ToolHelper.doVibrator("{}"))
        assertEquals("", ToolHelper.showWebScene("{}"))
        BehindCheck.settle()
        assertFalse(vibrator().isVibrating)
        assertEquals(shown, webViews().map { shadowOf(it).lastLoadedUrl })
    }

    @Test
    fun getAnalyticsPluginNamesListsTheAnalyticsPlugins() {
        val json = JSONObject(ToolHelper.getAnalyticsPluginNames("{}"))
        assertEquals(4, json.getInt("count"))
        val names = json.getJSONArray("pluginNames")
        // Compared as a set, so the order in pluginNames does not matter, while count must still
        // equal the four names.
        assertEquals(setOf("firebase", "Appsflyer", "thinkingdata", "adjust"), (0 until names.length()).map { names.getString(it) }.toSet())
    }

    @Test
    fun manifestValuesComeBack() {
        assertEquals("release", ToolHelper.getAppENV("{}"))
        assertEquals("kms.game.android", ToolHelper.getSpm("{}"))
        assertEquals("googleplay", ToolHelper.getChannel("{}"))
    }

    @Test
    fun getChannelFallsBackToReleaseWithoutAppChannel() {
        // Editing the package info's metadata in place changes what the app reads, so removing
        // APP_CHANNEL leaves getChannel with its fallback.
        val info = shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName).applicationInfo!!
        info.metaData.remove("APP_CHANNEL")
        assertEquals("release", ToolHelper.getChannel("{}"))
    }

    @Test
    fun setSpmReachesAuthService() {
        ToolHelper.setSpm("""{"spm":"kms.test.spm"}""")
        // mSpm is private, so it is read by reflection from the AuthService instance.
        val field = AuthService::class.java.getDeclaredField("mSpm").apply { isAccessible = true }
        assertEquals("kms.test.spm", field.get(AuthService.getInstance()))
    }

    @Test
    fun getDeviceIdIsDerivedByTheNativeLibraryAndStable() {
        val id = ToolHelper.getDeviceId("{}")
        // The id must be "v3" followed by 16 lowercase hex digits, and a second call must give the
        // same id.
        assertTrue(id, id.matches(Regex("v3[0-9a-f]{16}")))
        assertEquals(id, ToolHelper.getDeviceId("{}"))
    }

    @Test
    fun getDeviceInfosGivesNameAndModel() {
        val json = JSONObject(ToolHelper.getDeviceInfos("{}"))
        assertEquals(Build.DEVICE, json.getString("deviceName"))
        assertEquals(Build.BOARD, json.getString("deviceModel"))
    }

    @Test
    fun getLanguageGivesTheLanguageTag() {
        assertEquals("en-us", ToolHelper.getLanguage("{}"))
    }

    @Test
    fun gotoReviewRunsThePlayReviewOnlyForItsChannel() {
        ToolHelper.gotoReview("""{"channel":"facebook"}""")
        BehindCheck.settle()
        // A channel other than googleplay must start no review request at all.
        assertTrue(BehindCheck.log("PlayReview").isEmpty())

        ToolHelper.gotoReview("""{"channel":"googleplay"}""")
        BehindCheck.settle()
        // The request must come before the launch, and the launch names the AppActivity class.
        assertEquals(listOf("requestReviewFlow", "launchReviewFlow " + game.javaClass.name), BehindCheck.log("PlayReview"))
    }

    @Test
    fun openMailStartsTheMailChooser() {
        // The key is spelled mailAdress, and its value becomes a mailto: URI inside a chooser.
        ToolHelper.openMail("""{"mailAdress":"help@example.com"}""")
        val chooser = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(Uri.parse("mailto:help@example.com"), mail.data)
    }

    @Test
    fun openMarketOpensGooglePlay() {
        ToolHelper.openMarket("""{"channel":"googleplay"}""")
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(marketUri(), intent.data)
        assertNull(intent.component)
    }

    @Test
    fun openMarketOpensTheChannelsOwnStore() {
        val query = Intent(Intent.ACTION_VIEW, marketUri()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Both stores resolve the market URI, so the huawei channel has to pick
        // com.huawei.appmarket instead of the first one registered.
        for (store in listOf("com.xiaomi.market", "com.huawei.appmarket")) {
            shadowOf(game.packageManager).addResolveInfoForIntent(query, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = store; name = "$store.Details" }
            })
        }
        ToolHelper.openMarket("""{"channel":"huawei"}""")
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(marketUri(), intent.data)
        assertEquals("com.huawei.appmarket", intent.component!!.packageName)
    }

    @Test
    fun reportExceptionReachesCrashlytics() {
        ToolHelper.reportException("""{"info":"boom in scene 3"}""")
        val logs = ShadowLog.getLogsForTag("FirebaseCrashlytics")
        // Exactly one log line starts with recordException, and its throwable's message is the
        // info text.
        assertEquals("boom in scene 3", logs.single { it.msg.startsWith("recordException") }.throwable.message)
    }

    @Test
    fun showWebSceneShowsTheUrlOverTheGame() {
        ToolHelper.showWebScene("""{"url":"https://example.com/news"}""")
        BehindCheck.settle()
        assertEquals("https://example.com/news", shadowOf(webViews().single()).lastLoadedUrl)
    }
}
