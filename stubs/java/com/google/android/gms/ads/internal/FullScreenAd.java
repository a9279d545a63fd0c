/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads): the load and show work shared by the
 * full-screen formats (interstitial, rewarded, app open). A load succeeds for a non-empty ad unit
 * id; a show reports shown, impression, a paid event without revenue, the reward (rewarded only)
 * and dismissal, each delivered on the main looper as the real SDK does.
 */
package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    public static final String TAG = "AdMob";
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private final String format;
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown = false;

    protected FullScreenAd(String format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Returns why an ad unit id cannot be served, or null when it can. */
    public static LoadAdError checkAdUnitId(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError(1, "Invalid request: missing ad unit ID.", ERROR_DOMAIN);
        }
        return null;
    }

    protected static <AdT> void load(final String format, final String adUnitId,
            final AdLoadCallback<AdT> callback, final AdT ad) {
        Log.d(TAG, format + " load adUnitId=" + adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                // Loads here fail only for a missing ad unit id; real loads can also fail for no
                // fill or network errors.
                LoadAdError error = checkAdUnitId(adUnitId);
                if (error != null) {
                    Log.d(TAG, format + " onAdFailedToLoad " + error);
                    callback.onAdFailedToLoad(error);
                } else {
                    Log.d(TAG, format + " onAdLoaded adUnitId=" + adUnitId);
                    callback.onAdLoaded(ad);
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /**
     * All the show callbacks go through one main-looper Handler queue, so they always run in the
     * order they are posted: shown, impression, paid event, reward, dismissed. In the AdMob SDK,
     * dismissal waits for the user to close the ad; here it follows at once.
     */
    protected void showAd(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        Log.d(TAG, format + " show adUnitId=" + adUnitId + " activity=" + activity);
        if (shown) {
            post(new Runnable() {
                @Override
                public void run() {
                    AdError error = new AdError(1, "The ad has already been shown.", ERROR_DOMAIN);
                    Log.d(TAG, format + " onAdFailedToShowFullScreenContent " + error);
                    if (fullScreenContentCallback != null) {
                        fullScreenContentCallback.onAdFailedToShowFullScreenContent(error);
                    }
                }
            });
            return;
        }
        // The flag is set before any callback runs, so a second show call fails even when the
        // first show's callbacks are still queued.
        shown = true;
        post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, format + " onAdShowedFullScreenContent");
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdShowedFullScreenContent();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, format + " onAdImpression");
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdImpression();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                firePaidEvent(format, onPaidEventListener);
            }
        });
        if (rewardListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The amount 1 and type "reward" are fixed here. In AdMob they come from the
                    // reward settings of the ad unit.
                    RewardItem reward = new RewardItem() {
                        @Override
                        public int getAmount() {
                            return 1;
                        }

                        @Override
                        public String getType() {
                            return "reward";
                        }
                    };
                    Log.d(TAG, format + " onUserEarnedReward amount=1 type=reward");
                    rewardListener.onUserEarnedReward(reward);
                }
            });
        }
        post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, format + " onAdDismissedFullScreenContent");
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdDismissedFullScreenContent();
                }
            }
        });
    }

    /** Reports an impression's paid event: no revenue is earned here (0 micros, precision UNKNOWN). */
    public static void firePaidEvent(String format, OnPaidEventListener listener) {
        AdValue value = new AdValue(0, "USD", 0L);
        Log.d(TAG, format + " onPaidEvent valueMicros=0 currency=USD precision=0");
        if (listener != null) {
            listener.onPaidEvent(value);
        }
    }
}
