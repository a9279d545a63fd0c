/*
 * AgentManger keys these adapters by getPluginName and stores any casing of adjust as "adjust".
 * PluginHelper.shareProperties reaches their optional methods by reflection.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

/**
 * Analytics plugin. Optional methods (logEventWithJsonString, purchaseLogEvent, sendAdRevenue,
 * ...) are not part of this interface; callers find them by reflection after isSupportFunction.
 */
public interface InterfaceAnalytics {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    /**
     * shareProperties skips a plugin whose isSupportFunction returns false, even when a matching
     * public method exists.
     */
    boolean isSupportFunction(String functionName);

    AnalyticsEventId getEventIdList();

    void setDefaultProperties(Hashtable<String, String> properties);

    void setSessionContinueMillis(int millis);

    void startSession(String session);

    void stopSession();

    void setDebugMode(boolean debug);

    void login(String userId);

    void logError(String errorId, String message);

    void setCaptureUncaughtException(boolean enabled);

    void logEvent(String eventId, Hashtable<String, String> params);

    void logEvent(String eventId, Hashtable<String, String> params, int duration);

    void logEvent(String eventId);

    void logTimedEventBegin(String eventId);

    void logTimedEventEnd(String eventId);

    /**
     * This is also the key in AgentManger's analytics table; a null name makes the Hashtable
     * insert throw, and the adapter is then not stored as analytics.
     */
    String getPluginName();

    String getSDKVersion();

    String getPluginVersion();
}
