/*
 * Signs users in with Facebook and keeps the resulting access token and user ID for getAccessToken
 * and getUserId. The constructor's configDeveloperInfo registers a lifecycle listener, logs out
 * any existing Facebook session, and registers a login callback on a CallbackManager that the
 * listener feeds activity results into. login sets isLogining and starts the permission request.
 * Whichever of onSuccess or onResume sees the token first reports success as code 2, and the flag
 * stops the other from reporting again; cancellation reports 6 and errors report 5 through
 * UserWrapper.
 */
package com.belsalix.xsdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.belsalix.xsdk.InterfaceUser;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginListener;
import com.belsalix.xsdk.PluginWrapper;
import com.belsalix.xsdk.UserWrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

public class UserAdapter implements InterfaceUser {
  private String SDK_VERSION = "12.1.0";
  private String PLUGIN_VERSION = "0.1.0";
  private String PLUGIN_NAME = "facebook";
  /**
   * Set by login and cleared only by the two success paths.
   */
  private boolean isLogining = false;

  private Activity mActivity;
  private UserAdapter mInstance;
  private CallbackManager mCallbackManager;

  private final static String LOG_TAG = "facebook.UserAdapter";
  private String mUserId;
  private String mAccessToken;

  public UserAdapter(Context context) {
    mActivity = (Activity) context;
    mInstance = this;

    configDeveloperInfo(PluginWrapper.getDeveloperInfo());
  }

  @Override
  public void configDeveloperInfo(Hashtable<String, String> devInfo) {
    setPluginListener();

    // 启动时登出已有的 Facebook 会话
    AccessToken at = AccessToken.getCurrentAccessToken();
    // Because of this logout, each adapter instance starts signed out, and a token appears only
    // after login.
    if (at != null) {
      LoginManager.getInstance().logOut();
    }

    // Activity results reach this manager through the listener registered above, which then drives
    // the callback below.
    mCallbackManager = CallbackManager.Factory.create();

    LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

      @Override
      public void onSuccess(LoginResult result) {
        // 解决 logIn 比 onResume 先回调时 UserWrapper.onActionResult 重复回调的问题
        if(isLogining){
           // Cleared before the values are stored, so a later onResume with the same token does
           // not report a second success.
           isLogining = false;
          AccessToken accessToken = result.getAccessToken();
          mAccessToken = accessToken.getToken();
          mUserId = accessToken.getUserId();
          actionResult(2, "");
        }
      }

      @Override
      public void onCancel() {
        actionResult(6, "");
      }

      @Override
      public void onError(FacebookException error) {
        actionResult(5, error.toString());
      }

    });
  }

  private void setPluginListener() {
    logD("setPluginListener");
    PluginWrapper.addListener(new PluginListener() {
      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
      }

      @Override
      public void onDestroy() {
      }

      @Override
      public void onNewIntent(Intent intent) {
      }

      @Override
      public void onPause() {
      }

      @Override
      public void onRestart() {
      }

      @Override
      public void onResume() {
        // onResume 调用 getCurrentAccessToken，如果有 AccessToken 表示授权登录成功
        if (isLogining && AccessToken.getCurrentAccessToken() != null) {
          isLogining = false;

          AccessToken accessToken = AccessToken.getCurrentAccessToken();
          mAccessToken = accessToken.getToken();
          mUserId = accessToken.getUserId();

          actionResult(2, "");
        }
      }

      @Override
      public void onStop() {
      }
    });
  }

  @Override
  public boolean isLoggedIn() {
    // Returns false regardless of the session or any stored token.
    return false;
  }

  @Override
  public void login() {
    ArrayList<String> permissions = new ArrayList<String>();
    // Only the email read permission is requested.
    permissions.add("email");
    // Set before the request starts so that both success paths can see a login is pending.
    isLogining = true;
    LoginManager.getInstance().logInWithReadPermissions(mActivity, permissions);
  }

  @Override
  public void logout() {
    // Ends only the Facebook session; mUserId and mAccessToken keep their last values, and no
    // result is reported.
    LoginManager.getInstance().logOut();
  }

  @Override
  public void setDebugMode(boolean debug) {

  }

  @Override
  public String getSDKVersion() {
    return SDK_VERSION;
  }

  @Override
  public String getPluginVersion() {
    return PLUGIN_VERSION;
  }

  @Override
  public String getPluginName() {
    return PLUGIN_NAME;
  }

  public void actionResult(int ret, String msg) {
    logD("actionResult code=" + ret + " msg=" + msg);
    // msg is only logged; the wrapper always receives an empty string, so error text from onError
    // does not reach it.
    UserWrapper.onActionResult(mInstance, ret, "");
  }

  @Override
  public String getUserId() {
    return mUserId;
  }

  @Override
  public String getAccessToken() {
    return mAccessToken;
  }

  protected void logE(String msg, Exception e) {
    if (e == null) {
      PluginHelper.logE(LOG_TAG, msg);
    } else {
      PluginHelper.logE(LOG_TAG, msg, e);
    }
  }

  protected void logD(String msg) {
    try {
      PluginHelper.logD(LOG_TAG, msg);
    } catch (Exception e) {
      logE("logD error", e);
    }
  }

  @Override
  public boolean isSupportFunction(String funcName) {
    // Matches public method names, including inherited ones from Object and the interface;
    // overloads are not told apart.
    Method[] methods = UserAdapter.class.getMethods();
    for (Method m : methods) {
      if (m.getName().equals(funcName)) {
        return true;
      }
    }

    return false;
  }
}
