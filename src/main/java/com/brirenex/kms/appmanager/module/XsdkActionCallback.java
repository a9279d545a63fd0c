/*
 * Implements the xsdk ActionCallback with an empty handler, so every action result is ignored.
 */
package com.brirenex.kms.appmanager.module;

import com.belsalix.xsdk.ActionCallback;

public class XsdkActionCallback implements ActionCallback {
    @Override
    public void onActionResult(Object obj, int code, String result) {

    }
}
