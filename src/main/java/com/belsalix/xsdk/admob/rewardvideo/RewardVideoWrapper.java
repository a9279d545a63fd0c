/*
 * Loads and shows one AdMob rewarded ad at a time for RewardVideoAdapter and reports each
 * lifecycle step back as an integer code. One shared instance holds the ad, the activity, the
 * adapter and two flags: isLoading while a load request is outstanding, and isLoaded while a
 * loaded ad has not yet started showing. initRewardSDK must run first to set the ad unit id and
 * instance id, and it then starts a load. showReward plays the held ad, or, if none is ready and
 * no load is pending, starts another load. Paid events are forwarded to the analytics plugin as ad
 * revenue.
 */
package com.belsalix.xsdk.admob.rewardvideo;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.belsalix.xsdk.PluginHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class RewardVideoWrapper {
    private static final String LOG_TAG = "admob.RewardVideoWrapper";
    private static RewardVideoWrapper mInstance;
    /**
     * Sent with every revenue report; set on each initRewardSDK call.
     */
    String ad_instance_id;
    boolean isLoaded;
    boolean isLoading;
    boolean isRewardDebug;
    Activity mActivity;
    RewardVideoAdapter mAdmobInstance;
    private RewardedAd mRewardedAd;
    String strInstanceId;
    private String strRewardId;

    public static RewardVideoWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new RewardVideoWrapper();
        }
        return mInstance;
    }

    public void initRewardSDK(Activity activity, RewardVideoAdapter mAdmobInstance, Hashtable<String, String> initParams, Boolean bDebug) {
        // The debug flag is kept on the singleton and decides whether showMsg displays toasts.
        this.isRewardDebug = bDebug;
        this.mActivity = activity;
        this.mAdmobInstance = mAdmobInstance;
        this.strRewardId = initParams.get("rewardVideoId");
        // In debug mode the given id is replaced by a fixed ad unit id, so rewardVideoId only has
        // to be present.
        if (bDebug) {
            this.strRewardId = "ca-app-pub-3940256099942544/5224354917";
        }
        // A caller-supplied adInstanceId is used as given; otherwise one is derived below.
        if (initParams.containsKey("adInstanceId")) {
            this.ad_instance_id = initParams.get("adInstanceId");
        } else {
            // Build an instance id from the tail of the ad unit id (without '/') plus the current time
            // The ad unit id must be at least 17 characters, and null throws NullPointerException.
            // Either exception is raised outside initReward's try, so it reaches the caller rather
            // than becoming code 37. Example: "ca-app-pub-1234567890123456/1234567890" gives
            // "123456/1234567890", then "1234561234567890" with the millis appended.
            this.ad_instance_id = this.strRewardId.substring(this.strRewardId.length() - 17);
            this.ad_instance_id = deleteString(this.ad_instance_id, '/');
            this.ad_instance_id += System.currentTimeMillis();
        }
        initReward();
    }

    /**
     * Returns str with every occurrence of c removed; for example, "12/3/4" with '/' gives "1234".
     */
    private String deleteString(String str, char c) {
        StringBuilder s = new StringBuilder("");
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) != c) {
                s.append(str.charAt(i));
            }
        }
        return s.toString();
    }

    /**
     * Every call site passes isRewardDebug, so these toasts appear only in debug mode.
     */
    public void showMsg(String msg, boolean isDebug) {
        if (isDebug) {
            Toast.makeText(this.mActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void initReward() {
        try {
            // When an ad is already held, no new request is sent. A ready ad is reported again as
            // code 36, while an ad that is showing (isLoaded cleared, not yet dismissed) produces
            // no callback at all.
            if (this.mRewardedAd != null) {
                if (this.isLoaded) {
                    this.mAdmobInstance.onAdsResult(36, "onAdLoaded ");
                }
            } else {
                this.isLoading = true;
                AdRequest adRequest = new AdRequest.Builder().build();
                // The callbacks run later, so initReward returns before the outcome is known; the
                // catch below covers only errors raised while building or sending the request.
                RewardedAd.load(this.mActivity, this.strRewardId, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing the ad and both flags lets the next showReward start a fresh
                        // load.
                        mRewardedAd = null;
                        isLoading = false;
                        isLoaded = false;
                        mAdmobInstance.onAdsResult(37, "onAdFailedToLoad " + loadAdError.getMessage());
                        Log.d("admob_reward", "onAdFailedToLoad " + loadAdError.getMessage());
                        showMsg("激励广告加载失败 " + loadAdError.getMessage(), isRewardDebug);
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        isLoaded = true;
                        isLoading = false;
                        Log.d("admob_reward", "onAdLoaded ");
                        showMsg("激励广告加载完成", isRewardDebug);
                        // The paid listener is attached to each newly loaded ad before code 36 is
                        // reported.
                        mRewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                Hashtable<String, Object> parameters = new Hashtable<>();
                                List<String> precision = new ArrayList<>();
                                // A position in this list is the precision type value, from 0 for
                                // "UNKNOWN" to 3 for "PRECISE".
                                precision.add("UNKNOWN");
                                precision.add("ESTIMATED");
                                precision.add("PUBLISHER_PROVIDED");
                                precision.add("PRECISE");
                                parameters.put("channel", "Admob");
                                parameters.put("value", adValue.getValueMicros());
                                parameters.put("currencyCode", adValue.getCurrencyCode());
                                parameters.put("adInstanceId", ad_instance_id);
                                // A type of 1 gives "ESTIMATED"; a type of 4 or more is stored as
                                // the raw number.
                                if (adValue.getPrecisionType() < precision.size()) {
                                    parameters.put("precisionType", precision.get(adValue.getPrecisionType()));
                                } else {
                                    parameters.put("precisionType", adValue.getPrecisionType());
                                }
                                parameters.put("adType", "rewardVideo");
                                parameters.put("adId", strRewardId);
                                Log.e("admob_rewardvideo", "" + parameters);
                                // Revenue goes to the analytics plugin through PluginHelper rather
                                // than back through the adapter.
                                PluginHelper.shareProperties("Analytics", "sendAdRevenue", parameters);
                            }
                        });
                        mAdmobInstance.onAdsResult(36, "onAdLoaded ");
                    }
                });
            }
        } catch (Exception e) {
            this.isLoading = false;
            this.mAdmobInstance.onAdsResult(37, e.getMessage());
        }
    }

    public void showReward() {
        try {
            // Not ready covers both cases: no ad is held, or an ad is already showing. Code 33 is
            // reported first, and a load starts only when none is pending.
            if (this.mRewardedAd == null || !this.isLoaded) {
                this.mAdmobInstance.onAdsResult(33, "The video advertisement has not been loaded");
                showMsg("激励广告还未加载完成", this.isRewardDebug);
                if (!this.isLoading) {
                    initReward();
                    return;
                }
                return;
            }
            // From here the codes reported are 31 for a click, 30 for shown, 33 for a show failure
            // and 32 for dismissed, with 35 for the reward below.
            this.mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    mAdmobInstance.onAdsResult(31, "The video advertisement is clicked");
                    showMsg("激励广告被点击", isRewardDebug);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing isLoaded at show time makes a repeat showReward during playback
                    // report 33 instead of showing the same ad again.
                    isLoaded = false;
                    Log.d("admob_reward", "onAdShowedFullScreenContent ");
                    mAdmobInstance.onAdsResult(30, "onAdShowedFullScreenContent");
                    showMsg("激励广告展示", isRewardDebug);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    mRewardedAd = null;
                    isLoaded = false;
                    Log.d("admob_reward", "onAdFailedToShowFullScreenContent" + adError.getMessage());
                    mAdmobInstance.onAdsResult(33, "onAdFailedToShowFullScreenContent" + adError.getMessage());
                    showMsg("激励广告播放失败" + adError.getMessage(), isRewardDebug);
                }

                @Override
                public void onAdImpression() {
                    Log.d("admob_reward", "Ad recorded an impression.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Only the ad reference is cleared here; isLoaded is already false, so the
                    // next showReward starts a new load.
                    mRewardedAd = null;
                    Log.d("admob_reward", "onAdDismissedFullScreenContent");
                    mAdmobInstance.onAdsResult(32, "onAdDismissedFullScreenContent");
                    showMsg("激励广告关闭", isRewardDebug);
                }
            });
            // The reward listener is separate from the content callback and reports code 35 when
            // the user earns the reward.
            this.mRewardedAd.show(this.mActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d("admob_reward", "The user earned the reward");
                    mAdmobInstance.onAdsResult(35, "The user earned the reward");
                    showMsg("激励广告获得奖励", isRewardDebug);
                }
            });
        } catch (Exception e) {
            // Errors thrown while setting up or starting the show are reported as code 33 with the
            // exception message.
            this.mAdmobInstance.onAdsResult(33, e.getMessage());
        }
    }

    /**
     * Both flags start true; initReward sets isLoading again before each request, and only the
     * load callbacks or the catch clear it.
     */
    public RewardVideoWrapper() {
        this.strRewardId = "";
        this.isLoading = true;
        this.isLoaded = true;
        this.isRewardDebug = false;
        this.strInstanceId = "0";
        this.ad_instance_id = "";
    }
}
