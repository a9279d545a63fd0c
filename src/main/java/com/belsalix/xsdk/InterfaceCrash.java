/*
 * AgentManger keeps one crash adapter, and a later one replaces it. getCrashPlugin returns that
 * adapter, or null.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

/**
 * Crash report plugin.
 */
public interface InterfaceCrash {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void setDebugMode(boolean debug);

    /**
     * Named isFunctionSupported here, unlike the other plugin interfaces.
     */
    boolean isFunctionSupported(String functionName);

    void setUserIdentifier(String identifier);

    void setCustomKey(Hashtable<String, String> keys);

    void reportException(Exception exception);

    String getPluginName();

    String getSDKVersion();

    String getPluginVersion();
}
