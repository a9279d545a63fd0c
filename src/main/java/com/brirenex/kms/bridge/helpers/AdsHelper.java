/*
 * Static entry points forward an ad parameter string to the PluginManager singleton's asynchronous
 * video show and preload calls, returning an empty string immediately.
 */
package com.brirenex.kms.bridge.helpers;

import com.brirenex.kms.bridge.PluginManager;

public class AdsHelper {
    public static String showAds(String params) {
        PluginManager.getInstance().showVideoAsync(params);
        return "";
    }
    public static String preloadAds(String params){
        PluginManager.getInstance().loadVideoAsync(params);
        return "";
    }

}
