package com.belsalix.xsdk;

/**
 * Passes the results of InterfacePush plugins to every ActionCallback added with
 * PluginWrapper.addCallback.
 */
public class PushWrapper {
    public static void onActionResult(InterfacePush adapter, int code, String msg) {
        PluginWrapper.onActionResult(adapter, code, msg);
    }
}
