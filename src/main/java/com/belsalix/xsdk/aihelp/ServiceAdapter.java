/*
 * Bridges the plugin framework to the AIHelp support library. The constructor casts the context to
 * an Activity and passes the framework's developer info to configDeveloperInfo. On the main
 * thread, that method registers a lifecycle listener, initializes AIHelp with the app key, domain
 * and ID, and reports code 0 through actionResult once the library calls back. setUserInfo and
 * openNotification share mUserId and isOpenNotification, so user updates carry the push platform
 * only after notifications are enabled. start opens the conversation screen, and start(devInfo)
 * pushes user info before opening it.
 */
package com.belsalix.xsdk.aihelp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belsalix.xsdk.InterfaceService;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginListener;
import com.belsalix.xsdk.PluginWrapper;
import com.belsalix.xsdk.ServiceWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAdapter implements InterfaceService {
    private final static String PLUGIN_NAME = "aihelp";
    private final static String PLUGIN_VERSION = "0.0.1";

    private Activity mActivity;
    /**
     * Points at this object so that anonymous callbacks can tag results sent to ServiceWrapper
     * with this adapter.
     */
    private ServiceAdapter mInstance;

    private boolean mInited = false;

    private final static String LOG_TAG = "aihelp.ServiceAdapter";

    private String mAppKey = "";
    private String mAppDomain = "";
    private String mAppId = "";
    private String mUserId = "";
    private boolean isOpenNotification = false;

    /**
     * The context must be an Activity; any other Context makes the cast throw ClassCastException
     * before configuration runs.
     */
    public ServiceAdapter(Context context) {
        mActivity = (Activity) context;
        mInstance = this;

        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        logD("configDeveloperInfo invoked " + devInfo.toString());
        // All setup runs inside this main-thread task, so mAppKey, mAppDomain and mAppId are
        // assigned when the task runs, which may be after this method returns.
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                setPluginListener();

                mAppKey = devInfo.get("AIHelpAppKey");
                mAppDomain = devInfo.get("AIHelpAppDomain");
                mAppId = devInfo.get("AIHelpAppID");

                AIHelpSupport.init(mActivity, mAppKey, mAppDomain, mAppId);
                // Success reaches the wrapper only from this callback, as code 0.
                AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
                    @Override
                    public void onAIHelpInitialized() {
                        actionResult(0, "init Success");
                    }
                });
            }

        });
    }

    private void setPluginListener() {
        logD("setPluginListener");
        PluginWrapper.addListener(new PluginListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onDestroy() {
                logD("onDestroy");
            }

            @Override
            public void onNewIntent(Intent intent) {
            }

            @Override
            public void onPause() {
                logD("onPause");
            }

            @Override
            public void onRestart() {
            }

            @Override
            public void onResume() {
                logD("onResume");
            }

            @Override
            public void onStop() {
                logD("onStop");
            }
        });
    }

    @Override
    public void start() {
        // Every conversation opened here shows the human-support button on the bot page; no other
        // conversation option is set.
        ConversationConfig.Builder conversationConfig = new ConversationConfig.Builder();
        conversationConfig.setAlwaysShowHumanSupportButtonInBotPage(true);
        ConversationConfig conf = conversationConfig.build();
        AIHelpSupport.showConversation(conf);
    }

    @Override
    public void start(Hashtable<String, String> devInfo) {
        // User info is pushed first so the conversation opens with this user's identity and custom
        // data.
        setUserInfo(devInfo);
        start();
    }

    @Override
    public void setUserInfo(Hashtable<String, String> userInfo) {


        mUserId = userInfo.get("userId");
        // Collects the caller's fields under display labels, plus the device model from
        // Build.MODEL; the whole object is sent as one JSON string in the custom data.
        JSONObject customize = new JSONObject();
        try {
            customize.put("用户昵称", userInfo.get("userAccount"));
            customize.put("用户Id", userInfo.get("userId"));
            customize.put("设备型号", Build.MODEL);
            customize.put("应用名称", userInfo.get("gameName"));
            customize.put("应用Id", userInfo.get("appId"));
            customize.put("应用版本", userInfo.get("gameVersion"));
            customize.put("历史ID列表", userInfo.get("userAccounts"));
            customize.put("渠道", userInfo.get("channel"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // 没有用户 ID 时生成一个随机的七位数 ID
        if (mUserId == null || mUserId.equals("")){
            // Math.random() lies in [0, 1), so the result spans 1000000 to 9999999; for example,
            // 0.5 gives 4500000 + 1000000 = 5500000. The generated ID stays in mUserId and is
            // reused by openNotification.
            mUserId = "" + (int)(Math.random() * 9000000 + 1000000);
        }

        // The two branches differ only in attaching the Firebase push platform, following the flag
        // last set by openNotification. The user name joins account and ID with '#', so account
        // bob and ID 42 give bob#42.
        if (isOpenNotification) {
            AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                    .setUserId(mUserId)
                    .setUserName(userInfo.get("userAccount") + "#" + userInfo.get("userId"))
                    .setCustomData(customize.toString())
                    .setPushPlatform(PushPlatform.FIREBASE)
                    .build());
        } else {
            AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                    .setUserId(mUserId)
                    .setUserName(userInfo.get("userAccount") + "#" + userInfo.get("userId"))
                    .setCustomData(customize.toString())
                    .build());
        }
    }

    @Override
    public void openNotification(boolean enabled) {
        // The flag is stored even when false, so later setUserInfo calls omit the push platform;
        // disabling sends no update from here.
        isOpenNotification = enabled;

        if (isOpenNotification) {
            // This update carries only the user ID: whatever setUserInfo stored last, or the
            // field's initial value if it has not run yet.
            AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                    .setUserId(mUserId)
                    .setPushPlatform(PushPlatform.FIREBASE)
                    .build());
        }
    }

    @Override
    public void setDebugMode(boolean debug) {
    }

    @Override
    public String getSDKVersion() {
        return AIHelpSupport.getSDKVersion();
    }

    @Override
    public void exit() {

    }

    @Override
    public String getPluginVersion() {

        return PLUGIN_VERSION;
    }

    @Override
    public String getPluginName() {

        return PLUGIN_NAME;
    }

    /**
     * Logs the result, then forwards it to ServiceWrapper tagged with this adapter; the AIHelp
     * init callback uses this path.
     */
    public void actionResult(int code, String msg) {
        logD("actionResult code=" + code + " msg=" + msg);
        ServiceWrapper.onActionResult(mInstance, code, msg);
    }

    protected void logE(String msg, Exception e) {
        if (e == null) {
            PluginHelper.logE(LOG_TAG, msg);
        } else {
            PluginHelper.logE(LOG_TAG, msg, e);
        }
    }

    /**
     * An exception thrown by the helper's debug logging is caught and sent to the error log
     * instead of reaching the caller.
     */
    protected void logD(String msg) {
        try {
            PluginHelper.logD(LOG_TAG, msg);
        } catch (Exception e) {
            logE("logD error", e);
        }
    }

    @Override
    public boolean isSupportFunction(String methodName) {
        // getMethods returns every public method, including those inherited from Object and those
        // declared by interfaces. Matching is by name only, so "start" matches both overloads and
        // "toString" also returns true.
        Method[] methods = ServiceAdapter.class.getMethods();
        for (Method m : methods) {
            if (m.getName().equals(methodName)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getUnreadMsg() {

        // Returns 0 without asking AIHelp.
        return 0;
    }

    @Override
    public void openReceiver(boolean isOpen){
    }
}
