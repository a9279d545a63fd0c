/*
 * Routes analytics calls (events, purchases, properties and login) to the plugins in AgentManger's
 * analyticsPlugins map, which is fetched anew on every call. Each entry point takes a plugin name.
 * An empty string fans out to every plugin, "Adjust" is remapped to the key "adjust", and any
 * other name is looked up as given; when no plugin has that name, the call does nothing. Apart
 * from the direct logEvent and login calls, plugin methods are found by reflection on the plugin's
 * class once isSupportFunction approves them, and parameters go either as a JSON string or as the
 * raw Hashtable. No state is kept between calls, and the lifecycle hooks are empty.
 */
package ads.plugin

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.InterfaceAnalytics
import java.lang.reflect.InvocationTargetException
import java.util.Hashtable
import org.json.JSONObject

class AnalyticsBridge : BridgePlugin() {


    /**
     * The adjust plugin always gets the plain logEvent(eventId), and its parameters are dropped,
     * in both the broadcast and the named path. For example, logEvent("", "level_up", {"level":
     * 3}) sends plain level_up to adjust and the JSON form to each other plugin.
     */
    fun logEvent(pluginName: String, eventId: String, hashtable: Hashtable<String, Any>) {
        Log.d("logEvent", "reportLogEvent: ")
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        if (pluginName == "") {
            for ((key, value) in analyticsPlugins) {
                // Adjust and events without parameters use the plain logEvent call
                if (key == "adjust" || key == "Adjust" || hashtable.isEmpty()) {
                    value.logEvent(eventId)
                } else {
                    invokeLogEvent(value, eventId, hashtable)
                }
            }
        } else {
            if (pluginName == "adjust" || pluginName == "Adjust") {
                analyticsPlugins["adjust"]?.logEvent(eventId) ?: return
            }else {
                // A named plugin other than adjust falls back to the plain call when there are no
                // parameters, the same as in the broadcast loop.
                if (hashtable.isEmpty()) {
                    analyticsPlugins[pluginName]?.logEvent(eventId) ?: return
                } else {
                    analyticsPlugins[pluginName]?.let { invokeLogEvent(it, eventId, hashtable) } ?: return
                }
            }
        }
    }

    /**
     * Looks up logEventWithJsonString(String, String) with getDeclaredMethod, which sees only
     * methods declared on the plugin's own runtime class, not inherited ones. If isSupportFunction
     * returns false, the event is dropped with no error.
     */
    fun invokeLogEvent(analytics: InterfaceAnalytics, action: String, params: Hashtable<String, Any>) {
        Log.d("reportLogEvent", "reportLogEvent: ")
        if (analytics.isSupportFunction("logEventWithJsonString")) {
            Log.d("isSupportFunction", "isSupportFunction: ")

            try {
                // Each entry becomes one top-level field, so {"level": 3} is sent as the string
                // {"level":3}. Hashtable iteration order is not fixed, so the field order may
                // vary.
                val json = JSONObject()
                for (entry in params) {
                    json.put(entry.key,entry.value)
                }
                val method = analytics.javaClass.getDeclaredMethod("logEventWithJsonString", String::class.java, String::class.java);
                method.invoke(analytics,action,json.toString())
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }


    }

    fun setDynamicProperties(xsdkName: String, hashtable: Hashtable<String, Any>) {
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        if (xsdkName == "") {
            for (value in analyticsPlugins.values) {
                invokeSharedProperties(value, hashtable)
            }
        } else {
            // Plugins are registered under the lowercase "adjust" key
            var type = xsdkName
            if (xsdkName == "Adjust") {
                type = "adjust"
            }
            analyticsPlugins[type]?.let { invokeSharedProperties(it, hashtable) } ?: return
        }
    }

    /**
     * Builds the JSON the same way as invokeLogEvent and passes it to a one-argument
     * setSharedPropertiesWithJsonString. Every Exception is caught and printed, so one failing
     * plugin does not stop the broadcast loops in the callers.
     */
    fun invokeSharedProperties(analytics: InterfaceAnalytics, params: Hashtable<String, Any>) {
        if (analytics.isSupportFunction("setSharedPropertiesWithJsonString")) {
            try {
                val json = JSONObject()
                for (entry in params) {
                    json.put(entry.key,entry.value)
                }
                val method = analytics.javaClass.getDeclaredMethod("setSharedPropertiesWithJsonString", String::class.java);
                method.invoke(analytics,json.toString())

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }

    /**
     * Calls login directly on the interface, with no isSupportFunction check; an empty name logs
     * the user into every plugin.
     */
    fun login(xsdkName: String, userId: String) {
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        if (xsdkName == "") {
            for (value in analyticsPlugins.values) {
                value.login(userId)
            }
        } else {
            var type = xsdkName
            if (xsdkName == "Adjust") {
                type = "adjust"
            }
            analyticsPlugins[type]?.login(userId) ?: return
        }
    }

    /**
     * Only the exact name "Adjust" is remapped; "adjust" is looked up as given and reaches the
     * same key.
     */
    fun purchaseLogEvent(xsdkName: String, eventId: String, hashtable: Hashtable<String, Any>) {
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        if (xsdkName == "") {
            for (value in analyticsPlugins.values) {
                invokePurchaseLogEvent(value, eventId, hashtable)
            }
        } else if (xsdkName == "Adjust") {
            analyticsPlugins["adjust"]?.let { invokePurchaseLogEvent(it, eventId, hashtable) } ?: return
        } else {
            analyticsPlugins[xsdkName]?.let { invokePurchaseLogEvent(it, eventId, hashtable) } ?: return
        }
    }

    /**
     * Hands the Hashtable to purchaseLogEvent(String, Hashtable) unchanged instead of converting
     * it to JSON, and a null action is passed through.
     */
    fun invokePurchaseLogEvent(analytics: InterfaceAnalytics, action: String?, params: Hashtable<String, Any>) {
        if (analytics.isSupportFunction("purchaseLogEvent")) {
            try {
                val method = analytics.javaClass.getDeclaredMethod("purchaseLogEvent",
                        String::class.java, Hashtable::class.java);
                method.invoke(analytics,action,params)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same delivery as setDynamicProperties. Every plugin receives the properties through
     * setSharedPropertiesWithJsonString.
     */
    fun setSharedProperties(xsdkName: String, hashtable: Hashtable<String, Any>) {
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        if (xsdkName == "") {
            for (value in analyticsPlugins.values) {
                invokeSharedProperties(value, hashtable)
            }
        } else if (xsdkName == "Adjust") {
            analyticsPlugins["adjust"]?.let { invokeSharedProperties(it, hashtable) } ?: return
        } else {
            analyticsPlugins[xsdkName]?.let { invokeSharedProperties(it, hashtable) } ?: return
        }
    }

    /**
     * Uses the same routing as purchaseLogEvent, delivering through invokeSetUserProperties.
     */
    fun setUserProperties(xsdkName: String, eventId: String, hashtable: Hashtable<String, Any>) {
        val analyticsPlugins = AgentManger.getInstance().analyticsPlugins
        if (xsdkName == "") {
            for (value in analyticsPlugins.values) {
                invokeSetUserProperties(value, eventId, hashtable)
            }
        } else if (xsdkName == "Adjust") {
            analyticsPlugins["adjust"]?.let { invokeSetUserProperties(it, eventId, hashtable) } ?: return
        } else {
            analyticsPlugins[xsdkName]?.let { invokeSetUserProperties(it, eventId, hashtable) } ?: return
        }
    }

    /**
     * Passes eventId and the raw Hashtable to setUserProperties(String, Hashtable) by reflection;
     * all exceptions are printed and swallowed.
     */
    fun invokeSetUserProperties(analytics: InterfaceAnalytics, action: String?, params: Hashtable<String, Any>) {
        if (analytics.isSupportFunction("setUserProperties")) {
            try {
                val method = analytics.javaClass.getDeclaredMethod("setUserProperties",
                        String::class.java, Hashtable::class.java);
                method.invoke(analytics,action,params)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * The hooks declared by BridgePlugin are all empty, as the bridge has no fields to update.
     */
    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onRestart() {

    }

    override fun onDestroy() {

    }

    override fun onActivityReady(activity: Activity) {

    }

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {

    }

    override fun onNewIntent(intent: Intent) {

    }
}
