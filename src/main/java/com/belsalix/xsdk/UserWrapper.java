package com.belsalix.xsdk;

/**
 * Passes the results of InterfaceUser plugins to every ActionCallback added with
 * PluginWrapper.addCallback.
 */
public class UserWrapper {
    public static void onActionResult(InterfaceUser adapter, int code, String msg) {
        PluginWrapper.onActionResult(adapter, code, msg);
    }
}
