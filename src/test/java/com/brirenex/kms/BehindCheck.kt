package com.brirenex.kms

import ads.plugin.AdsPlugin
import ads.plugin.AnalyticsBridge
import ads.plugin.AppManagerPlugin
import ads.plugin.AuthPlugin
import ads.plugin.IapPlugin
import ads.plugin.RemotePlugin
import ads.plugin.LifecyclePlugin
import ads.plugin.PushPlugin
import ads.plugin.ServicePlugin
import ads.plugin.ToolPlugin
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import com.brirenex.kms.bridge.PluginManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.cocos2dx.javascript.AppActivity
import org.cocos2dx.lib.Cocos2dxActivity
import org.cocos2dx.lib.Cocos2dxHelper
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

/**
 * Tests begin behind the app's checks: AppActivity.onCreate runs PluginManager.setActivity, whose
 * activity check ends the process, and initManager runs the signature check first. This sets up
 * what those two leave behind instead, once per test JVM (surefire forks one JVM per test class):
 * the game Activity (attached, not created), the SDK start of initSdkAsync, and the ten handlers,
 * each readied.
 */
object BehindCheck {
    private var activity: AppActivity? = null

    /** The game Activity after setActivity: modules and plugins loaded by initSdkAsync. */
    @JvmStatic
    fun start(): AppActivity {
        activity?.let {
            // The Activity outlives the test that built it; hand it this test's Instrumentation,
            // where shadowOf(activity) looks for the activities it starts.
            ReflectionHelpers.setField(it, "mInstrumentation", InstrumentationRegistry.getInstrumentation())
            return it
        }
        val game = Robolectric.buildActivity(AppActivity::class.java).get()
        // what the engine Activity's onCreate keeps
        Cocos2dxActivity::class.java.getDeclaredField("sContext").apply { isAccessible = true }.set(null, game)
        PluginManager._activity = game
        PluginManager.getInstance().initSdkAsync()
        activity = game
        settle()
        return game
    }

    /** The ten handlers as initManager registers them after its check, each readied. */
    @JvmStatic
    fun initManager(): AppActivity {
        val game = start()
        if (!PluginManager.initialized) {
            PluginManager.initialized = true
            PluginManager.handlers!!.apply {
                put("ads", AdsPlugin())
                put("analytics", AnalyticsBridge())
                put("remote", RemotePlugin())
                put("appManager", AppManagerPlugin())
                put("tool", ToolPlugin())
                put("push", PushPlugin())
                put("service", ServicePlugin())
                put("kms-auth", AuthPlugin())
                put("kms-iap", IapPlugin())
                put("xsdk", LifecyclePlugin())
            }
            for (handler in PluginManager.handlers!!.values) {
                handler.onActivityReady(game)
            }
        }
        settle()
        return game
    }

    /** Runs what is due on the main looper and the GL thread, a few rounds. */
    @JvmStatic
    fun settle() {
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            val done = CountDownLatch(1)
            Cocos2dxHelper.runOnGLThread { done.countDown() }
            done.await(5, TimeUnit.SECONDS)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The scripts that reached JS since the test began, oldest first. */
    @JvmStatic
    fun js(): List<String> {
        settle()
        return ShadowLog.getLogsForTag("JS").map { it.msg }
    }

    /**
     * The JSON that each `kms.plugins.<fn>.<callback>('...')` script carried to JS since the test
     * began, oldest first, waiting up to [seconds] until there are [count] (results that come
     * from network threads).
     */
    @JvmStatic
    @JvmOverloads
    fun callbacks(fn: String, callback: String, count: Int = 0, seconds: Long = 10): List<JSONObject> {
        val prefix = "kms.plugins.$fn.$callback('"
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (true) {
            val found = js().filter { it.startsWith(prefix) }
                .map { JSONObject(unescape(it.removePrefix(prefix).removeSuffix("')"))) }
            if (found.size >= count || System.currentTimeMillis() > deadline) return found
            Thread.sleep(20)
        }
    }

    /** The text of a JS single-quoted string literal. */
    private fun unescape(literal: String) = Regex("\\\\(.)").replace(literal) {
        when (val c = it.groupValues[1]) { "n" -> "\n"; "r" -> "\r"; else -> c }
    }

    /** The messages logged under a tag since the test began. */
    @JvmStatic
    fun log(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }
}
