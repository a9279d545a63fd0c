/* Stand-in for the AdMob SDK (com.google.android.gms.ads): the listener for an ad's paid event. */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
