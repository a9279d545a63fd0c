/*
 * Static helpers shared by the plugins: log wrappers, a debug flag read through getDebugMode, a
 * network check, and shareProperties, which sends one call out to the analytics adapters.
 * shareProperties reads AgentManger's analytics table, so it reaches only the adapters that
 * loadAllPlugins stored.
 */
package com.belsalix.xsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

/**
 * Logging, the SDK debug flag, the network check and the cross-plugin call shareProperties.
 */
public class PluginHelper {
    private static final String LOG_TAG = "PluginHelper";
    private static boolean mDebug = false;

    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    public static boolean getDebugMode() {
        return mDebug;
    }

    public static boolean networkReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and that gives false
        // rather than an exception.
        return info != null && info.isConnected();
    }

    /**
     * Calls funcName on every plugin of pluginType ("Analytics") that reports
     * isSupportFunction(funcName). The one-argument form gets the whole table; otherwise
     * (String, String) gets eventId and eventParam, and (String, Hashtable) gets eventId and the
     * table.
     */
    public static void shareProperties(String pluginType, String funcName, Hashtable<String, Object> data) {
        // Only the "Analytics" type is handled; any other type returns without calling anything.
        if (!"Analytics".equals(pluginType)) {
            return;
        }
        for (Map.Entry<String, InterfaceAnalytics> entry : AgentManger.getInstance().getAnalyticsPlugins().entrySet()) {
            InterfaceAnalytics plugin = entry.getValue();
            try {
                if (!plugin.isSupportFunction(funcName)) {
                    continue;
                }
                Method oneArg = null;
                Method twoStrings = null;
                Method stringAndTable = null;
                // getMethods lists public methods, including inherited ones, and if several
                // overloads have the same shape, the last one listed wins. Shapes are told apart
                // by parameter count and by whether the second parameter is a String.
                for (Method m : plugin.getClass().getMethods()) {
                    if (!m.getName().equals(funcName)) {
                        continue;
                    }
                    Class<?>[] types = m.getParameterTypes();
                    if (types.length == 1) {
                        oneArg = m;
                    } else if (types.length == 2 && types[1] == String.class) {
                        twoStrings = m;
                    } else if (types.length == 2) {
                        stringAndTable = m;
                    }
                }
                if (oneArg != null) {
                    oneArg.invoke(plugin, data);
                } else if (twoStrings != null) {
                    // For example, data {eventId: "buy", eventParam: "{...}"} calls
                    // funcName("buy", "{...}"); a one-argument overload, if present, would take
                    // precedence and receive the whole table.
                    twoStrings.invoke(plugin, data.get("eventId"), data.get("eventParam"));
                } else if (stringAndTable != null) {
                    stringAndTable.invoke(plugin, data.get("eventId"), data);
                }
            } catch (Exception e) {
                // A failure in one adapter, including an argument type mismatch in invoke, is
                // logged and the loop goes on to the next adapter.
                Log.e(LOG_TAG, "shareProperties " + funcName + " failed for " + entry.getKey(), e);
            }
        }
    }
}
