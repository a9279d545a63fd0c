/* Stand-in for the AdMob SDK (com.google.android.gms.ads): the global entry point; records the request configuration in the log. */
package com.google.android.gms.ads;

import android.util.Log;

public class MobileAds {

    private MobileAds() {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        Log.d("AdMob", "setRequestConfiguration testDeviceIds=" + configuration.getTestDeviceIds());
    }
}
