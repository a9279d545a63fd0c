/* Stand-in for Play Billing (com.android.billingclient.api): the listener for a consumption. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
