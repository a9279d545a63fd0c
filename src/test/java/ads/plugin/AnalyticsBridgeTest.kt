/*
 * Checks that the JSON calls of AnalyticsHelper and LoginHelper reach the right analytics plugins,
 * judged only by the lines each plugin logged under its own tag. Before every test, setUp readies
 * the shared handlers through BehindCheck.initManager. The small helpers then filter those logs by
 * tag and prefix. A pluginName of any case picks one plugin, and an empty or missing one goes to
 * all of them. An unknown name or bad JSON reaches no plugin and leaves a line under the call's
 * own tag instead.
 */
package ads.plugin

import com.brirenex.kms.BehindCheck
import com.brirenex.kms.bridge.PluginManager
import com.brirenex.kms.bridge.helpers.AnalyticsHelper
import com.brirenex.kms.bridge.helpers.LoginHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsBridgeTest {
    /**
     * initManager registers the handlers only once per JVM, because it is guarded by
     * PluginManager.initialized, so every test after the first shares the same handler map and
     * plugins.
     */
    @Before
    fun setUp() {
        BehindCheck.initManager()
    }

    /**
     * Each helper keeps only lines with the given prefix, so a plugin's unrelated start-up lines
     * do not count.
     */
    private fun firebase(prefix: String) = BehindCheck.log("FirebaseAnalytics").filter { it.startsWith(prefix) }
    private fun appsFlyer(prefix: String) = BehindCheck.log("AppsFlyer").filter { it.startsWith(prefix) }
    /**
     * Only the "trackEvent " lines count, which is the one shape Adjust is expected to log.
     */
    private fun adjust() = BehindCheck.log("Adjust").filter { it.startsWith("trackEvent ") }

    /** What the ThinkingData stand-in got since the test began, its app id cut off. */
    private fun thinkingData(prefix: String) = BehindCheck.log("ThinkingData")
        .filter { it.startsWith(prefix) }.map { it.removeSuffix(" appId=thinkingdata-app-id") }

    @Test
    fun logEventWithAttributesReachesTheNamedPluginOnly() {
        // The attributes arrive as a JSON string, yet AppsFlyer logs them as the map {level=3}, so
        // the string is parsed before it is handed on.
        AnalyticsHelper.logEvent("""{"eventName":"level_up","pluginName":"Appsflyer","eventAttribute":"{\"level\":3}"}""")
        assertEquals(1, appsFlyer("logEvent level_up {level=3}").size)
        // The checks compare against empty lists, not sizes, so a failure prints any stray line
        // that did arrive.
        assertEquals(listOf<String>(), firebase("logEvent level_up"))
        assertEquals(listOf<String>(), adjust())
        assertEquals(listOf<String>(), thinkingData("track "))
    }

    @Test
    fun logEventWithoutPluginNameReachesEveryPlugin() {
        AnalyticsHelper.logEvent("""{"eventName":"tutorial_done"}""")
        assertEquals(1, firebase("logEvent tutorial_done").size)
        assertEquals(1, appsFlyer("logEvent tutorial_done").size)
        assertEquals(listOf("trackEvent tutorial_done"), adjust())
        assertEquals(listOf("track tutorial_done"), thinkingData("track "))
    }

    @Test
    fun adjustGetsThePlainEventUnderEitherSpelling() {
        // Here eventAttribute is a JSON object, not a string, and the pluginName is written in two
        // spellings; Adjust logs only the event name in both cases.
        AnalyticsHelper.logEvent("""{"eventName":"a1","pluginName":"Adjust","eventAttribute":{"k":1}}""")
        AnalyticsHelper.logEvent("""{"eventName":"a2","pluginName":"adjust"}""")
        assertEquals(listOf("trackEvent a1", "trackEvent a2"), adjust())
        assertEquals(listOf<String>(), appsFlyer("logEvent a"))
    }

    @Test
    fun logEventDropsAnUnknownPluginAMissingNameAndBadJson() {
        // Three drops in turn: an unknown plugin name, an event with no eventName and an empty
        // pluginName, and text that is not JSON.
        AnalyticsHelper.logEvent("""{"eventName":"lost","pluginName":"nobody"}""")
        AnalyticsHelper.logEvent("""{"pluginName":"","eventAttribute":{"k":1}}""")
        AnalyticsHelper.logEvent("{not json")
        assertEquals(listOf<String>(), firebase("logEvent"))
        assertEquals(listOf<String>(), appsFlyer("logEvent"))
        assertEquals(listOf<String>(), adjust())
        assertEquals(listOf<String>(), thinkingData("track "))
        // Across the three calls, the test expects exactly one line under the LogEvent tag.
        assertEquals(1, BehindCheck.log("LogEvent").size)
    }

    @Test
    fun setUserPropertiesReachesThePluginsThatHaveIt() {
        // An empty pluginName still reaches ThinkingData, which logs eventData as it came and not
        // the eventName.
        AnalyticsHelper.setUserProperties("""{"pluginName":"","eventName":"vip","eventData":"{\"level\":5}"}""")
        assertEquals(listOf("user_set {\"level\":5}"), thinkingData("user_"))
    }

    @Test
    fun purchaseLogEventReachesTheNamedPlugin() {
        // The lower-case name still matches ThinkingData, and the track line carries the name
        // followed by the raw eventData.
        AnalyticsHelper.purchaseLogEvent("""{"pluginName":"thinkingdata","eventName":"pay","eventData":"{\"currency\":\"USD\",\"value\":\"0.99\"}"}""")
        assertEquals(listOf("track pay {\"currency\":\"USD\",\"value\":\"0.99\"}"), thinkingData("track "))
    }

    @Test
    fun dynamicAndSharedPropertiesReachThePluginAsJson() {
        AnalyticsHelper.setDynamicProperties("""{"pluginName":"thinkingdata","eventData":"{\"vip\":true}"}""")
        AnalyticsHelper.setSharedProperties("""{"pluginName":"","eventData":"{\"zone\":7}"}""")
        AnalyticsHelper.setSharedProperties("""{"pluginName":"nobody","eventData":"{\"zone\":8}"}""")
        // Each call logs the whole set of super properties gathered so far, so zone 7 is added to
        // vip and channel_name. The "nobody" call adds no line, otherwise a zone of 8 would be
        // last. takeLast(2) skips setSuperProperties lines logged before this test.
        assertEquals(listOf("setSuperProperties {\"channel_name\":\"googleplay\",\"vip\":true}",
            "setSuperProperties {\"channel_name\":\"googleplay\",\"vip\":true,\"zone\":7}"), thinkingData("setSuperProperties").takeLast(2))
    }

    @Test
    fun setUserIdLogsTheUserInToEveryPlugin() {
        // One setUserId reaches every plugin in its own form: setUserId, setCustomerUserId plus an
        // af_login event, and login.
        LoginHelper.setUserId("""{"userId":"u-42"}""")
        assertEquals(1, firebase("setUserId u-42").size)
        assertEquals(1, appsFlyer("setCustomerUserId u-42").size)
        assertTrue(appsFlyer("logEvent af_login").single().endsWith("customerUserId=u-42"))
        assertEquals(listOf("login u-42"), thinkingData("login"))
    }

    @Test
    fun purchaseLogEventBeforeTheAnalyticsHandlerIsRegisteredIsLogged() {
        // The handler map is shared by every test in the JVM, so the analytics bridge is put back
        // in finally; without that, later tests would find no bridge.
        val handlers = PluginManager.handlers!!
        val bridge = handlers.remove("analytics")!!
        try {
            AnalyticsHelper.purchaseLogEvent("""{"pluginName":"thinkingdata","eventName":"pay"}""")
        } finally {
            handlers["analytics"] = bridge
        }
        assertEquals(1, BehindCheck.log("PurchaseLogEvent").size)
    }

    @Test
    fun badJsonIsLoggedByEveryCall() {
        // setSharedProperties is expected to log twice for one bad input. "{}" is valid JSON but
        // has no userId, and it is still logged under SetUserId.
        AnalyticsHelper.setUserProperties("{")
        AnalyticsHelper.purchaseLogEvent("{")
        AnalyticsHelper.setDynamicProperties("{")
        AnalyticsHelper.setSharedProperties("{")
        LoginHelper.setUserId("{}")
        for (tag in listOf("setUserProperties", "PurchaseLogEvent", "setDynamicProperties", "SetUserId")) {
            assertEquals(tag, 1, BehindCheck.log(tag).size)
        }
        assertEquals(2, BehindCheck.log("setSharedProperties").size)
        // None of the bad calls may reach ThinkingData as a user, track or super-property line.
        assertEquals(listOf<String>(), thinkingData("user_") + thinkingData("track ") + thinkingData("setSuper"))
    }
}
