/* Stand-in for the AdMob SDK (com.google.android.gms.ads.rewarded): a rewarded ad; see internal.FullScreenAd for the behaviour. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.internal.FullScreenAd;

public class RewardedAd extends FullScreenAd {

    private RewardedAd(String adUnitId) {
        super("RewardedAd", adUnitId);
    }

    /**
     * context and adRequest go unused in this stub; the AdMob SDK loads the ad with them.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
            RewardedAdLoadCallback loadCallback) {
        load("RewardedAd", adUnitId, loadCallback, new RewardedAd(adUnitId));
    }

    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        showAd(activity, onUserEarnedRewardListener);
    }
}
