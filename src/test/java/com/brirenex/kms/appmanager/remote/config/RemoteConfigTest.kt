/*
 * Tests remote config from end to end. A MockWebServer serves a version manifest, then a project
 * manifest that names remote_config.json, and RemoteConfigService fetches that file and answers
 * typed reads from it. setUp points the appManager appContentUrl at the server before
 * initRemoteConfigService runs, so those two calls must keep their order. Further tests run
 * RemoteConfigParser directly on version and percentage rules, start the service without module
 * params, and check that TimerHelper keeps repeating after a failed run.
 */
package com.brirenex.kms.appmanager.remote.config

import com.brirenex.kms.BehindCheck
import com.brirenex.kms.appmanager.AppManagerService
import com.brirenex.kms.auth.AuthService
import com.brirenex.kms.core.CoreWrapper
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val game by lazy { BehindCheck.initManager() }
    /**
     * A JUnit instance is made for each test, so each test gets its own server.
     */
    private val server = MockWebServer()
    /**
     * A getter, so each read goes back to the singleton instead of holding one instance.
     */
    private val service get() = AppManagerService.getInstance()

    @Before
    fun setUp() {
        shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName).versionName = "1.10.2"
        // Port 0 lets the OS pick a free port, and every URL then reads the chosen port back from
        // server.port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // the app reads appContentUrl from the appManager module params, as initRemoteConfigService does at start
        CoreWrapper.getModuleParams("appManager").put("appContentUrl", "http://127.0.0.1:${server.port}/content")
        RemoteConfigService.getInstance().initRemoteConfigService(game)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /** Serves remote_config.json through the version and project manifests and fetches it. */
    private fun fetch(remoteConfig: JSONArray) {
        val base = "http://127.0.0.1:${server.port}"
        server.dispatcher = object : Dispatcher() {
            // Routes requests by path. The version manifest points to /project.manifest, whose
            // packageUrl plus the asset name gives /pkg/remote_config.json, and every other
            // request gets a 404.
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/content/kms-game/version.manifest" ->
                    MockResponse().setBody("""{"version":"3","remoteManifestUrl":"$base/project.manifest"}""")
                "/project.manifest" ->
                    MockResponse().setBody("""{"version":"3","packageUrl":"$base/pkg","assets":{"remote_config.json":{}}}""")
                "/pkg/remote_config.json" -> MockResponse().setBody(remoteConfig.toString())
                else -> MockResponse().setResponseCode(404)
            }
        }
        // The fetch reports through a listener, so the latch blocks the test until success. The
        // 10-second bound turns a hang into a failed assertion.
        val fetched = CountDownLatch(1)
        RemoteConfigService.getInstance().fetch(0).addOnSuccessListener { fetched.countDown() }
        assertTrue(fetched.await(10, TimeUnit.SECONDS))
    }

    /**
     * Builds one parameter entry. When a condition is given, it adds a single condition_values
     * item whose value is expected to replace default_value when condition_expr matches.
     */
    private fun param(name: String, default: Any, condition: String? = null, value: String? = null) = JSONObject()
        .put("parameter_name", name).put("default_value", default)
        .apply { if (condition != null) put("condition_values", JSONArray().put(JSONObject().put("condition_expr", condition).put("value", value))) }

    /**
     * Evaluates a rule on its own, with appVersion as the only property set.
     */
    private fun matches(rule: String, appVersion: String) =
        RemoteConfigParser(rule).apply { setProperty("appVersion", appVersion) }.checkCondition()

    @Test
    fun fetchedValuesAnswerWithTheirDefaultOrTheValueOfAMatchingCondition() {
        // With version 1.10.2 and channel googleplay: welcome's huawei rule fails, so the default
        // hello stays. Both clauses of level_cap hold, so it reads 20 as an int. double_xp's or
        // holds because 1.10.2 < 1.11.
        fetch(JSONArray()
            .put(param("welcome", "hello", "'appChannel' == 'huawei'", "hi huawei"))
            .put(param("level_cap", 10, "'appVersion' >= '1.10.0' and 'appChannel' == 'googleplay'", "20"))
            .put(param("double_xp", false, "'appChannel' == 'huawei' or 'appVersion' < '1.11'", "true"))
            .put(param("price", 0.99))
            .put(param("coins", 5_000_000_000L))
            .put(param("shop", """{"tab":"gems"}""")))

        assertEquals("hello", service.getString("welcome"))
        assertEquals(20, service.getInt("level_cap"))
        assertTrue(service.getBoolean("double_xp"))
        assertEquals(0.99, service.getDouble("price"), 0.0)
        // 5000000000 is beyond the Int range, so this checks that getLong keeps the full value.
        assertEquals(5_000_000_000L, service.getLong("coins"))
        assertEquals("gems", service.getJSONObject("shop").getString("tab"))
        // A name that was never fetched gives an empty string instead of throwing.
        assertEquals("", service.getString("absent"))

        // kept for the next start
        val nextStart = RemoteConfigService()
        // This instance is built directly, not through getInstance, and never fetches, so
        // level_cap 20 can only come from what the first fetch stored.
        nextStart.initRemoteConfigService(game)
        assertEquals(20, nextStart.getInt("level_cap"))
    }

    @Test
    fun versionRulesCompareEachPartAsANumber() {
        // Compared part by part as numbers, 1.9.5 is below 1.10.0 because 9 < 10, even though the
        // text '1.9.5' sorts after '1.10.0'.
        assertFalse(matches("'appVersion' >= '1.10.0'", "1.9.5"))
        assertTrue(matches("'appVersion' >= '1.10.0'", "1.10.0"))
        assertTrue(matches("'appVersion' < '1.10.0'", "1.9.5"))
        assertFalse(matches("'appVersion' == '2.0.0'", "1.10.0"))
        // The first part decides: 1 < 2, even though the second part, 16, is greater than 0.
        assertTrue(matches("'appVersion' < '2.0.0'", "1.16.0"))
        assertTrue(matches("'appVersion' > '1.9.0'", "1.16.0"))
    }

    @Test
    fun rulesMayTestOnePropertyTwice() {
        // Both clauses read the same property. The upper bound is exclusive, so 1.11.0 fails the <
        // clause on the next line.
        assertTrue(matches("'appVersion' >= '1.10.0' and 'appVersion' < '1.11.0'", "1.10.2"))
        assertFalse(matches("'appVersion' >= '1.10.0' and 'appVersion' < '1.11.0'", "1.11.0"))
        // The lower-case appversion still matches, so property names are looked up without regard
        // to case. The or holds because 1.10.2 > 1.10.0.
        assertTrue(matches("'appversion' == '1.9.0' or 'appversion' > '1.10.0'", "1.10.2"))
    }

    @Test
    fun percentageRulesPutTheDeviceInItsFixedBucket() {
        // Computes the expected bucket as the sum of the deviceId's character codes mod 100, which
        // gives 0 to 99. For example, an id of "ab" gives 97 + 98 = 195, which is bucket 95.
        val bucket = AuthService.getInstance().deviceId.sumOf { it.code } % 100
        // Each '%' rule compares against the device's own bucket. A '<' against it can never hold,
        // and the range rule asks for >= and < at once, so it can never hold either.
        fetch(JSONArray()
            .put(param("rollout_in", "off", "'%' <= '$bucket'", "on"))
            .put(param("rollout_out", "off", "'%' < '$bucket'", "on"))
            .put(param("rollout_range", "off", "'%' >= '$bucket' and '%' < '$bucket'", "on"))
            .put(param("rollout_coins", 5L, "'%' >= '$bucket'", "7"))
            .put(param("rollout_level", 5, "'%' >= '$bucket'", "7")))

        assertEquals(if (bucket == 0) "off" else "on", service.getString("rollout_in"))
        assertEquals("off", service.getString("rollout_out"))
        assertEquals("off", service.getString("rollout_range"))
        // the second read finds the answer kept from the first
        repeat(2) { assertEquals(7L, service.getLong("rollout_coins")) }
        // The int default 5 is replaced by 7 on both reads, as with the long parameter above.
        repeat(2) { assertEquals(7, service.getInt("rollout_level")) }
    }

    @Test
    fun initWithoutAppManagerParamsStillStarts() {
        // Reaches the static package config by reflection and detaches the params of the first
        // module, which the test takes to be appManager.
        val appManager = ReflectionHelpers.getStaticField<JSONObject>(CoreWrapper::class.java, "mKmsPkgs")
            .getJSONArray("modules").getJSONObject(0)
        val params = appManager.remove("params")
        try {
            // The test passes as long as init does not throw with the params missing.
            RemoteConfigService().initRemoteConfigService(game)
        } finally {
            // Puts the params back even if init throws, because mKmsPkgs is static and later tests
            // share it.
            appManager.put("params", params)
        }
    }

    /**
     * A latch of 2 counts the runs. The first tick leaves 1 and throws, and the second reaches 0
     * and returns, so the latch opens only if the timer runs again after the failure.
     */
    class FailsOnce {
        val runs = CountDownLatch(2)
        fun tick() {
            runs.countDown()
            if (runs.count == 1L) throw IllegalStateException("first run fails")
        }
    }

    @Test
    fun aRepeatedTimerGoesOnAfterAFailedRun() {
        val job = FailsOnce()
        // The function to run is given as an object and a reflected method, and the run type is
        // repeated.
        TimerHelper().setConfigSettings(RemoteConfigSettings.Builder()
            .setFetchTimeoutInSeconds(1)
            .setTimerRunType(TimerRunType.repeated)
            .setExecuteFunction(hashMapOf<Any, Any>("object" to job, "method" to FailsOnce::class.java.getDeclaredMethod("tick")))
            .build())
        // The latch reaching zero within 5 seconds shows that a second run happened after the
        // first one threw.
        assertTrue(job.runs.await(5, TimeUnit.SECONDS))
    }
}
