/*
 * Callback methods for IAPService's product query, order list, pay and replace-order requests.
 * Failures carry a state code and message.
 */
package com.brirenex.kms.iap;

import java.util.List;

/**
 * Results of IAPService requests.
 */
public interface IAPActionCallback {
    void onGetSKUSuccessed(boolean state, String info);

    void onGetSubscriptioResult(boolean state, List info);

    void onPayFailed(int state, String msg);

    void onPaySuccessed();

    void onReplaceOrderFailed(int state, String msg);

    void onReplaceOrderSuccessed();
}
