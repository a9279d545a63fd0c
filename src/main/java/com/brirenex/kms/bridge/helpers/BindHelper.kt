/*
 * Static bridge calls that bind and unbind the account. Each posts its work to the UI thread of
 * the current Cocos2dxActivity and returns an empty string at once, before that work runs. doBind
 * and doUnbind hand the auth plugin's activity and listener to the AuthService singleton, so
 * results reach the game only through that listener. The quick variants pass the raw params to
 * PluginManager's async methods.
 */
package com.brirenex.kms.bridge.helpers

import android.app.Activity
import com.brirenex.kms.auth.AuthService
import com.brirenex.kms.bridge.PluginManager
import ads.plugin.AuthPlugin
import org.cocos2dx.lib.Cocos2dxActivity

class BindHelper {
    companion object {
        @JvmStatic
        fun doBind(params: String) : String {
            (Cocos2dxActivity.getContext() as Activity).runOnUiThread(Runnable {
                PluginManager.getInstance();
                try {
                    val authPlugin = (PluginManager.handlers?.get("kms-auth") as AuthPlugin);
                    AuthService.getInstance().doLoginBinding(authPlugin.mActivity, authPlugin.authListener);
                } catch (e: Exception) {
                    android.util.Log.d("DoBind", e.toString());
                }
            })
            return "";
        }

        @JvmStatic
        fun doUnbind(params: String) : String {
            (Cocos2dxActivity.getContext() as Activity).runOnUiThread(Runnable {
                PluginManager.getInstance();
                // The plugin lookup is outside the try, so a missing plugin is not caught here
                val authPlugin = (PluginManager.handlers?.get("kms-auth") as AuthPlugin);
                try {
                    AuthService.getInstance().doLoginUnBinding(authPlugin.mActivity, authPlugin.authListener);
                } catch (e: Exception) {
                    android.util.Log.d("DoBind", e.toString());
                }
            })
            return "";
        }

        @JvmStatic
        fun doQuickBind(params: String): String {
            // Params are logged at error level on the calling thread, before the bind is posted.
            android.util.Log.e("BindHelper", "doQuickBind: " + params);
            (Cocos2dxActivity.getContext() as Activity).runOnUiThread(Runnable {
                PluginManager.getInstance().quickBindAsync(params);
            })
            return "";
        }

        @JvmStatic
        fun doQuickUnbind(params: String) : String {
            (Cocos2dxActivity.getContext() as Activity).runOnUiThread(Runnable {
                PluginManager.getInstance().quickUnbindAsync(params);
            })
            return "";
        }
    }
}
