/* Stand-in for Play Billing (com.android.billingclient.api): the listener for an acknowledgement. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
