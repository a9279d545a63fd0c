package com.belsalix.xsdk.thinkingdata;

import android.content.Context;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.belsalix.xsdk.AnalyticsEventId;
import com.belsalix.xsdk.InterfaceAnalytics;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes the plugin analytics interface to the ThinkingData instance that ThinkdataApplication
 * started (AnalyticsWrapper). Nothing is sent while there is none. Events, user properties, super
 * properties and the account reach it; the session, timing and error calls do nothing.
 */
public class ThinkingDataAnalyticsAdapter implements InterfaceAnalytics {
    protected static String LOG_TAG = "thinkingdata.AnalyticsAdapter";
    private static final String PLUGIN_NAME    = "thinkingdata";
    private static final String PLUGIN_VERSION = "0.1.0";
    private static final String SDK_VERSION = "2.8.3";

    public ThinkingDataAnalyticsAdapter(Context context) {
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    protected static void logE(String msg, Exception e) {
        PluginHelper.logE(LOG_TAG, msg, e);
    }

    private static ThinkingAnalyticsSDK thinkingData() {
        return AnalyticsWrapper.getInstance().getThinkingData();
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // ThinkdataApplication has already started the SDK with the same developer info.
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
        ThinkingAnalyticsSDK thinkingData = thinkingData();
        if (thinkingData != null) {
            thinkingData.track(eventId);
        }
    }

    @Override
    public void login(String accountId) {
        ThinkingAnalyticsSDK thinkingData = thinkingData();
        if (thinkingData != null) {
            thinkingData.login(accountId);
        }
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
     * Tracks the event with the properties of the JSON object; text that is not a JSON object is
     * logged and nothing is tracked.
     */
    public void logEventWithJsonString(String eventId, String jsonString) {
        ThinkingAnalyticsSDK thinkingData = thinkingData();
        if (thinkingData == null) {
            return;
        }
        try {
            thinkingData.track(eventId, new JSONObject(jsonString));
        } catch (JSONException e) {
            logE("logEventWithJsonString " + eventId, e);
        }
    }

    /**
     * The name is the user operation: "user_add" adds the numbers to the user's properties, any
     * other name sets the values (user_set).
     */
    public void setUserProperties(String name, Hashtable<String, Object> properties) {
        ThinkingAnalyticsSDK thinkingData = thinkingData();
        if (thinkingData == null) {
            return;
        }
        if ("user_add".equals(name)) {
            thinkingData.user_add(new JSONObject(properties));
        } else {
            thinkingData.user_set(new JSONObject(properties));
        }
    }

    /** The JSON object's properties go out with every later event (super properties). */
    public void setSharedPropertiesWithJsonString(String jsonString) {
        ThinkingAnalyticsSDK thinkingData = thinkingData();
        if (thinkingData == null) {
            return;
        }
        try {
            thinkingData.setSuperProperties(new JSONObject(jsonString));
        } catch (JSONException e) {
            logE("setSharedPropertiesWithJsonString", e);
        }
    }

    public void purchaseLogEvent(String eventId, Hashtable<String, Object> properties) {
        ThinkingAnalyticsSDK thinkingData = thinkingData();
        if (thinkingData != null) {
            thinkingData.track(eventId, new JSONObject(properties));
        }
    }

    @Override
    public boolean isSupportFunction(String functionName) {
        // Matches by name only, as the other analytics plugins do.
        for (Method method : ThinkingDataAnalyticsAdapter.class.getMethods()) {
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
