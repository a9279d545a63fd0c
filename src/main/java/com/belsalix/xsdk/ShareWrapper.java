package com.belsalix.xsdk;

/**
 * Passes the results of InterfaceShare plugins to every ActionCallback added with
 * PluginWrapper.addCallback.
 */
public class ShareWrapper {
    public static void onShareResult(InterfaceShare adapter, int code, String msg) {
        PluginWrapper.onActionResult(adapter, code, msg);
    }
}
