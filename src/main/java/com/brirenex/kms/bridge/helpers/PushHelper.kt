/*
 * Forwards local-push and token calls to AgentManger's push plugin, after checking that
 * PluginManager.handlers holds a "push" entry that is a PushPlugin. The set and cancel methods
 * copy the fields of the JSON argument into a Hashtable. Failures are logged, and every method
 * returns an empty string unless getPushToken obtains a token.
 */
package com.brirenex.kms.bridge.helpers

import ads.plugin.PushPlugin
import android.util.Log
import com.belsalix.xsdk.AgentManger
import com.brirenex.kms.bridge.PluginManager
import java.util.Hashtable
import org.json.JSONObject

/**
 * @Description 推送Helper
 */
object PushHelper {
    /**
     * 开启本地推送
     */
    @JvmStatic
    fun setLocalPush(params: String): String {
        PluginManager.getInstance()

        try {
            val jsonObject = JSONObject(params)
            val config = Hashtable<String, Any?>()
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Hashtable rejects null values, and get returns JSONObject.NULL for a JSON null
                // rather than Kotlin null.
                config[key] = jsonObject[key]
            }
            // The cast only checks that the "push" handler exists and is a PushPlugin. A
            // failure skips the push call, which goes through AgentManger.
            PluginManager.handlers?.get("push") as PushPlugin
            val plugin = AgentManger.getInstance().getPushPlugin()
            // The ?. skips the call when getPushPlugin returns null.
            plugin?.setLocalPush(config)

        } catch (e: Exception) {
            Log.e("setLocalPush", e.toString())
        }
        return ""
    }

    /**
     * 删除推送
     */
    @JvmStatic
    fun cancelLocalPush(params: String): String {
        PluginManager.getInstance()
        try {
            val jsonObject = JSONObject(params)
            val config = Hashtable<String, Any?>()
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                config[key] = jsonObject[key]
            }
            // This is the same handler check as in setLocalPush, but here the copied config goes
            // to deleteLocalPush.
            PluginManager.handlers?.get("push") as PushPlugin
            val plugin = AgentManger.getInstance().getPushPlugin()
            plugin?.deleteLocalPush(config)

        } catch (e: Exception) {
            Log.e("cancelLocalPush", e.toString())
        }
        return ""
    }

    /**
     * params is ignored. The token comes from AgentManger's push plugin, and an empty string is
     * returned when the handler check or the token read throws.
     */
    @JvmStatic
    fun getPushToken(params: String?): String {
        PluginManager.getInstance()
        try {
            PluginManager.handlers?.get("push") as PushPlugin
            return AgentManger.getInstance().getPushPlugin().token
        } catch (e: Exception) {
            Log.d("GetPushToken", e.toString())
        }
        return ""
    }
}
