/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads): the banner view. loadAd reports
 * onAdLoaded, then onAdImpression and a paid event without revenue, or onAdFailedToLoad when the
 * ad unit id is empty; each is delivered on the main looper as the real SDK does.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.FullScreenAd;

public class AdView extends FrameLayout {
    private static final String TAG = "AdMob";

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /**
     * Unlike the AdMob SDK, which throws when loadAd runs before the ad size and ad unit id are
     * set, this stub never checks the size and only fails the load on an empty id.
     */
    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "AdView loadAd adUnitId=" + adUnitId + " adSize=" + adSize);
        FullScreenAd.post(new Runnable() {
            @Override
            public void run() {
                LoadAdError error = FullScreenAd.checkAdUnitId(adUnitId);
                if (error != null) {
                    Log.d(TAG, "AdView onAdFailedToLoad " + error);
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(error);
                    }
                    return;
                }
                Log.d(TAG, "AdView onAdLoaded adUnitId=" + adUnitId);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                FullScreenAd.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "AdView onAdImpression");
                        if (adListener != null) {
                            adListener.onAdImpression();
                        }
                        FullScreenAd.firePaidEvent("AdView", onPaidEventListener);
                    }
                });
            }
        });
    }
}
