/*
 * Tests the pay bridge against a test BillingClient and a MockWebServer that receives each
 * purchase receipt at notify_url. The server holds every request until the answer latch opens, so
 * a test can read the order state while the receipt post is still pending. tearDown opens the
 * latch so the server can shut down. Order state is read by order id through
 * getOrderStateByOrderId, and results come back as kms.plugins.pay callbacks in JS. The tests
 * trace these states: 0 after the pay starts, 4 while the receipt is pending, 2 once it is
 * accepted, 1 when delivery fails and -1 for an unknown id.
 */
package com.brirenex.kms.bridge.helpers

import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.brirenex.kms.BehindCheck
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayHelperTest {
    private val server = MockWebServer()
    /**
     * One latch per test instance. Once it has been counted down, every later request is answered
     * at once.
     */
    private val answer = CountDownLatch(1)
    /**
     * The receipt response body, which a test may change between requests.
     */
    private var body = """{"is_success":true}"""

    @Before
    fun setUp() {
        BehindCheck.initManager()
        BillingClient.clearTestData()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Waits up to 5 seconds for the latch, then answers anyway.
                answer.await(5, TimeUnit.SECONDS)
                return MockResponse().setBody(body)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun tearDown() {
        // Opens the latch so that a request still being held does not stall shutdown.
        answer.countDown()
        server.shutdown()
    }

    /** The last call of kms.plugins.pay.<name> that reached JS, waited for a few seconds. */
    private fun callback(name: String): JSONObject =
        BehindCheck.callbacks("pay", name, 1, 5).lastOrNull() ?: throw AssertionError("no $name reached JS")

    /**
     * Counts every JS call of that pay callback, whether or not a test has read it.
     */
    private fun calls(name: String) = BehindCheck.js().count { it.startsWith("kms.plugins.pay.$name(") }

    private fun state(orderId: String) = PayHelper.getOrderStateByOrderId("""{"channel":"googleplay","orderId":"$orderId"}""")

    /**
     * A getter, because the port is known only after start has run in setUp.
     */
    private val notifyUrl get() = "http://127.0.0.1:${server.port}/notify"

    /**
     * Waits (a few seconds at most) until OkHttp's thread has done with the receipt: it writes the
     * order after the JS callback.
     */
    private fun awaitReceiptHandled() {
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 20 ms while any thread's name contains this server's port followed by a
        // slash. After the deadline it stops waiting without failing.
        while (Thread.getAllStackTraces().keys.any { it.name.contains(":${server.port}/") } && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
    }

    private fun pay(orderId: String, productId: String, consumable: Boolean, user: String = "u-$orderId") =
        PayHelper.doPay(
            """{"product_id":"$productId","order_no":"$orderId","user_id":"$user",""" +
                """"notify_url":"$notifyUrl","consumable":$consumable}"""
        )

    @Test
    fun aPayWithNoProductKnownFailsWithNoSkuInfo() {
        // No test product is added, so the billing lookup finds no sku for gems_unknown.
        pay("o-nosku", "gems_unknown", true)
        val result = callback("payCallBack")
        assertEquals(1, result.getInt("state"))
        assertEquals("No sku info for this product", result.getString("msg"))
    }

    @Test
    fun aPayWithAProductAndNoPurchaseReportsCancelled() {
        // Prices are given in micros, so 990_000 is 0.99 and 4_990_000 below shows up as 4.99.
        BillingClient.addTestProduct("gems_10", 990_000, "USD")
        pay("o-cancel", "gems_10", true)
        val result = callback("payCallBack")
        assertEquals(1, result.getInt("state"))
        assertEquals("The purchase was cancelled", result.getString("msg"))
        // With no purchase there is no receipt, so the server got no request.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun aConsumedPurchasePostsTheReceiptAndTheOrderGoesFromStartToConsumedToFinished() {
        BillingClient.addTestProduct("gems_100", 4_990_000, "USD")
        BillingClient.setTestPurchase("gems_100", "GPA.1", "token-1", 1)
        pay("o-buy", "gems_100", true)
        // Runs a single main-looper task, so the order can be seen at state 0 before the rest of
        // the flow runs.
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals("0", state("o-buy"))

        // Runs on up to the held receipt post: the order is already at 4, and payCallBack has not
        // been sent.
        BehindCheck.settle()
        assertEquals("4", state("o-buy"))
        assertEquals(0, calls("payCallBack"))
        // the pay event and the newbie events, as DeveloperInfo.xml names them
        assertEquals(listOf("trackEvent adjust-pay revenue=4.99 USD", "trackEvent adjust-newbie-pay-amount revenue=4.99 USD",
            "trackEvent adjust-newbie-pay", "trackEvent adjust-newbie-pay-once"),
            BehindCheck.log("Adjust").filter { it.startsWith("trackEvent ") })

        // Releases the held receipt response, and only then does payCallBack arrive with success.
        answer.countDown()
        assertEquals(0, callback("payCallBack").getInt("state"))
        val receipt = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/notify", receipt.path)
        val form = receipt.body.readUtf8()
        for (field in listOf("order_id=GPA.1", "product_id=gems_100", "purchase_token=token-1", "quantity=1", "order_no=o-buy")) {
            // The fields are matched whole after splitting on &, so their order in the form does
            // not matter.
            assertTrue(form, form.split("&").contains(field))
        }
        // Without this wait, the read could still see 4.
        awaitReceiptHandled()
        assertEquals("2", state("o-buy"))
    }

    @Test
    fun ordersDeliveredWhileAnotherThreadReadsTheirStateEndFinishedAndNoReadThrows() {
        // Opened first, so every receipt in the loop is answered without delay.
        answer.countDown()
        BillingClient.addTestProduct("gems_50", 2_990_000, "USD")
        for (n in 1..3) {
            BillingClient.setTestPurchase("gems_50", "GPA.r$n", "token-r$n", 1)
            val failures = mutableListOf<Throwable>()
            // A reader thread reads the state 40 times while the purchase goes on. Any read that
            // throws is collected, and the list must stay empty.
            val reader = Thread {
                repeat(40) { runCatching { state("o-read$n") }.onFailure { failures.add(it) } }
            }
            pay("o-read$n", "gems_50", true)
            reader.start()
            BehindCheck.settle()
            // The join is bounded, so a stuck reader cannot hang the test.
            reader.join(10_000)
            awaitReceiptHandled()
            assertEquals(listOf<Throwable>(), failures)
            assertEquals("2", state("o-read$n"))
        }
    }

    @Test
    fun anAcknowledgedPurchaseLeftUndeliveredIsDeliveredAgainByReplaceOrder() {
        BillingClient.addTestProduct("vip", 9_990_000, "USD")
        BillingClient.setTestPurchase("vip", "GPA.2", "token-2", 1)
        // An empty receipt response makes delivery fail, leaving the order at 1 after a single
        // request.
        body = ""
        answer.countDown()
        pay("o-vip", "vip", false)
        assertEquals(1, callback("payCallBack").getInt("state"))
        assertEquals("1", state("o-vip"))
        assertEquals(1, server.requestCount)

        body = """{"is_success":true}"""
        // replaceOrder posts the receipt of the acknowledged but undelivered order again, this
        // time to a success body.
        PayHelper.replaceOrder("""{"channel":"googleplay","orderId":"o-vip"}""")
        assertEquals(0, callback("replaceOrderCallBack").getInt("state"))
        assertEquals(2, server.requestCount)
        awaitReceiptHandled()
        assertEquals("2", state("o-vip"))
    }

    @Test
    fun getSkuInfoReportsTheProductsPriceAndCurrency() {
        BillingClient.addTestProduct("gems_500", 19_990_000, "EUR")
        // skuList is a JSON array inside a string. The unknown gems_none is left out of the data
        // instead of being reported.
        PayHelper.getSkuInfo("""{"skuList":"[\"gems_500\",\"gems_none\"]","channel":"googleplay"}""")
        val result = callback("skuInfoCallBack")
        assertEquals(0, result.getInt("state"))
        val skus = JSONArray(result.getString("data"))
        assertEquals(1, skus.length())
        assertEquals("gems_500", skus.getJSONObject(0).getString("productId"))
        // 19_990_000 micros are reported as the text 19.99, next to their currency.
        assertEquals("19.99", skus.getJSONObject(0).getString("price"))
        assertEquals("EUR", skus.getJSONObject(0).getString("currency"))
    }

    @Test
    fun getSubscriptionReportsTheUsersOrders() {
        BillingClient.addTestProduct("gems_20", 1_990_000, "USD")
        pay("o-sub", "gems_20", true, user = "u-sub")
        // Waits for the cancelled pay to report, so the order exists before it is queried.
        callback("payCallBack")
        PayHelper.getSubscription("""{"user_id":"u-sub"}""")
        val result = callback("subscriptionCallBack")
        assertEquals(0, result.getInt("state"))
        val orders = result.getJSONArray("data")
        assertEquals(1, orders.length())
        assertEquals("o-sub", orders.getJSONObject(0).getString("order_no"))
        // The cancelled order is still listed for the user, with status 0.
        assertEquals("0", orders.getJSONObject(0).getString("status"))
    }

    @Test
    fun aMissingProductIdOrAnUnknownOrderReportsFailure() {
        // With no product_id, the pay fails before any billing lookup.
        PayHelper.doPay("""{"order_no":"o-noproduct","user_id":"u1","notify_url":"$notifyUrl"}""")
        val pay = callback("payCallBack")
        assertEquals(1, pay.getInt("state"))
        assertEquals("product_id config error", pay.getString("msg"))

        // -1 is the state for an order id that was never created, and replaceOrder then reports
        // failure without sending any request.
        assertEquals("-1", state("o-unknown"))
        PayHelper.replaceOrder("""{"channel":"googleplay","orderId":"o-unknown"}""")
        assertEquals(1, callback("replaceOrderCallBack").getInt("state"))
        assertEquals(0, server.requestCount)
    }
}
