package com.belsalix.xsdk.thinkingdata;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.belsalix.xsdk.AnalyticsEventId;
import com.belsalix.xsdk.InterfaceAnalytics;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Routes the plugin analytics interface to Adjust, which ThinkdataApplication started: an event id
 * is an Adjust event token. Only logEvent and purchaseLogEvent send anything. AgentManger keeps
 * this plugin under "adjust".
 */
public class AdjustAnalyticsAdapter implements InterfaceAnalytics {
    protected static String LOG_TAG = "adjust.AnalyticsAdapter";
    private static final String PLUGIN_NAME    = "Adjust";
    private static final String PLUGIN_VERSION = "0.1.0";
    private static final String SDK_VERSION = "4.33.0";

    public AdjustAnalyticsAdapter(Context context) {
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    protected static void logE(String msg, Exception e) {
        PluginHelper.logE(LOG_TAG, msg, e);
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // ThinkdataApplication has already started Adjust with the same developer info.
    }

    @Override
    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public void setDebugMode(boolean debug) {
    }

    @Override
    public void startSession(String appKey) {
    }

    @Override
    public void stopSession() {
    }

    @Override
    public void setSessionContinueMillis(int millis) {
    }

    @Override
    public void logError(String errorId, String message) {
    }

    @Override
    public void logEvent(String eventId) {
        Adjust.trackEvent(new AdjustEvent(eventId));
    }

    @Override
    public void login(String accountId) {
    }

    @Override
    public AnalyticsEventId getEventIdList() {
        return null;
    }

    @Override
    public void logEvent(String eventId, Hashtable<String, String> paramMap) {
    }

    @Override
    public void logEvent(String eventId, Hashtable<String, String> paramMap, int durationInSeconds) {
    }

    /**
     * Tracks the event "eventId" with the revenue "value" in "currency"; a value that is not a
     * number is logged and nothing is tracked.
     */
    public void purchaseLogEvent(Hashtable<String, Object> purchaseInfo) {
        try {
            AdjustEvent event = new AdjustEvent(String.valueOf(purchaseInfo.get("eventId")));
            event.setRevenue(Double.parseDouble(String.valueOf(purchaseInfo.get("value"))),
                    String.valueOf(purchaseInfo.get("currency")));
            Adjust.trackEvent(event);
        } catch (NumberFormatException e) {
            logE("purchaseLogEvent " + purchaseInfo.get("eventId"), e);
        }
    }

    @Override
    public boolean isSupportFunction(String functionName) {
        // Matches by name only, as the other analytics plugins do.
        for (Method method : AdjustAnalyticsAdapter.class.getMethods()) {
            if (method.getName().equals(functionName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void logTimedEventBegin(String eventId) {
    }

    @Override
    public void logTimedEventEnd(String eventId) {
    }

    @Override
    public void setDefaultProperties(Hashtable<String, String> propertyMap) {
    }

    @Override
    public void setCaptureUncaughtException(boolean enabled) {
    }
}
