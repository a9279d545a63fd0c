/*
 * AgentManger holds one service adapter, returned by getServicePlugin, or null if none loaded; a
 * later adapter replaces an earlier one.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

/**
 * Customer service plugin. Results go through ServiceWrapper.
 */
public interface InterfaceService {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    /**
     * start has a no-argument form and a form that takes an info table.
     */
    void start();

    void start(Hashtable<String, String> info);

    void setUserInfo(Hashtable<String, String> userInfo);

    void openNotification(boolean enabled);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    void exit();

    String getPluginVersion();

    String getPluginName();

    boolean isSupportFunction(String functionName);

    int getUnreadMsg();

    void openReceiver(boolean isOpen);
}
