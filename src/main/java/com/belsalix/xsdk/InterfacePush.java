/*
 * AgentManger keeps the push adapter in one slot and returns it from getPushPlugin, or null when
 * no push adapter loaded.
 */
package com.belsalix.xsdk;

import android.app.Activity;

import java.util.Hashtable;

/**
 * Push plugin. Results go through PushWrapper.
 */
public interface InterfacePush {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    String getToken();

    void deleteToken();

    void setLocalPush(Hashtable params);

    void deleteLocalPush(Hashtable params);

    String getPushMsg();

    void setPushMsg(String pushMsg);

    /**
     * Takes an explicit Activity, unlike the Context given to the adapter's constructor.
     */
    void startActivity(Activity activity);

    boolean isSupportFunction(String functionName);

    void setDebugMode(boolean debug);

    String getPluginName();

    String getSDKVersion();

    String getPluginVersion();
}
