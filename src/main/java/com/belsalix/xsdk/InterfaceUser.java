/*
 * AgentManger keys these adapters by getPluginName. ToolPlugin.gotoReview looks them up by that
 * name and calls gotoReview by reflection once isSupportFunction("gotoReview") returns true.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

/**
 * Login plugin. Results go through UserWrapper.
 */
public interface InterfaceUser {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void login();

    void logout();

    boolean isLoggedIn();

    String getUserId();

    String getAccessToken();

    String getSDKVersion();

    String getPluginVersion();

    String getPluginName();

    void setDebugMode(boolean debug);

    boolean isSupportFunction(String functionName);
}
