/*
 * Static bridge calls that each take a parameter string, usually JSON, and return a string. Most
 * methods call PluginManager.getInstance(), look up the "tool" entry in PluginManager.handlers and
 * cast it to ToolPlugin, then parse params with org.json and pass the values to that plugin or to
 * AuthService, CoreWrapper, deviceinfo or AgentManger. Failures are caught and logged with Log.d,
 * so the caller gets "" or the value set before the failure. Action calls return "", and getters
 * return the fetched value. getChannel and initManager have no catch, so their exceptions reach
 * the caller.
 */
package com.brirenex.kms.bridge.helpers

import ads.plugin.ToolPlugin
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Vibrator
import android.util.Log
import com.belsalix.module.util.deviceinfo
import com.belsalix.xsdk.AgentManger
import com.brirenex.kms.auth.AuthService
import com.brirenex.kms.bridge.PluginManager
import com.brirenex.kms.core.CoreWrapper
import org.json.JSONArray
import org.json.JSONObject

object ToolHelper {
    // *****************************DOVIBRATOR********************************

    @JvmStatic
    fun doVibrator(params: String): String {
        PluginManager.getInstance()
        try {
            // A null handlers map, a missing "tool" entry or a non-ToolPlugin value throws here.
            // The outer catch logs it and the method returns "".
            val plugin = PluginManager.handlers?.get("tool") as ToolPlugin
            val jsonObject = JSONObject(params)
            // Without a "milliseconds" key nothing happens. If "repeat" is present, "milliseconds"
            // must be a JSON array. Otherwise it must be a single number.
            if (jsonObject.has("milliseconds")) {
                if (jsonObject.has("repeat")) {
                    // Passed as the repeat index of Vibrator.vibrate(pattern, repeat): -1 plays
                    // the pattern once, and an index loops from that element. The pattern
                    // alternates wait and vibrate times, so
                    // {"milliseconds":[0,200,100,200],"repeat":-1} buzzes 200 ms, pauses 100 ms
                    // and buzzes 200 ms once.
                    val repeat = jsonObject.getInt("repeat")
                    // If "milliseconds" is a plain number here, this cast throws and the outer
                    // catch logs it.
                    val jsonArray = jsonObject["milliseconds"] as JSONArray
                    // Copies each element with getLong. A non-numeric element throws a
                    // JSONException, which the outer catch logs.
                    val milliseconds = LongArray(jsonArray.length()) { jsonArray.getLong(it) }
                    // Errors from the service lookup or the vibrate call are caught here without
                    // logging, unlike parse errors, which reach the outer Log.d.
                    try {
                        val vibrator =
                            plugin.activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        // On a device without a vibrator the call does nothing and still returns
                        // "".
                        if (vibrator.hasVibrator()) { // Vibrator availability checking
                            vibrator.vibrate(milliseconds, repeat)
                        }
                    } catch (exception: Exception) {
                    }
                } else {
                    // A single duration, for example {"milliseconds":500} vibrates once for 500
                    // ms.
                    val milliseconds = jsonObject.getLong("milliseconds")
                    try {
                        val vibrator =
                            plugin.activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        if (vibrator.hasVibrator()) { // Vibrator availability checking
                            vibrator.vibrate(milliseconds)
                        }
                    } catch (exception: Exception) {
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("doVibrator", e.toString())
        }
        return ""
    }

    // *****************************GETANALYTICSPLUGINNAMES********************************

    @JvmStatic
    fun getAnalyticsPluginNames(params: String): String {
        PluginManager.getInstance()
        var nameString = ""
        try {
            val plugin = PluginManager.handlers?.get("tool") as ToolPlugin
            // Returns whatever string the plugin builds. If the lookup or call throws, nameString
            // stays "".
            nameString = plugin.getAnalyticsPluginNames()
        } catch (e: Exception) {
            Log.d("GetAnalyticsPluginNames", e.toString())
        }
        return nameString
    }

    // *****************************getAppENV********************************

    @JvmStatic
    fun getAppENV(params: String?): String {
        PluginManager.getInstance()
        var appEnv = ""
        try {
            val plugin = PluginManager.handlers?.get("tool") as ToolPlugin
            val appInfo: ApplicationInfo
            try {
                // GET_META_DATA is needed so that metaData is filled. The package name comes from
                // the plugin, not from the activity.
                appInfo = plugin.activity.packageManager.getApplicationInfo(
                    plugin.getPackageName(), PackageManager.GET_META_DATA
                )
                val bundle = appInfo.metaData
                // metaData is null when the manifest has no meta-data entries. Then, or when
                // APP_ENV is absent, appEnv is "".
                appEnv = bundle?.getString("APP_ENV") ?: ""
            } catch (e: Exception) {
                // Lookup failures are printed here, not logged, and appEnv stays "".
                e.printStackTrace()
            }
        } catch (e: Exception) {
            Log.d("getAppENV", e.toString())
        }
        return appEnv
    }

    // *****************************GETDEVICEID********************************
    @JvmStatic
    fun getDeviceId(params: String): String {
        PluginManager.getInstance()
        var deviceID = ""
        try {
            // The plugin is not used afterwards, but the lookup still gates the result. If "tool"
            // is missing, the cast throws and "" is returned even when AuthService has an id.
            val plugin = PluginManager.handlers?.get("tool") as ToolPlugin
            // The null check keeps deviceID non-null, so a missing id returns "".
            if (AuthService.getInstance().deviceId != null) {
                deviceID = AuthService.getInstance().deviceId
            }
        } catch (e: Exception) {
            Log.d("GetDeviceId", e.toString())
        }
        return deviceID
    }


    // *****************************GETDEVICEINFOS********************************
    @JvmStatic
    fun getDeviceInfos(params: String?): String {
        PluginManager.getInstance()
        var paramResult = ""
        try {
            val plugin = PluginManager.handlers?.get("tool") as ToolPlugin
            val deviceName = deviceinfo.getDeviceName()
            val deviceModel = deviceinfo.getDeviceModel()
            // Builds {"deviceName":…,"deviceModel":…}. With org.json, putting a null value leaves
            // that key out.
            val returnMap = JSONObject()
            try {
                returnMap.put("deviceName", deviceName)
                returnMap.put("deviceModel", deviceModel)
            } catch (e: Exception) {
                Log.d("getDeviceInfo", e.toString())
            }
            paramResult = returnMap.toString()
        } catch (e: Exception) {
            Log.d("getDeviceInfo", e.toString())
        }
        return paramResult
    }

    @JvmStatic
    fun getLanguage(params: String?): String {
        PluginManager.getInstance()
        var language = ""
        try {
            val plugin = PluginManager.handlers?.get("tool") as ToolPlugin
            // As in getDeviceId, the unused plugin lookup must succeed before the language tag is
            // returned.
            language = CoreWrapper.getLanguageTag()
        } catch (e: Exception) {
            Log.d("getLanguage", e.toString())
        }
        return language
    }


    // *****************************getSpm********************************
    @JvmStatic
    fun getSpm(params: String?): String {
        PluginManager.getInstance()
        var spm = ""
        try {
            val plugin = PluginManager.handlers?.get("tool") as ToolPlugin
            // Reads the value from the plugin, while setSpm writes through AuthService instead.
            spm = plugin.getSpm()

        } catch (e: Exception) {
            Log.d("setSpm", e.toString())
        }
        return spm
    }

    // *****************************GOTOREVIEW********************************
    @JvmStatic
    fun gotoReview(params: String): String {
        PluginManager.getInstance()
        try {
            // params is parsed before the plugin lookup, so malformed JSON fails first. Both
            // failures end in the same Log.d.
            val jsonObject = JSONObject(params)
            var channel = ""
            if (jsonObject.has("channel")) {
                channel = jsonObject.getString("channel")
            }
            val plugin = PluginManager.handlers?.get("tool") as ToolPlugin
            // A missing key passes "".
            plugin.gotoReview(channel)
        } catch (e: Exception) {
            Log.d("gotoReview", e.toString())
        }
        return ""
    }

    // *****************************OPENMAIL********************************
    @JvmStatic
    fun openMail(params: String): String {
        PluginManager.getInstance()
        try {
            val jsonObject = JSONObject(params)
            var mailAdress = ""
            // Only the key spelled "mailAdress" is read. If it is missing, sendMail receives "".
            if (jsonObject.has("mailAdress")) {
                mailAdress = jsonObject.getString("mailAdress")
            }
            val plugin = PluginManager.handlers?.get("tool") as ToolPlugin
            plugin.sendMail(mailAdress)

        } catch (e: Exception) {
            Log.d("openMail", e.toString())
        }
        return ""
    }


    // *****************************OPENMARKET********************************
    @JvmStatic
    fun openMarket(params: String): String {
        PluginManager.getInstance()
        try {
            val jsonObject = JSONObject(params)
            var channel = ""
            if (jsonObject.has("channel")) {
                channel = jsonObject.getString("channel")
            }
            val plugin = PluginManager.handlers?.get("tool") as ToolPlugin
            // A missing key passes "".
            plugin.openStore(channel)
        } catch (e: Exception) {
            Log.d("openMarket", e.toString())
        }
        return ""
    }


    @JvmStatic
    fun reportException(params: String): String {
        PluginManager.getInstance()
        try {
            val jsonObject = JSONObject(params)
            var info = ""
            if (jsonObject.has("info")) {
                info = jsonObject.getString("info")
            }
            // The message is the "info" text, or "" if it is absent. The stack trace records this
            // call site, not the caller's error.
            val exception = Exception(info)
            val plugin = PluginManager.handlers?.get("tool") as ToolPlugin
            val crashPlugin = AgentManger.getInstance().crashPlugin
            // With no crash plugin registered in AgentManger, the report is dropped and the method
            // still returns "".
            if (crashPlugin != null) {
                crashPlugin.reportException(exception)
            }
        } catch (e: Exception) {
            Log.d("reportException", e.toString())
        }
        return ""
    }

    // *****************************setSpm********************************
    @JvmStatic
    fun setSpm(params: String): String {
        PluginManager.getInstance()
        try {
            val jsonObject = JSONObject(params)
            var spm = ""
            if (jsonObject.has("spm")) {
                spm = jsonObject.getString("spm")
            }
            val plugin = PluginManager.handlers?.get("tool") as ToolPlugin
            // A missing "spm" key stores "", which overwrites any earlier value. The plugin lookup
            // above must succeed first.
            AuthService.getInstance().setSpm(spm)
        } catch (e: Exception) {
            Log.d("setSpm", e.toString())
        }
        return ""
    }

    // *****************************showWebScene********************************
    @JvmStatic
    fun showWebScene(params: String): String {
        PluginManager.getInstance()
        try {
            val plugin = PluginManager.handlers?.get("tool") as ToolPlugin
            val jsonObject = JSONObject(params)
            // Without a "url" key nothing is opened. The url string goes to openWeb unchanged.
            if (jsonObject.has("url")) {
                val url = jsonObject.getString("url")
                plugin.openWeb(url)
            }
        } catch (e: Exception) {
            Log.d("showWebScene", e.toString())
        }
        return ""
    }

    // *****************************GETCHANNEL********************************
    @JvmStatic
    fun getChannel(params: String?): String {
        // params is ignored. No catch here, so any exception from PluginManager propagates to the
        // caller.
        return PluginManager.getInstance().getChannel()
    }

    // *****************************INITMANAGER********************************
    @JvmStatic
    fun initManager(params: String?): String {
        // Also uncaught. It always returns "" once initManager completes.
        PluginManager.getInstance().initManager()
        return ""
    }
}
