package com.belsalix.xsdk;

/**
 * Passes the results of InterfaceService plugins to every ActionCallback added with
 * PluginWrapper.addCallback.
 */
public class ServiceWrapper {
    public static void onActionResult(InterfaceService adapter, int code, String msg) {
        PluginWrapper.onActionResult(adapter, code, msg);
    }
}
