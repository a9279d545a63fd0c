package com.belsalix.xsdk;

/**
 * Receives every plugin result passed through the result wrappers (AdsWrapper, IAPWrapper,
 * UserWrapper, ShareWrapper, ServiceWrapper, PushWrapper). obj is the adapter that reported it.
 */
public interface ActionCallback {
    void onActionResult(Object obj, int code, String result);
}
