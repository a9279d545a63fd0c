/*
 * Connects the in-app purchase service to the JavaScript layer. onActivityReady stores the
 * activity and builds one callback object. pay, fetchSkuInfo, querySubscription and replaceOrder
 * hand that object to IAPService on the UI thread. Each callback method packs its result into a
 * small JSON object, with state 0 for success or 1 for failure, and passes it through
 * sendPayCallback to callJs, which runs a kms.plugins.pay handler on the GL thread. The handler
 * name tells JS which request the result answers.
 */
package ads.plugin

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.brirenex.kms.iap.IAPActionCallback
import com.brirenex.kms.iap.IAPService
import org.json.JSONArray
import org.json.JSONObject

class IapPlugin : BridgePlugin() {

    /**
     * Set only by onActivityReady, and also passed to IAPService.doPay along with the callback.
     */
    var activity: Activity? = null
    var callback: IAPActionCallback? = null

    var tag = "KMSIAPPlugin"

    override fun onActivityReady(activity: Activity) {
        this.activity = activity
        // The callback exists only after this runs. Before then activity is null, so pay,
        // fetchSkuInfo, querySubscription and replaceOrder do nothing.
        callback = object : IAPActionCallback {

            /**
             * 获取SKU信息回调
             * @param state true,成功，false, 失败
             * @param info 数据
             */
            override fun onGetSKUSuccessed(state: Boolean, info: String?) {
                try {
                    val jsonObj = JSONObject()
                    var msg = "data"
                    // Success stores info under data and failure stores it under msg; for example,
                    // state false with info "timeout" sends {"state":1,"msg":"timeout"}.
                    if (state) {
                        jsonObj.put("state", 0)
                    } else {
                        msg = "msg"
                        jsonObj.put("state", 1)
                    }
                    // With org.json, putting a null info removes the key, so the payload then
                    // holds only state.
                    jsonObj.put(msg, info)
                    sendPayCallback("skuInfoCallBack", jsonObj.toString())
                } catch (e: Exception) {
                    Log.e(tag, "" + e)
                }

            }

            // Uses the same payload shape as onGetSKUSuccessed, with the list as a JSON array.
            override fun onGetSubscriptioResult(state: Boolean, info: List<Any?>?) {
                try {
                    val jsonObj = JSONObject()
                    var msg = "data"
                    if (state) {
                        jsonObj.put("state", 0)
                    } else {
                        msg = "msg"
                        jsonObj.put("state", 1)
                    }
                    // A null list stays null and is left out of the payload; a list of two strings
                    // becomes a JSON array such as ["a","b"].
                    jsonObj.put(msg, info?.let { JSONArray(it) })
                    sendPayCallback("subscriptionCallBack", jsonObj.toString())
                } catch (e: Exception) {
                    Log.e(tag, "" + e)
                }
            }

            /**
             * 支付失败回调
             * @param msg 提示信息
             */
            override fun onPayFailed(state: Int, msg: String?) {
                try {
                    val jsonObj = JSONObject()
                    // The state code from the service is not forwarded; JS always sees 1 here,
                    // with msg carrying the text.
                    jsonObj.put("state", 1)
                    jsonObj.put("msg", msg)
                    sendPayCallback("payCallBack", jsonObj.toString())
                } catch (e: Exception) {
                    Log.e(tag, "" + e)
                }

            }

            override fun onPaySuccessed() {
                try {
                    val jsonObj = JSONObject()
                    jsonObj.put("state", 0)
                    // On success, msg holds the fixed callback name rather than text from the
                    // service.
                    jsonObj.put("msg", "payCallBack")
                    sendPayCallback("payCallBack", jsonObj.toString())
                } catch (e: Exception) {
                    Log.e(tag, "" + e)
                }

            }

            override fun onReplaceOrderFailed(state: Int, msg: String?) {
                try {
                    val jsonObj = JSONObject()
                    jsonObj.put("state", 1)
                    jsonObj.put("msg", msg)
                    sendPayCallback("replaceOrderCallBack", jsonObj.toString())
                } catch (e: Exception) {
                    Log.e(tag, "" + e)
                }

            }

            override fun onReplaceOrderSuccessed() {
                try {
                    val jsonObj = JSONObject()
                    jsonObj.put("state", 0)
                    jsonObj.put("msg", "replaceOrderCallBack")
                    sendPayCallback("replaceOrderCallBack", jsonObj.toString())
                } catch (e: Exception) {
                    Log.e(tag, "" + e)
                }
            }
        }

    }


    /**
     * None of the lifecycle hooks does anything for purchases; only onActivityReady matters to
     * this plugin.
     */
    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onDestroy() {

    }

    override fun onNewIntent(intent: Intent) {

    }

    override fun onRestart() {

    }

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {

    }


    /**
     * 支付回调结果封装
     */
    fun sendPayCallback(callbackName: String, json: String?) {
        // A null json reaches JS as the text "null", because Kotlin's toString on a null
        // receiver returns "null".
        callJs("pay", callbackName, json.toString())
    }


    /**
     * 支付
     */
    fun pay(payData: HashMap<String, Any>) {
        activity?.runOnUiThread {
            // The outcome comes back later through onPaySuccessed or onPayFailed and reaches JS as
            // payCallBack.
            IAPService.getInstance().doPay(activity, callback,payData)
        }
    }

    /**
     * 获取SKU信息
     * @param rechargeIds 充值的sku信息
     * @param channel 渠道
     */
    fun fetchSkuInfo(rechargeIds: String, channel: String) {
        activity?.runOnUiThread {
            // Results return through onGetSKUSuccessed as skuInfoCallBack.
            IAPService.getInstance().getSkuInfo(rechargeIds,channel,callback)
        }
    }

    /**
     * 查询订阅
     */
    fun querySubscription(userInfo: HashMap<String, String>) {
        activity?.runOnUiThread {
            // Results return through onGetSubscriptioResult as subscriptionCallBack.
            IAPService.getInstance().getSubscriptionInfo(callback, userInfo)
        }
    }

    /**
     * 补单
     */
    fun replaceOrder(channel: String, orderId: String) {
        activity?.runOnUiThread {
            // Results return through onReplaceOrderSuccessed or onReplaceOrderFailed as
            // replaceOrderCallBack.
            IAPService.getInstance().replaceOrder(channel,orderId ,callback)
        }
    }
}
