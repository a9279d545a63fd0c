package com.brirenex.kms.bridge.helpers;

import com.brirenex.kms.bridge.PluginManager;

public class AdsHelper {
    public static String showAds(String placement) {
        PluginManager.getInstance().showVideoAsync(placement);
        return "";
    }
    public static String preloadAds(String placement){
        PluginManager.getInstance().loadVideoAsync(placement);
        return "";
    }

}
