/*
 * AgentManger holds one remote config adapter, returned by getRemoteConfigPlugin, or null if none
 * loaded.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

/**
 * Remote config plugin.
 */
public interface InterfaceRemoteConfig {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    boolean getBoolean(String key);

    String getString(String key);

    /**
     * getDouble returns a boxed Double, while getLong returns a primitive long.
     */
    Double getDouble(String key);

    long getLong(String key);

    void setDefaults(int resId);

    boolean isSupportFunction(String functionName);

    void setDebugMode(boolean debug);

    String getPluginName();

    String getSDKVersion();

    String getPluginVersion();
}
