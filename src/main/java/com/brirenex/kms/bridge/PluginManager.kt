/*
 * Turns JSON string requests into calls on plugin handlers kept in a table keyed by name, and
 * forwards activity lifecycle events to the handlers in that table. setActivity must come first:
 * it stores the shared activity, runs the native activity check and starts SDK initialization on
 * the UI thread. initManager then checks the app signature and, on its first pass only, registers
 * the plugins and calls onActivityReady on each from the main thread. Request methods find their
 * plugin by key, so before initManager has run the cast fails and the request is dropped, silently
 * or with a log line.
 */
package com.brirenex.kms.bridge

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import com.belsalix.helper.AppHelper
import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.PluginWrapper
import com.belsalix.xsdk.thinkingdata.DefaultProperties
import com.brirenex.kms.auth.AuthService
import com.brirenex.kms.core.CoreWrapper
import java.util.Hashtable
import org.json.JSONObject
import ads.hook.PluginActivityHook
import ads.base.PluginHandler
import ads.plugin.AdsPlugin
import ads.plugin.AnalyticsBridge
import ads.plugin.AppManagerPlugin
import ads.plugin.IapPlugin
import ads.plugin.RemotePlugin
import ads.plugin.AuthPlugin
import ads.plugin.LifecyclePlugin
import ads.plugin.PushPlugin
import ads.plugin.ServicePlugin
import ads.plugin.ToolPlugin

class PluginManager : PluginActivityHook {
    //单例
    init {
        // The constructor creates the handler table, so handlers is non-null once any
        // PluginManager exists, which the !! uses below rely on.
        handlers = Hashtable()
        instance = this
    }
    //获取渠道号
    fun getChannel():String {
        try{
            // Reads the application meta-data through _activity, so it works before initManager
            // has registered "tool". A failed lookup or missing APP_CHANNEL gives "release".
            try {
                // If _activity was never set, reading it throws
                // UninitializedPropertyAccessException, which this inner catch also turns into
                // "release".
                val appInfo = _activity.packageManager.getApplicationInfo(_activity.packageName, PackageManager.GET_META_DATA)
                return appInfo.metaData?.getString("APP_CHANNEL") ?: "release"
            } catch (e: Exception) {
                return "release"
            }
        }catch (e: Exception) {
            Log.d("getChannel",e.toString())
        }
        return ""
    }
    //初始化sdk
    fun initSdkAsync() {
        // Because the outer block already runs on the UI thread, the inner runOnUiThread executes
        // immediately, so modules and default properties are set up before PluginWrapper.init and
        // plugin loading.
        _activity.runOnUiThread {
            CoreWrapper.initAllModules(_activity)
            val data = Hashtable<String, String>()
            // The channel is read from the manifest through _activity.
            data["channel_name"] = getChannel()
            DefaultProperties.setDefaultProperties(data)
            //xsdk初始化
            _activity.runOnUiThread {
                PluginWrapper.init(_activity)
                AgentManger.getInstance().loadAllPlugins()
            }
        }
    }
    //快速绑定账号
    fun quickBindAsync(params: String) {
        _activity.runOnUiThread {
            try {
                val json = JSONObject(params)
                val channel = if(json.has("channel")) json.getString("channel") else ""
                // A missing "kms-auth" entry makes this cast throw, and the empty catch drops the
                // request without a log line.
                var authPlugin = handlers?.get("kms-auth") as AuthPlugin
                Log.d("doQuickBind","doQuickBind: $channel")
                AuthService.getInstance().doQiuckLinkAccount(authPlugin.mActivity, channel, authPlugin.authCallback)
            } catch (e : Exception) {
            }
        }
    }
    //快速解绑账号
    fun quickUnbindAsync(params: String) {
        _activity.runOnUiThread {
            try {
                val json = JSONObject(params)
                var channel = if(json.has("channel")) json.getString("channel") else ""
                var authPlugin = handlers?.get("kms-auth") as AuthPlugin
                // Only unlinking renames "googleplay" to "google"; quickBindAsync passes the
                // channel unchanged.
                if(channel=="googleplay") {
                    channel = "google"
                }
                AuthService.getInstance().doQiuckUnlinkAccount(authPlugin.mActivity, channel, authPlugin.authCallback)
            } catch (e : Exception) {
            }
        }
    }
    //加载广告
    fun loadVideoAsync(params: String) {
        _activity.runOnUiThread {
            try{
                val json = JSONObject(params)
                val adsType = json.getInt("adsType")
                val adsId = json.getString("adsId")
                val adParams = Hashtable<String,String>()
                var adKind = 0
                // Keeps the last 17 characters of adsId, strips "/" and appends the current
                // millis; e.g. "0123/5678/1234567890" gives "356781234567890" plus the timestamp.
                // An adsId shorter than 17 characters throws here, and only a log line results.
                val instanceId = adsId.substring(adsId.length-17).replace("/","",true)+System.currentTimeMillis()
                // adsType 1 preloads an interstitial (kind 3) and 2 a rewarded video (kind 7); any
                // other value preloads kind 0 with empty parameters.
                when(adsType) {
                    1 -> {
                        adKind = 3
                        adParams["interstitialId"] = adsId
                        adParams["interstitialInstanceId"] = instanceId
                    }
                    2 -> {
                        adKind = 7
                        adParams["rewardVideoId"] = adsId
                        adParams["rewardVideoInstanceId"] = instanceId
                    }
                }
                var plugin = handlers?.get("ads") as AdsPlugin
                plugin.preload("", adKind ,adParams)
            } catch (e: Exception) {
                Log.d("LoadVideo",e.toString())
            }
        }
    }
    fun logEvent(params: String) {
        Log.d("logEvent",params)
        val attributes = Hashtable<String,Any>()
        // This runs on the calling thread.
        try {
            // The analytics lookup comes first, so without a registered plugin the call is logged
            // and nothing is parsed.
            var plugin = handlers?.get("analytics") as AnalyticsBridge
            val json = JSONObject(params)
            val eventName = if(json.has("eventName")) json.getString("eventName") else ""
            val pluginName = if(json.has("pluginName")) json.getString("pluginName") else ""
            if(json.has("eventAttribute")) {
                // Reading with getString accepts either a nested object or a JSON-encoded string,
                // since both are parsed again here; each top-level key is copied into attributes.
                val eventAttribute = JSONObject(json.getString("eventAttribute"))
                val it = eventAttribute.keys()
                while (it.hasNext()) {
                    val p = it.next()
                    attributes[p] = eventAttribute.get(p)
                }
            }
            // An empty or missing eventName ends the call after the attributes were collected, so
            // nothing is sent.
            if(eventName=="") {
                return
            }
            plugin.logEvent(pluginName, eventName, attributes)
        } catch (e: Exception) {
            Log.d("LogEvent",e.toString())
        }
    }
    fun setUserProperties(params: String) {
        try {
            val plugin = handlers?.get("analytics") as AnalyticsBridge
            val json = JSONObject(params)
            val eventAttribute = JSONObject()
            val properties = Hashtable<String,Any>()
            // A missing pluginName or eventName becomes an empty string, and a missing eventData
            // sends an empty property table.
            val pluginName = if(json.has("pluginName")) json.getString("pluginName") else ""
            val eventName = if(json.has("eventName")) json.getString("eventName") else ""
            if(json.has("eventData")) {
                val eventData = JSONObject(json.getString("eventData"))
                val it = eventData.keys()
                while (it.hasNext()) {
                    val p = it.next()
                    properties[p] = eventData.get(p)
                }
            }
            plugin.setUserProperties(pluginName, eventName,properties)
        } catch (e: Exception) {
            Log.d("setUserProperties",e.toString())
        }
    }
    //显示广告
    fun showVideoAsync(params: String) {
        _activity.runOnUiThread {
            try{
                val json = JSONObject(params)
                val adsType = json.getInt("adsType")
                val adsId = json.getString("adsId")
                // position, width, height and currentScene are all required by getInt/getString
                // even for ad types that ignore them, so a missing key aborts the show with a log
                // line.
                val position = json.getInt("position")
                val width = json.getInt("width")
                val height = json.getInt("height")
                val currentScene = json.getString("currentScene")
                val adParams = Hashtable<String,String>()
                var adKind = 0
                val instanceId = adsId.substring(adsId.length-17).replace("/","",true)+System.currentTimeMillis()
                when(adsType) {
                    0 -> {
                        adKind = 2
                        adParams["bannerId"] = adsId
                        // The position is inverted into a flag: position 0 sends "1", any other
                        // value sends "0".
                        adParams["bannerposition"] = (if(position == 0) 1 else 0).toString()
                        adParams["bannerWidth"] = width.toString()
                        adParams["bannerHeight"] = height.toString()
                        adParams["bannerInstanceId"] = instanceId
                        adParams["bannerScene"] = currentScene
                    }
                    // Interstitial and rewarded shows send only the id and scene, with no instance
                    // id; splash (3) is kind 1. Any other adsType calls show with kind 0 and no
                    // parameters.
                    1 -> {
                        adKind = 3
                        adParams["interstitialId"] = adsId
                        adParams["interstitialScene"] = currentScene
                    }
                    2 -> {
                        adKind = 7
                        adParams["rewardVideoId"] = adsId
                        adParams["rewardVideoScene"] = currentScene
                    }
                    3 -> {
                        adKind = 1
                        adParams["splashId"] = adsId
                        adParams["splashInstanceId"] = instanceId
                        adParams["splashScene"] = currentScene
                    }
                }
                var plugin = handlers?.get("ads") as AdsPlugin
                plugin.show("", adKind ,adParams)
            } catch (e: Exception) {
                Log.d("ShowVideo",e.toString())
            }
        }
    }
    
    fun initManager() {
        try {
            //做一次签名验证
            val appHelper: AppHelper = AppHelper.getInstance()
            appHelper.checkAppSign(_activity)
            if (!initialized) {
                initialized = true
                // These keys are the names the request methods look up; renaming one makes the
                // matching cast fail.
                handlers!!.apply {
                    put("ads", AdsPlugin())
                    put("analytics", AnalyticsBridge())
                    put("remote", RemotePlugin())
                    put("appManager", AppManagerPlugin())
                    put("tool", ToolPlugin())
                    put("push", PushPlugin())
                    put("service", ServicePlugin())
                    put("kms-auth", AuthPlugin())
                    put("kms-iap", IapPlugin())
                    put("xsdk", LifecyclePlugin())
                }
                // 初始化插件
                PluginWrapper.runOnMainThread {
                    for(handle in handlers!!.values) {
                        handle.onActivityReady(_activity)
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("InitManager",e.toString())
        }
    }
    /**
     * Each lifecycle override forwards to whatever handlers the table holds at that moment; an
     * empty table makes the call do nothing.
     */
    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {
        for(handle in handlers!!.values) {
            handle.onActivityResult(requestCode, resultCode, data)
        }
    }
    override fun onDestroy() {
        for(handle in handlers!!.values) {
            handle.onDestroy()
        }
    }
    override fun onNewIntent(intent: Intent) {
        for(handle in handlers!!.values) {
            handle.onNewIntent(intent)
        }
    }
    override fun onPause() {
        for(handle in handlers!!.values) {
            handle.onPause()
        }
    }
    override fun onRestart() {
        for(handle in handlers!!.values) {
            handle.onRestart()
        }
    }
    override fun onResume() {
        for(handle in handlers!!.values) {
            handle.onResume()
        }
    }
    override fun onStop() {
        for(handle in handlers!!.values) {
            handle.onStop()
        }
    }
    /**
     * The activity is stored before the check so that checkActivity and initSdkAsync use it; a
     * rejected activity exits before SDK initialization starts.
     */
    fun setActivity(activity: Activity) {
        _activity = activity
        val appHelper : AppHelper = AppHelper.getInstance()
        appHelper.checkActivity(_activity)
        //初始化
        initSdkAsync()
    }

    companion object {
        /**
         * These fields are shared by every PluginManager; constructing another one replaces
         * handlers with an empty table and resets instance, while initialized keeps its value and
         * so decides whether initManager registers plugins again.
         */
        private var instance: PluginManager? = null
        lateinit var _activity: Activity
        var handlers: Hashtable<String, PluginHandler>? = null
        var initialized: Boolean = false
        //获取单例
        @JvmStatic
        fun getInstance() : PluginManager {
            // Created lazily on the first call; the init block also sets instance when a
            // PluginManager is constructed directly.
            if(instance == null) {
                instance = PluginManager()
            }
            return instance!!
        }
    }
}
