/*
 * Static bridge calls that drive update checks, the notice view, download-and-install and network
 * speed watching. Each returns an empty string and ignores params, except downloadWithInstall.
 * Every method first resolves the handler registered under "appManager" as an AppManagerPlugin.
 * Some pass that handler to the AppManagerService singleton, while others use the lookup only as a
 * guard before calling a service directly. Only downloadWithInstall catches exceptions, so
 * elsewhere a missing handler throws out to the caller.
 */
package com.brirenex.kms.bridge.helpers

import com.brirenex.kms.appmanager.AppManagerService
import com.brirenex.kms.appmanager.NetSpeed
import com.brirenex.kms.bridge.PluginManager
import ads.plugin.AppManagerPlugin
import org.json.JSONObject

class AppManagerHelper {
    companion object {
        @JvmStatic
        fun doShowNoticeView(params: String) : String {
            PluginManager.getInstance();

            (PluginManager.handlers?.get("appManager") as AppManagerPlugin);
            AppManagerService.getInstance().doShowNoticeView();
            return "";
        }

        @JvmStatic
        fun closeNoticeView(params: String) : String {
            PluginManager.getInstance();
            (PluginManager.handlers?.get("appManager") as AppManagerPlugin);
            AppManagerService.getInstance().tryCloseAppManagerView();
            return "";
        }

        @JvmStatic
        fun checkUpdate(params: String) : String {
            PluginManager.getInstance();
            val appManager = (PluginManager.handlers?.get("appManager") as AppManagerPlugin);
            AppManagerService.getInstance().checkUpdate(appManager);
            return "";
        }

        @JvmStatic
        fun doCheckVersionManifest(params: String) : String {
            PluginManager.getInstance();
            val appManager = (PluginManager.handlers?.get("appManager") as AppManagerPlugin);
            AppManagerService.getInstance().doCheckVersionManifest(appManager);
            return "";
        }


        @JvmStatic
        fun downloadWithInstall(params: String) : String {
            PluginManager.getInstance();

            try {
                val json = JSONObject(params)
                // getString throws if either key is absent, so both downloadUrl and fileName are
                // required, and that failure is logged at error level.
                val downloadUrl = json.getString("downloadUrl")
                val fileName = json.getString("fileName")
                val appManager = PluginManager.handlers?.get("appManager") as AppManagerPlugin
                appManager.downloadWithInstall(downloadUrl, fileName)
            } catch (e: Exception) {
                android.util.Log.e("downloadWithInstall", e.toString())
            }

            return "";
        }

        @JvmStatic
        fun startWatchNetSpeed(params: String) : String {
            PluginManager.getInstance();
            val appManager = PluginManager.handlers?.get("appManager") as AppManagerPlugin
            appManager.startNetSpeedWatch();
            return "";
        }

        @JvmStatic
        fun stopWatchNetSpeed(params: String) : String {
            PluginManager.getInstance();
            (PluginManager.handlers?.get("appManager") as AppManagerPlugin);
            // Stopping goes through the NetSpeed singleton directly, whereas startWatchNetSpeed
            // goes through the plugin.
            NetSpeed.getInstance().stopWatchNetSpeed();
            return ""
        }
    }
}
