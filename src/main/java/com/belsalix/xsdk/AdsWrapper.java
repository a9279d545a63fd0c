package com.belsalix.xsdk;

/**
 * Passes the results of InterfaceAds plugins to every ActionCallback added with
 * PluginWrapper.addCallback.
 */
public class AdsWrapper {
    public static void onAdsResult(InterfaceAds adapter, int code, String msg) {
        PluginWrapper.onActionResult(adapter, code, msg);
    }
}
