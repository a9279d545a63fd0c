/*
 * Bridges string-based payment calls to the "kms-iap" IapPlugin held in PluginManager.handlers.
 * Each method first calls PluginManager.getInstance(), then parses its argument as JSON and either
 * hands the fields to the plugin or asks IAPService directly. Only getOrderStateByOrderId returns
 * data. The others return an empty string and leave results to the plugin, such as the payCallBack
 * message that doPay sends when it fails.
 */
package com.brirenex.kms.bridge.helpers

import ads.plugin.IapPlugin
import android.util.Log
import com.brirenex.kms.bridge.PluginManager
import com.brirenex.kms.iap.IAPService
import java.util.HashMap
import org.json.JSONObject

/**
 * @Description 支付Helper
 */
object PayHelper {
    /**
     * 支付
     */
    @JvmStatic
    fun doPay(productInfo: String): String {
        // Every method here gets the PluginManager instance before it reads handlers.
        PluginManager.getInstance()
        Log.d("DoPay", productInfo)
        try {
            // A missing handler (null from ?.) or one that is not an IapPlugin makes this cast
            // throw, which sends control to the catch block.
            val iap = PluginManager.handlers?.get("kms-iap") as IapPlugin
            val jsonObject = JSONObject(productInfo)
            val keys = jsonObject.keys()
            val productInfoMap = HashMap<String, Any>()
            while (keys.hasNext()) {
                val key = keys.next()
                // Values are kept as org.json returns them, so {"sku":"a","count":1} gives sku→"a"
                // and count→1, and nested objects stay JSONObject.
                productInfoMap[key] = jsonObject[key]
            }
            iap.pay(productInfoMap)
        } catch (e: Exception) {
            Log.d("DoPay", e.toString())
            //错误返回
            try {
                // The handler is looked up again because the first lookup may be the step that
                // failed. If it fails here too, the error is only logged.
                val iap = PluginManager.handlers?.get("kms-iap") as IapPlugin
                val map = JSONObject()
                // state 1 marks the failure and msg carries the exception text.
                map.put("state", 1).put("msg", e.toString())
                iap.sendPayCallback("payCallBack", map.toString())
            } catch (e2: Exception) {
                Log.e("DoPay", e2.toString())
            }
        }
        return ""
    }

    //获取支付订单状态
    @JvmStatic
    fun getOrderStateByOrderId(params: String): String {
        PluginManager.getInstance()
        // This lookup and the parse below are outside any try, so a missing or wrong-typed
        // handler, or malformed params, throws to the caller.
        val iap = PluginManager.handlers?.get("kms-iap") as IapPlugin

        val jsonObject = JSONObject(params)
        // This value is returned unchanged when there is no orderId or the lookup returns an empty
        // map.
        var state = "-1"
        if (jsonObject.has("orderId")) {
            // Once orderId is present, channel is required, and getString throws if it is absent.
            val channel = jsonObject.getString("channel")
            val orderId = jsonObject.getString("orderId")
            val jsonOrder: HashMap<String, String> = IAPService.getInstance().getOrderInfoByOrderId(channel, orderId)
            if (jsonOrder.size > 0) {
                // A non-empty map without "status" returns "null" here, not "-1", because toString
                // is called on the missing entry.
                state = jsonOrder["status"].toString()
            }
        }
        return state
    }

    //获取商品信息
    @JvmStatic
    fun getSkuInfo(params: String): String {
        PluginManager.getInstance()
        val iap = PluginManager.handlers?.get("kms-iap") as IapPlugin
        try {
            val jsonObject = JSONObject(params)
            // skuList is passed on as the raw string. A missing skuList or channel is only logged.
            val skuList = jsonObject.getString("skuList")
            val channel = jsonObject.getString("channel")
            iap.fetchSkuInfo(skuList, channel)
        } catch (e: Exception) {
            Log.d("GetSkuInfo", e.toString())
        }

        return ""
    }

    //订阅
    @JvmStatic
    fun getSubscription(params: String): String {
        PluginManager.getInstance()
        val iap = PluginManager.handlers?.get("kms-iap") as IapPlugin
        try {
            val data = JSONObject(params)
            val keys = data.keys()
            val map = HashMap<String, String>()
            while (keys.hasNext()) {
                val key = keys.next()
                // Every value is turned to text, so a number 5 reaches querySubscription as "5".
                map[key] = data[key].toString()
            }
            iap.querySubscription(map)
        } catch (e: Exception) {
            Log.d("GetSubScription", e.toString())
        }
        return ""
    }

    //替换订单
    @JvmStatic
    fun replaceOrder(params: String): String {
        PluginManager.getInstance()
        val iap = PluginManager.handlers?.get("kms-iap") as IapPlugin
        try {
            val data = JSONObject(params)
            val channel = data.getString("channel")
            // Without orderId nothing is sent. Because channel is read first, a missing channel is
            // logged even then.
            if (data.has("orderId")) {
                val orderId = data.getString("orderId")
                iap.replaceOrder(channel, orderId)
            }
        } catch (e: Exception) {
            Log.d("replaceOrder", e.toString())
        }
        return ""
    }

}
