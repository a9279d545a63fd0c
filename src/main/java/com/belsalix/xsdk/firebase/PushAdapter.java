/*
 * Exposes Firebase Cloud Messaging and local notifications through the plugin push interface. The
 * constructor starts an asynchronous FCM token fetch whose callback fills mToken. Until that
 * completes, after a failed fetch, and after deleteToken, getToken returns null. Scheduling and
 * cancelling local pushes are handed to the localpush PushWrapper singleton along with the stored
 * Context, and results are forwarded to the SDK-level PushWrapper.
 */
package com.belsalix.xsdk.firebase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belsalix.xsdk.InterfacePush;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginWrapper;
import com.belsalix.xsdk.firebase.localpush.PushWrapper;

import java.util.Hashtable;

public class PushAdapter implements InterfacePush {
    protected static String LOG_TAG = "firebase.PushAdapter";

    private static final String PLUGIN_VERSION = "0.1.0";
    private static final String PLUGIN_NAME = "firebase";
    private static final String SDK_VERSION = "30.1.0";

    /**
     * Written only by the token callback and cleared by deleteToken.
     */
    private String mToken;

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

    public PushAdapter(Context context) {
        this.mContext = context;
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    // On failure mToken keeps its previous value, which is null on the first
                    // fetch, and no retry is made.
                    logW("Fetching FCM registration token failed" + task.getException());
                    return;
                }
                // Get new FCM registration token
                mToken = task.getResult();
            }
        });
    }

    /**
     * 获取push token
     */
    @Override
    public String getToken() {
        return this.mToken;
    }

    /**
     * 删除push token
     */
    @Override
    public void deleteToken() {
        // Clears only the cached copy; no FirebaseMessaging call is made here.
        this.mToken = null;
    }

    /**
     * 启动本地推送
     */
    @Override
    public void setLocalPush(Hashtable params) {
        // Passes this adapter to the local scheduler along with the Context and the params table.
        PushWrapper.getInstance().setAlarmTimer(mContext, this, params);
    }

    /**
     * 删除本地推送通知
     */
    @Override
    public void deleteLocalPush(Hashtable params) {
        PushWrapper.getInstance().cancelAlarmTimer(mContext, params);
    }

    @Override
    public String getPushMsg() {
        return null;
    }

    @Override
    public void setPushMsg(String pushMsg) {
    }

    @Override
    public void startActivity(Activity activity) {
    }

    public void onPushResult(int action, String result) {
        // Written with its full name because the imported localpush PushWrapper has the same
        // simple name.
        com.belsalix.xsdk.PushWrapper.onActionResult(this, action, result);
    }

    public String getPlatform() {
        return "";
    }

    @Override
    public boolean isSupportFunction(String funStr) {
        // Reports every function name as unsupported.
        return false;
    }

    @Override
    public void setDebugMode(boolean debugMode) {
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
