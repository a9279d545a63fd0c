/*
 * Tests how PluginHelper.shareProperties sends one call to those analytics plugins whose
 * isSupportFunction accepts it, and what the AppsFlyer adapter logs for purchases and ad revenue.
 * setUp only starts the game through BehindCheck.start, without the ten handlers. The tests put
 * RecordingAnalytics instances into AgentManger's shared analyticsPlugins map next to the loaded
 * plugins, and tearDown takes them out again. Results are read from the AppsFlyer log after
 * BehindCheck.settle runs the posted work.
 */
package com.belsalix.xsdk

import android.content.Context
import com.belsalix.xsdk.firebase.AnalyticsAdapter
import com.belsalix.xsdk.googleplay.AnalyticsWrapper
import com.belsalix.xsdk.thinkingdata.AppsFlyerAnalyticsAdapter
import com.brirenex.kms.BehindCheck
import java.util.Hashtable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PluginHelperTest {
    /** A firebase plugin that keeps the ad revenue it gets and reports support as told. */
    class RecordingAnalytics(context: Context, private val supported: Set<String>) : AnalyticsAdapter(context) {
        /**
         * Each entry is one sendAdRevenue call, recorded as text.
         */
        val calls = ArrayList<String>()
        /**
         * toSortedMap gives a fixed key order, so the recorded text can be compared exactly.
         */
        override fun sendAdRevenue(params: Hashtable<String, Any>) { calls.add("sendAdRevenue ${params.toSortedMap()}") }
        override fun isSupportFunction(functionName: String) = functionName in supported
    }

    private lateinit var game: Context

    @Before
    fun setUp() {
        game = BehindCheck.start()
    }

    @After
    fun tearDown() {
        // The plugin map outlives the test, so the two recording plugins are removed; otherwise
        // later calls would reach them.
        AgentManger.getInstance().analyticsPlugins.keys.removeAll(listOf("with", "without"))
    }

    private fun appsFlyer(prefix: String) = BehindCheck.log("AppsFlyer").filter { it.startsWith(prefix) }

    @Test
    fun sharePropertiesReachesASupportingPluginsMethodAndSkipsOneWithoutIt() {
        val with = RecordingAnalytics(game, setOf("sendAdRevenue"))
        val without = RecordingAnalytics(game, setOf())
        AgentManger.getInstance().analyticsPlugins.putAll(mapOf("with" to with, "without" to without))
        // From the expected log, the value is divided by 1,000,000 (1500000 becomes 1.5), and the
        // Admob channel is logged as "admob googleadmob".
        val paid = Hashtable<String, Any>(mapOf("channel" to "Admob", "value" to 1500000L, "currencyCode" to "USD"))

        PluginHelper.shareProperties("Analytics", "sendAdRevenue", paid)
        // Delivery is not direct, so settle runs the work posted to the main looper and the GL
        // thread before the checks.
        BehindCheck.settle()

        assertEquals(listOf("sendAdRevenue {channel=Admob, currencyCode=USD, value=1500000}"), with.calls)
        assertEquals(listOf<String>(), without.calls)
        // The loaded AppsFlyer plugin is also in the map and also takes the call.
        assertEquals(1, appsFlyer("logAdRevenue admob googleadmob 1.5 USD").size)
    }

    @Test
    fun appsFlyerReportsAPurchaseAndAdRevenueInItsCurrency() {
        val appsFlyerPlugin = AgentManger.getInstance().analyticsPlugins["Appsflyer"] as AppsFlyerAnalyticsAdapter
        // The value uses a comma, and it is expected to come out as af_revenue=4.99.
        appsFlyerPlugin.reportPurchaseEvent("gems", Hashtable<String, Any>(mapOf("value" to "4,99", "currency" to "EUR")))
        // its worker thread hands the event to the main thread
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to five seconds, settling each round, until the af_purchase line appears.
        while (appsFlyer("logEvent af_purchase").isEmpty() && System.currentTimeMillis() < deadline) {
            BehindCheck.settle()
        }
        appsFlyerPlugin.sendAdRevenue(Hashtable<String, Any>(mapOf("channel" to "Admob", "value" to 2000000L, "currencyCode" to "EUR")))
        // A call with no channel or currency is expected to log no logAdRevenue line, which is why
        // the list below holds only one.
        appsFlyerPlugin.sendAdRevenue(Hashtable<String, Any>(mapOf("value" to 1000000L)))
        BehindCheck.settle()

        val purchase = appsFlyer("logEvent af_purchase").single()
        assertTrue(purchase, purchase.contains("af_currency=EUR") && purchase.contains("af_revenue=4.99"))
        // substringBefore(" {") cuts off the trailing parameter map, so only the fixed part is
        // compared.
        assertEquals(listOf("logAdRevenue admob googleadmob 2.0 EUR"), appsFlyer("logAdRevenue").map { it.substringBefore(" {") })
    }

    @Test
    fun thePayFlowsEventsReachAppsFlyer() {
        // buildEventParam's two arguments are expected to show up as track_update and
        // kms_recharge_environment.
        AnalyticsWrapper.logEvent("kms_complete_recharge", AnalyticsWrapper.buildEventParam("o-1", 2))
        // price and amount_type are expected to become af_revenue and af_currency on both purchase
        // events.
        AnalyticsWrapper.sendPurchaseAdjust(false, Hashtable<String, Any>(mapOf("price" to 0.99, "amount_type" to "USD")))
        BehindCheck.settle()

        val event = appsFlyer("logEvent kms_complete_recharge").single()
        assertTrue(event, event.contains("track_update=o-1") && event.contains("kms_recharge_environment=2"))
        // once for the pay event, once for the newbie amount event
        val purchases = appsFlyer("logEvent af_purchase")
        assertEquals(2, purchases.size)
        assertTrue(purchases[0], purchases.all { it.contains("af_currency=USD") && it.contains("af_revenue=0.99") })
    }
}
