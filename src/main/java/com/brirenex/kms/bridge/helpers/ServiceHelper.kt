/*
 * Starts customer service and sets its user info through AgentManger's service plugin, after
 * checking that PluginManager.handlers holds a "service" entry that is a ServicePlugin. Both
 * methods read a nested "data" field and flatten it into a Hashtable of strings. Failures are only
 * logged, and both methods return an empty string.
 */
package com.brirenex.kms.bridge.helpers

import ads.plugin.ServicePlugin
import android.text.TextUtils
import android.util.Log
import com.belsalix.xsdk.AgentManger
import com.brirenex.kms.bridge.PluginManager
import java.util.Hashtable
import org.json.JSONObject

/**
 * @Description 客服Helper
 */
object ServiceHelper {
    /**
     * 打开客服
     */
    @JvmStatic
    fun openService(params: String): String {
        PluginManager.getInstance()
        try {
            var jsonObject = JSONObject()
            // Empty params give an empty userInfo, so start() still runs. setUserInfo has no such
            // guard and logs a parse error instead.
            if (!TextUtils.isEmpty(params)) {
                jsonObject = JSONObject(params)
            }
            val userInfo = Hashtable<String, String>()

            if (jsonObject.has("data")) {
                // getString accepts either a string or a nested object and returns text that is
                // parsed again, so {"data":{"uid":7}} gives uid→"7".
                val obj = JSONObject(jsonObject.getString("data"))
                val keys: Iterator<String> = obj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // The Hashtable holds only strings, so each value is converted, and a JSON
                    // null becomes "null".
                    userInfo[key] = obj[key].toString()
                }
            }
            PluginManager.handlers?.get("service") as ServicePlugin
            val plugin = AgentManger.getInstance().getServicePlugin()
            // Failure to find a "service" handler that is a ServicePlugin skips start().
            plugin.start(userInfo)
        } catch (e: Exception) {
            Log.d("StartService", e.toString())
        }
        return ""
    }

    /**
     * 设置客服需要的用户信息
     */
    @JvmStatic
    fun setUserInfo(params: String): String {
        PluginManager.getInstance()
        try {
            val jsonObject = JSONObject(params)
            val userInfo = Hashtable<String, String>()

            // Without "data", setUserInfo still receives an empty map.
            if (jsonObject.has("data")) {
                val obj = JSONObject(jsonObject.getString("data"))
                val keys: Iterator<String> = obj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    userInfo[key] = obj[key].toString()
                }
            }
            PluginManager.handlers?.get("service") as ServicePlugin
            val plugin = AgentManger.getInstance().getServicePlugin()
            plugin.setUserInfo(userInfo)
        } catch (e: Exception) {
            Log.d("SetUserInfo", e.toString())
        }
        return ""
    }
}
