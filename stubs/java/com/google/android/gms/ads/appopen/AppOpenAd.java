/* Stand-in for the AdMob SDK (com.google.android.gms.ads.appopen): an app open ad; see internal.FullScreenAd for the behaviour. */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.FullScreenAd;

public class AppOpenAd extends FullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private AppOpenAd(String adUnitId) {
        super("AppOpenAd", adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation,
            AppOpenAdLoadCallback loadCallback) {
        // The context, request and orientation take no part in the result; orientation is only
        // logged.
        Log.d(TAG, "AppOpenAd orientation=" + orientation);
        load("AppOpenAd", adUnitId, loadCallback, new AppOpenAd(adUnitId));
    }

    public void show(Activity activity) {
        showAd(activity, null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
