/*
 * Stand-in for the Facebook SDK (com.facebook.login): Facebook login. Nobody is signed in unless a
 * test's own call sets an account (setTestAccount); a login then makes that account's token
 * current and reports onSuccess, and without one it reports onCancel, as when the user backs out.
 */
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    private static final String TAG = "Facebook";
    private static LoginManager instance;
    private static String testUserId;
    private static String testToken;

    private CallbackManagerImpl callbackManager;
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    /** Test hook: the account the next logins sign in with; a null userId means nobody signs in. */
    public static void setTestAccount(String userId, String token) {
        testUserId = userId;
        testToken = token;
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = (CallbackManagerImpl) callbackManager;
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d(TAG, "logInWithReadPermissions " + permissions);
        final String userId = testUserId;
        final String token = testToken;
        final FacebookCallback<LoginResult> resultCallback = callback;
        CallbackManagerImpl manager = callbackManager != null ? callbackManager : new CallbackManagerImpl();
        manager.deliverResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    Log.d(TAG, "login onCancel");
                    if (resultCallback != null) {
                        resultCallback.onCancel();
                    }
                    return;
                }
                AccessToken accessToken = new AccessToken(token, userId);
                AccessToken.setCurrentAccessToken(accessToken);
                Log.d(TAG, "login onSuccess userId=" + userId);
                if (resultCallback != null) {
                    resultCallback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    public void logOut() {
        Log.d(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
    }
}
