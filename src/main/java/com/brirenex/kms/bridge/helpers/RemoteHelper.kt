/*
 * Reads one remote-config string: the key comes from the "key" field of the argument, the "remote"
 * handler must be a RemotePlugin, and the value comes from AgentManger. Failures are logged and
 * give an empty string.
 */
package com.brirenex.kms.bridge.helpers

import ads.plugin.RemotePlugin
import android.util.Log
import com.belsalix.xsdk.AgentManger
import com.brirenex.kms.bridge.PluginManager
import org.json.JSONObject

/**
 * @Description 远程配置Helper
 */
object RemoteHelper {
    /**
     * 从云端获取字符串
     */
    @JvmStatic
    fun getString(params: String): String {
        PluginManager.getInstance()
        var key = ""
        try {
            val obj = JSONObject(params)
            // Params without "key" still reach getString, using the initial key value.
            if (obj.has("key")) key = obj.getString("key")
            PluginManager.handlers?.get("remote") as RemotePlugin
            val remoteConfig = AgentManger.getInstance().getRemoteConfigPlugin()
            return remoteConfig.getString(key)
        } catch (e: Exception) {
            Log.d("GetRemoteString", e.toString())
        }
        return ""
    }
}
