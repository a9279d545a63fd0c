/*
 * Static entry points that forward analytics calls from the game's script side. Each one takes a
 * JSON string and always returns an empty string. logEvent and setUserProperties pass the raw text
 * straight to the PluginManager instance. The other three parse it, look up the handler registered
 * under "analytics" as an AnalyticsBridge, and call it with a channel name and a Hashtable of
 * event fields. Those three catch any exception, including malformed JSON or a missing handler,
 * and only log it at debug level, so the caller never learns of a failure.
 */
package com.brirenex.kms.bridge.helpers

import com.brirenex.kms.bridge.PluginManager
import java.util.Hashtable
import ads.plugin.AnalyticsBridge
import org.json.JSONObject

class AnalyticsHelper {
    companion object {
        @JvmStatic
        fun logEvent(params: String) : String {
            PluginManager.getInstance().logEvent(params);
            return "";
        }

        @JvmStatic
        fun setUserProperties(params: String) : String {
            PluginManager.getInstance().setUserProperties(params);
            return "";
        }

        @JvmStatic
        fun purchaseLogEvent(params: String) : String {
            // getInstance() runs before handlers is read, but its result is discarded, so only its
            // side effects matter here.
            PluginManager.getInstance();
            val eventParams : Hashtable<String, Any> = Hashtable<String, Any>();

            try {
                // A null handlers map or a missing "analytics" entry makes this cast throw, and
                // the catch below turns that into a log line.
                val analyticsPlugin = (PluginManager.handlers?.get("analytics") as AnalyticsBridge);
                val args = JSONObject(params)
                val channel: String = if (args.has("pluginName")) args.getString("pluginName") else ""
                val eventName: String = if (args.has("eventName")) args.getString("eventName") else ""
                // eventData must be JSON text held in a string. For example,
                // {"pluginName":"p","eventName":"buy","eventData":"{\"price\":9.99,\"qty\":2}"}
                // gives channel p, event buy and eventParams {price=9.99, qty=2}. Without
                // eventData the table is sent empty, and a missing pluginName or eventName becomes
                // an empty string.
                if (args.has("eventData")) {
                    val eventData = JSONObject(args.getString("eventData"))
                    val iterator: Iterator<String> = eventData.keys()
                    while (iterator.hasNext()) {
                        val key: String = iterator.next()
                        // Values keep the types JSONObject parsed them as, and keys cannot repeat
                        // because JSONObject keys are unique.
                        eventParams[key] = eventData.get(key)
                    }
                }

                analyticsPlugin.purchaseLogEvent(channel, eventName, eventParams);

            } catch (e: Exception) {
                android.util.Log.d("PurchaseLogEvent", e.toString())
            }

            return "";
        }

        @JvmStatic
        fun setDynamicProperties(params: String) : String {
            PluginManager.getInstance();
            try {
                // The lookup is inside the try, so a missing handler is only logged.
                val analyticsPlugin = (PluginManager.handlers?.get("analytics") as AnalyticsBridge);
                val args = JSONObject(params);

                val  eventParams : Hashtable<String, Any> = Hashtable<String, Any>();

                val channel: String = if (args.has("pluginName")) args.getString("pluginName") else "";
                if (args.has("eventData")) {
                    val eventData: JSONObject = JSONObject(args.getString("eventData"))
                    val iterator: Iterator<String> = eventData.keys()
                    while (iterator.hasNext()) {
                        val key: String = iterator.next()
                        eventParams[key] = eventData.get(key)
                    }
                }

                analyticsPlugin.setDynamicProperties(channel, eventParams)
            } catch (e: Exception) {
                android.util.Log.d("setDynamicProperties", e.toString());
            }
            return "";
        }

        @JvmStatic
        fun setSharedProperties(params: String) : String {
            PluginManager.getInstance();
            // The raw params are logged before parsing, so they appear even when parsing fails.
            android.util.Log.d("setSharedProperties", params);

            try {
                val analyticsPlugin = (PluginManager.handlers?.get("analytics") as AnalyticsBridge);
                val args = JSONObject(params)
                val  eventParams : Hashtable<String, Any> = Hashtable<String, Any>();

                val channel: String = if (args.has("pluginName")) args.getString("pluginName") else "";
                if (args.has("eventData")) {
                    val eventData: JSONObject = JSONObject(args.getString("eventData"))
                    val iterator: Iterator<String> = eventData.keys()
                    while (iterator.hasNext()) {
                        val key: String = iterator.next()
                        eventParams[key] = eventData.get(key)
                    }
                }

                analyticsPlugin.setSharedProperties(channel, eventParams)
            } catch (e: Exception) {
                android.util.Log.d("setSharedProperties", e.toString())
            }

            return "";
        }
    }
}
