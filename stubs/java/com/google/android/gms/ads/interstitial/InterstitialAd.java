/* Stand-in for the AdMob SDK (com.google.android.gms.ads.interstitial): an interstitial ad; see internal.FullScreenAd for the behaviour. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.FullScreenAd;

public class InterstitialAd extends FullScreenAd {

    private InterstitialAd(String adUnitId) {
        super("InterstitialAd", adUnitId);
    }

    /**
     * context and adRequest go unused in this stub; the AdMob SDK loads the ad with them.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
            InterstitialAdLoadCallback loadCallback) {
        load("InterstitialAd", adUnitId, loadCallback, new InterstitialAd(adUnitId));
    }

    public void show(Activity activity) {
        showAd(activity, null);
    }
}
