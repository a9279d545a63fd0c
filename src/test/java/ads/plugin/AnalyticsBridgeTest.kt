package ads.plugin

import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.AnalyticsEventId
import com.belsalix.xsdk.InterfaceAnalytics
import com.brirenex.kms.BehindCheck
import com.brirenex.kms.bridge.helpers.AnalyticsHelper
import com.brirenex.kms.bridge.helpers.LoginHelper
import java.util.Hashtable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An analytics plugin that records the calls it gets, for the optional methods the two loaded
 * plugins leave empty (firebase) or lack (AppsFlyer), and for the "adjust" key no loaded plugin has.
 */
class RecordingAnalytics(private val supported: Set<String>) : InterfaceAnalytics {
    val calls = ArrayList<String>()
    fun logEventWithJsonString(eventId: String, json: String) { calls.add("logEventWithJsonString $eventId $json") }
    fun setSharedPropertiesWithJsonString(json: String) { calls.add("setSharedPropertiesWithJsonString $json") }
    fun purchaseLogEvent(eventId: String, params: Hashtable<String, Any>) { calls.add("purchaseLogEvent $eventId ${params.toSortedMap()}") }
    fun setUserProperties(name: String, params: Hashtable<String, Any>) { calls.add("setUserProperties $name ${params.toSortedMap()}") }
    fun sendAdRevenue(params: Hashtable<String, Any>) { calls.add("sendAdRevenue ${params.toSortedMap()}") }
    override fun isSupportFunction(functionName: String) = functionName in supported
    override fun logEvent(eventId: String) { calls.add("logEvent $eventId") }
    override fun login(userId: String) { calls.add("login $userId") }
    override fun configDeveloperInfo(devInfo: Hashtable<String, String>) {}
    override fun getEventIdList(): AnalyticsEventId? = null
    override fun setDefaultProperties(properties: Hashtable<String, String>) {}
    override fun setSessionContinueMillis(millis: Int) {}
    override fun startSession(session: String) {}
    override fun stopSession() {}
    override fun setDebugMode(debug: Boolean) {}
    override fun logError(errorId: String, message: String) {}
    override fun setCaptureUncaughtException(enabled: Boolean) {}
    override fun logEvent(eventId: String, params: Hashtable<String, String>) { calls.add("logEvent $eventId $params") }
    override fun logEvent(eventId: String, params: Hashtable<String, String>, duration: Int) { calls.add("logEvent $eventId $params") }
    override fun logTimedEventBegin(eventId: String) {}
    override fun logTimedEventEnd(eventId: String) {}
    override fun getPluginName() = "adjust"
    override fun getSDKVersion() = ""
    override fun getPluginVersion() = ""
}

@RunWith(RobolectricTestRunner::class)
class AnalyticsBridgeTest {
    private val all = setOf("logEventWithJsonString", "setSharedPropertiesWithJsonString", "purchaseLogEvent", "setUserProperties")
    private lateinit var adjust: RecordingAnalytics

    @Before
    fun setUp() {
        BehindCheck.initManager()
        adjust = RecordingAnalytics(all)
        AgentManger.getInstance().analyticsPlugins["adjust"] = adjust
    }

    @After
    fun tearDown() {
        AgentManger.getInstance().analyticsPlugins.remove("adjust")
    }

    private fun firebase(prefix: String) = BehindCheck.log("FirebaseAnalytics").filter { it.startsWith(prefix) }
    private fun appsFlyer(prefix: String) = BehindCheck.log("AppsFlyer").filter { it.startsWith(prefix) }

    @Test
    fun logEventWithAttributesReachesTheNamedPluginOnly() {
        AnalyticsHelper.logEvent("""{"eventName":"level_up","pluginName":"Appsflyer","eventAttribute":"{\"level\":3}"}""")
        assertEquals(1, appsFlyer("logEvent level_up {level=3}").size)
        assertEquals(listOf<String>(), firebase("logEvent level_up"))
        assertEquals(listOf<String>(), adjust.calls)
    }

    @Test
    fun logEventWithoutPluginNameReachesEveryPlugin() {
        AnalyticsHelper.logEvent("""{"eventName":"tutorial_done"}""")
        assertEquals(1, firebase("logEvent tutorial_done").size)
        assertEquals(1, appsFlyer("logEvent tutorial_done").size)
        assertEquals(listOf("logEvent tutorial_done"), adjust.calls)
    }

    @Test
    fun adjustGetsThePlainEventUnderEitherSpelling() {
        AnalyticsHelper.logEvent("""{"eventName":"a1","pluginName":"Adjust","eventAttribute":{"k":1}}""")
        AnalyticsHelper.logEvent("""{"eventName":"a2","pluginName":"adjust"}""")
        assertEquals(listOf("logEvent a1", "logEvent a2"), adjust.calls)
        assertEquals(listOf<String>(), appsFlyer("logEvent a"))
    }

    @Test
    fun logEventDropsAnUnknownPluginAMissingNameAndBadJson() {
        AnalyticsHelper.logEvent("""{"eventName":"lost","pluginName":"nobody"}""")
        AnalyticsHelper.logEvent("""{"pluginName":"","eventAttribute":{"k":1}}""")
        AnalyticsHelper.logEvent("{not json")
        assertEquals(listOf<String>(), firebase("logEvent"))
        assertEquals(listOf<String>(), appsFlyer("logEvent"))
        assertEquals(listOf<String>(), adjust.calls)
        assertEquals(1, BehindCheck.log("LogEvent").size)
    }

    @Test
    fun setUserPropertiesReachesThePluginsThatHaveIt() {
        AnalyticsHelper.setUserProperties("""{"pluginName":"","eventName":"vip","eventData":"{\"level\":5}"}""")
        assertEquals(listOf("setUserProperties vip {level=5}"), adjust.calls)
    }

    @Test
    fun purchaseLogEventReachesTheNamedPlugin() {
        AnalyticsHelper.purchaseLogEvent("""{"pluginName":"Adjust","eventName":"pay","eventData":"{\"currency\":\"USD\",\"value\":\"0.99\"}"}""")
        assertEquals(listOf("purchaseLogEvent pay {currency=USD, value=0.99}"), adjust.calls)
    }

    @Test
    fun dynamicAndSharedPropertiesReachThePluginAsJson() {
        AnalyticsHelper.setDynamicProperties("""{"pluginName":"adjust","eventData":"{\"vip\":true}"}""")
        AnalyticsHelper.setSharedProperties("""{"pluginName":"Adjust","eventData":"{\"zone\":7}"}""")
        AnalyticsHelper.setSharedProperties("""{"pluginName":"nobody","eventData":"{\"zone\":8}"}""")
        assertEquals(listOf("setSharedPropertiesWithJsonString {\"vip\":true}",
            "setSharedPropertiesWithJsonString {\"zone\":7}"), adjust.calls)
    }

    @Test
    fun setUserIdLogsTheUserInToEveryPlugin() {
        LoginHelper.setUserId("""{"userId":"u-42"}""")
        assertEquals(1, firebase("setUserId u-42").size)
        assertEquals(1, appsFlyer("setCustomerUserId u-42").size)
        assertTrue(appsFlyer("logEvent af_login").single().endsWith("customerUserId=u-42"))
        assertEquals(listOf("login u-42"), adjust.calls)
    }

    @Test
    fun badJsonIsLoggedByEveryCall() {
        AnalyticsHelper.setUserProperties("{")
        AnalyticsHelper.purchaseLogEvent("{")
        AnalyticsHelper.setDynamicProperties("{")
        AnalyticsHelper.setSharedProperties("{")
        LoginHelper.setUserId("{}")
        for (tag in listOf("setUserProperties", "PurchaseLogEvent", "setDynamicProperties", "SetUserId")) {
            assertEquals(tag, 1, BehindCheck.log(tag).size)
        }
        assertEquals(2, BehindCheck.log("setSharedProperties").size)
        assertEquals(listOf<String>(), adjust.calls)
    }
}
