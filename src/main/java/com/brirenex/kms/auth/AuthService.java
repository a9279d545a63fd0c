/*
 * Runs one account request at a time: each entry point stores the callback, the action and the
 * channel in shared fields, then either answers at once or waits for the user plugin's result. The
 * listener added in the constructor takes results from every plugin but acts only on the awaited
 * one. reportSuccess and reportFailure clear the wait, close the login view and pick the callback
 * method from the stored action. A new request replaces the stored callback, so a result still
 * awaited from the same plugin goes to the newest caller.
 */
package com.brirenex.kms.auth;

import android.app.Activity;

import com.belsalix.module.util.deviceinfo;
import com.belsalix.xsdk.ActionCallback;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceUser;
import com.belsalix.xsdk.PluginWrapper;
import com.brirenex.kms.auth.view.LoginView;

import java.util.HashMap;

/**
 * The player's account. The quick (guest) login is this device's, named by getDeviceId().
 * Third-party login, logout, link and unlink go through the xsdk user plugin of the channel
 * ("googleplay", also called "google", or "facebook"); its result comes back through
 * UserWrapper and is reported to the callback of the request.
 */
public class AuthService {
    private static final String CHANNEL_GUEST = "guest";

    // Codes of UserWrapper results that end a login; the others (init, review) are not for us.
    private static final int CODE_LOGIN_SUCCESS = 2;
    /**
     * A failure and a cancel end the login the same way, and the code tells the caller which it
     * was.
     */
    private static final int CODE_LOGIN_FAILED = 5;
    private static final int CODE_LOGIN_CANCEL = 6;

    /**
     * Only ACTION_BIND changes how a result is reported; login and unbind both end in
     * onLoginSuccessed or onLoginFailed.
     */
    private static final int ACTION_LOGIN = 0;
    private static final int ACTION_BIND = 1;
    private static final int ACTION_UNBIND = 2;

    private static AuthService mInstance;

    private Activity mActivity;
    private AuthActionCallback mCallback;
    private int mAction;
    private String mChannel;
    // The user plugin whose login result is awaited, or null.
    private InterfaceUser mPendingUser;
    private LoginView mLoginView;
    private String mDeviceId;
    private String mSpm = "";

    public static AuthService getInstance() {
        if (mInstance == null) {
            mInstance = new AuthService();
        }
        return mInstance;
    }

    private AuthService() {
        // Registered once, since the constructor only runs for the singleton.
        PluginWrapper.addCallback(new ActionCallback() {
            @Override
            public void onActionResult(Object obj, int code, String result) {
                // The identity check drops results from other plugins and every result while no
                // login is awaited. Codes other than success, failure and cancel leave the wait in
                // place.
                if (obj instanceof InterfaceUser && obj == mPendingUser) {
                    if (code == CODE_LOGIN_SUCCESS) {
                        reportSuccess(mPendingUser);
                    } else if (code == CODE_LOGIN_FAILED || code == CODE_LOGIN_CANCEL) {
                        reportFailure(code, result);
                    }
                }
            }
        });
    }

    public void setSpm(String spm) {
        mSpm = spm;
    }

    /**
     * This device's id, derived by deviceinfo; null while no Activity is known yet.
     */
    public String getDeviceId() {
        // The id is cached once found; while no activity is known it stays null, and the lookup is
        // tried again on the next call.
        if (mDeviceId == null) {
            Activity activity = mActivity != null ? mActivity : PluginWrapper.getActivity();
            if (activity != null) {
                setActivity(activity);
                mDeviceId = deviceinfo.getInstance().getDeviceIDv3(activity);
            }
        }
        return mDeviceId;
    }

    public void doLogin(Activity activity, AuthActionCallback callback, boolean isQuickLogin) {
        if (isQuickLogin) {
            doQuickLogin(activity, callback);
        } else {
            showLoginView(activity, callback, ACTION_LOGIN);
        }
    }

    /**
     * The guest login: the account is this device's.
     */
    public void doQuickLogin(Activity activity, AuthActionCallback callback) {
        setActivity(activity);
        String deviceId = getDeviceId();
        // Both a null and an empty id fail with code 5, so no guest account is made without an id.
        if (deviceId == null || deviceId.isEmpty()) {
            callback.onLoginFailed(CODE_LOGIN_FAILED, "no device id");
            return;
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("channel", CHANNEL_GUEST);
        data.put("userId", deviceId);
        data.put("token", deviceinfo.getInstance().getDeviceSign(activity));
        callback.onLoginSuccessed(data);
    }

    public void doThirdQuickLogin(Activity activity, String channel, AuthActionCallback callback) {
        thirdLogin(activity, channel, callback, ACTION_LOGIN);
    }

    public void doQiuckLinkAccount(Activity activity, String channel, AuthActionCallback callback) {
        thirdLogin(activity, channel, callback, ACTION_BIND);
    }

    public void doQiuckUnlinkAccount(Activity activity, String channel, AuthActionCallback callback) {
        setActivity(activity);
        String key = pluginKey(channel);
        InterfaceUser user = AgentManger.getInstance().getUserPlugins().get(key);
        HashMap<String, Object> data = new HashMap<String, Object>();
        // The key is reported, so a request for google comes back as googleplay.
        data.put("channel", key);
        if (user == null) {
            data.put("msg", "no login plugin for channel " + channel);
            callback.onUnbindingFailed(data);
            return;
        }
        // Unlinking only logs the plugin out and reports success straight away, without waiting
        // for any result.
        user.logout();
        callback.onUnbindingSuccessed(data);
    }

    /**
     * The player chooses in the login view which account to link.
     */
    public void doLoginBinding(Activity activity, AuthActionCallback callback) {
        showLoginView(activity, callback, ACTION_BIND);
    }

    /**
     * The player chooses in the login view which account to unlink.
     */
    public void doLoginUnBinding(Activity activity, AuthActionCallback callback) {
        showLoginView(activity, callback, ACTION_UNBIND);
    }

    /**
     * Logs out of every third-party login.
     */
    public void thirdLogout(AuthActionCallback callback) {
        // Every plugin is logged out, and success is reported even when there are none.
        for (InterfaceUser user : AgentManger.getInstance().getUserPlugins().values()) {
            user.logout();
        }
        callback.onLogoutSuccessed();
    }

    public void thirdLogout(String channel, AuthActionCallback callback) {
        InterfaceUser user = AgentManger.getInstance().getUserPlugins().get(pluginKey(channel));
        if (user == null) {
            callback.onLogoutFailed("no login plugin for channel " + channel);
            return;
        }
        user.logout();
        callback.onLogoutSuccessed();
    }

    private void setActivity(Activity activity) {
        if (mActivity == null) {
            // Starts the advertising id lookup that deviceinfo's ids may use.
            deviceinfo.getInstance().initDeviceInfo(activity);
        }
        mActivity = activity;
    }

    // The user plugins are keyed by plugin name; "google" is the name PluginManager uses on unlink.
    private static String pluginKey(String channel) {
        // Example: "google" yields "googleplay", while "facebook" and any other value pass through
        // unchanged.
        return "google".equals(channel) ? "googleplay" : channel;
    }

    private void thirdLogin(Activity activity, String channel, AuthActionCallback callback, int action) {
        setActivity(activity);
        mCallback = callback;
        mAction = action;
        mChannel = pluginKey(channel);
        // Cleared first so that a late result for an earlier request is not taken for this one.
        mPendingUser = null;
        InterfaceUser user = AgentManger.getInstance().getUserPlugins().get(mChannel);
        if (user == null) {
            reportFailure(CODE_LOGIN_FAILED, "no login plugin for channel " + channel);
        } else if (user.isLoggedIn()) {
            reportSuccess(user);
        } else {
            // Set before login() so that a result delivered during the call is already matched.
            mPendingUser = user;
            user.login();
        }
    }

    private void showLoginView(Activity activity, AuthActionCallback callback, int action) {
        setActivity(activity);
        mCallback = callback;
        mAction = action;
        mPendingUser = null;
        // The view is built once and reused for every later login, bind or unbind.
        if (mLoginView == null) {
            mLoginView = new LoginView(activity);
            mLoginView.initLoginView(activity);
        }
        mLoginView.showLoginView(activity);
    }

    private void reportSuccess(InterfaceUser user) {
        // Cleared before the callbacks so that a repeated success from the plugin is not reported
        // twice.
        mPendingUser = null;
        if (mLoginView != null) {
            mLoginView.tryCloseLoginView();
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        // mChannel is the key stored by the latest thirdLogin; showLoginView leaves it as it was.
        data.put("channel", mChannel);
        data.put("userId", user.getUserId());
        data.put("token", user.getAccessToken());
        if (mAction == ACTION_BIND) {
            mCallback.onBindingSuccessed(data);
        } else {
            mCallback.onLoginSuccessed(data);
        }
    }

    private void reportFailure(int code, String msg) {
        mPendingUser = null;
        if (mLoginView != null) {
            mLoginView.tryCloseLoginView();
        }
        // The bind failure carries the code and message in the map, while a login failure passes
        // them as arguments.
        if (mAction == ACTION_BIND) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("channel", mChannel);
            data.put("code", code);
            data.put("msg", msg);
            mCallback.onBindingFailed(data);
        } else {
            mCallback.onLoginFailed(code, msg);
        }
    }
}
