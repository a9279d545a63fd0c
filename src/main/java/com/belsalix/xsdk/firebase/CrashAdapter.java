/*
 * Maps the plugin crash interface onto Firebase Crashlytics. Each reporting method gets the
 * Crashlytics singleton when it is called rather than keeping it in a field, so none of them
 * depends on configDeveloperInfo, which has an empty body. Custom keys are set one pair at a time,
 * and exceptions are recorded as non-fatal reports.
 */
package com.belsalix.xsdk.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belsalix.xsdk.InterfaceCrash;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginWrapper;

import java.util.Hashtable;
import java.util.Map;

public class CrashAdapter implements InterfaceCrash
{
    protected static String LOG_TAG = "firebase.CrashAdapter";
    private static final String PLUGIN_VERSION = "0.1.0";
    private static final String PLUGIN_NAME = "firebase";
    private static final String SDK_VERSION = "30.1.0";

    protected static void logE(String msg, Exception e) {
        PluginHelper.logE(LOG_TAG, msg, e);
    }

    protected static void logD(String msg) {
        PluginHelper.logD(LOG_TAG, msg);
    }

    protected static void logI(String msg) {
        PluginHelper.logI(LOG_TAG, msg);
    }

    protected static void logW(String msg) {
        Log.w(LOG_TAG, msg);
    }

    private Context mContext;

    /**
     * The developer-info table is read from PluginWrapper and passed on, though
     * configDeveloperInfo does nothing with it.
     */
    public CrashAdapter(Context context) {
        this.mContext = context;
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
    }

    @Override
    public void setDebugMode(boolean debugMode)
    {
    }

    @Override
    public boolean isFunctionSupported(String s) {
        // Reports every function name as unsupported.
        return false;
    }

    @Override
    public void setUserIdentifier(String identifier) {
        FirebaseCrashlytics.getInstance().setUserId(identifier);
    }

    @Override
    public void setCustomKey(Hashtable<String, String> hashtable) {
        // Keys are written in the table's iteration order; a null table throws
        // NullPointerException before any key is set.
        FirebaseCrashlytics crash = FirebaseCrashlytics.getInstance();
        for (Map.Entry<String, String> e : hashtable.entrySet()) {
            crash.setCustomKey(e.getKey(), e.getValue());
        }
    }

    public void setCustomKeys(Hashtable<String, Object> hashtable) {
        FirebaseCrashlytics crash = FirebaseCrashlytics.getInstance();
        for (Map.Entry<String, Object> e : hashtable.entrySet()) {
            // String.valueOf turns each value into text, so Boolean true is stored as "true" and
            // an Integer 42 as "42".
            crash.setCustomKey(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    @Override
    public void reportException(Exception exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }
}
