/*
 * AgentManger keeps one share adapter in a single slot. Unlike most plugin interfaces, this one
 * has no isSupportFunction.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

/**
 * Share plugin. Results go through ShareWrapper.
 */
public interface InterfaceShare {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void share(Hashtable<String, String> info);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();

    String getPluginName();
}
