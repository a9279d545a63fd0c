/*
 * Static bridge calls for logging in and out and for reporting login state. doLogin, doLogout and
 * doQuickLogin run on the UI thread of the current Cocos2dxActivity. They fetch the "kms-auth"
 * AuthPlugin and call the AuthService singleton with its activity and listener, so outcomes arrive
 * through that listener while the method itself returns an empty string right away. setUserId and
 * isLogin run on the calling thread: setUserId forwards to the analytics handler, and isLogin
 * reads the auth plugin's state. Every failure is caught and logged at debug level.
 */
package com.brirenex.kms.bridge.helpers

import android.app.Activity
import com.brirenex.kms.auth.AuthService
import com.brirenex.kms.bridge.PluginManager
import ads.plugin.AnalyticsBridge
import ads.plugin.AuthPlugin
import org.cocos2dx.lib.Cocos2dxActivity
import org.json.JSONObject

class LoginHelper {
    companion object {
        @JvmStatic
        fun doLogin(params: String) : String {
            (Cocos2dxActivity.getContext() as Activity).runOnUiThread(Runnable {
                PluginManager.getInstance();
                try {
                    val authPlugin = (PluginManager.handlers?.get("kms-auth") as AuthPlugin);
                    val loginParam = JSONObject(params);
                    // isQuickLogin defaults to false when absent, so {} gives a normal login and
                    // {"isQuickLogin":true} gives a quick one.
                    val isQuickLogin = if (loginParam.has("isQuickLogin")) loginParam.getBoolean("isQuickLogin") else false;
                    AuthService.getInstance().doLogin(authPlugin.mActivity, authPlugin.authListener, isQuickLogin);
                } catch (e: Exception) {
                    android.util.Log.d("DoLogin", e.toString());
                }
            })
            return "";
        }

        @JvmStatic
        fun doLogout(params: String) : String {
            (Cocos2dxActivity.getContext() as Activity).runOnUiThread(Runnable {
                PluginManager.getInstance();
                try {
                    val authPlugin = (PluginManager.handlers?.get("kms-auth") as AuthPlugin);
                    val loginParam = JSONObject(params);
                    // A missing channel and an explicit empty string are treated the same.
                    val channel: String = if (loginParam.has("channel")) loginParam.getString("channel") else "";
                    // Without a channel every third-party login is logged out
                    if (channel == "") {
                        AuthService.getInstance().thirdLogout(authPlugin.authListener);
                    } else {
                        AuthService.getInstance().thirdLogout(channel, authPlugin.authListener);
                    }
                } catch (e: Exception) {
                    android.util.Log.d("DoLoginOut", e.toString());
                }
            })
            return "";
        }

        @JvmStatic
        fun doQuickLogin(params: String) : String {
            (Cocos2dxActivity.getContext() as Activity).runOnUiThread(Runnable {
                PluginManager.getInstance();
                try {
                    val authPlugin = (PluginManager.handlers?.get("kms-auth") as AuthPlugin);
                    val loginParam = JSONObject(params);
                    val channel: String = if (loginParam.has("channel")) loginParam.getString("channel") else "";
                    // With no channel the built-in quick login runs, while {"channel":"x"} instead
                    // runs the third-party quick login for x.
                    if (channel == "") {
                        AuthService.getInstance().doQuickLogin(authPlugin.mActivity, authPlugin.authListener);
                    } else {
                        AuthService.getInstance().doThirdQuickLogin(authPlugin.mActivity, channel, authPlugin.authListener);
                    }
                } catch (e: Exception) {
                    android.util.Log.d("DoQuickLogin", e.toString());
                }
            })
            return "";
        }

        @JvmStatic
        fun setUserId(params: String) : String {
            PluginManager.getInstance();
            try {
                val json = JSONObject(params);
                // userId is required; if it is absent, getString throws and nothing reaches
                // analytics.
                val userId = json.getString("userId");
                val analyticsPlugin =
                    (PluginManager.handlers?.get("analytics") as AnalyticsBridge);
                // The first argument to login is always an empty string, and only the user id
                // varies.
                analyticsPlugin.login("", userId)
            } catch (e : Exception) {
                android.util.Log.d("SetUserId", e.toString())
            }

            return "";
        }

        @JvmStatic
        fun isLogin(params: String) : String {
            PluginManager.getInstance();
            try {
                // The caller receives loggedIn as text. A missing plugin or any other exception
                // falls through to "false" below, so a failure and a logged-out state look alike.
                val isLogin = (PluginManager.handlers?.get("kms-auth") as AuthPlugin).loggedIn.toString();
                return isLogin;
            } catch (e: Exception) {
                android.util.Log.d("IsLoginedIn", e.toString());
            }
            return "false";
        }
    }
}
