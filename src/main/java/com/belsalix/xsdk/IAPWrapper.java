package com.belsalix.xsdk;

/**
 * Passes the results of InterfaceIAP plugins to every ActionCallback added with
 * PluginWrapper.addCallback.
 */
public class IAPWrapper {
    public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
        PluginWrapper.onActionResult(adapter, code, msg);
    }
}
