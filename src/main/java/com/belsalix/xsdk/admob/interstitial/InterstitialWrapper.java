/*
 * Loads and shows one Google Mobile Ads interstitial at a time for the adapter, through a lazily
 * created shared instance. initInterSDK stores the activity, adapter, ad unit id and an instance
 * id, then starts a load. The load callback keeps the ad, attaches a paid-event listener that
 * forwards revenue to the "Analytics" plugin, and attaches full-screen callbacks that report each
 * stage to the adapter by result code. showInterstitial shows the kept ad or, when there is none,
 * reports a failure and loads again, so initInterSDK must run before the first show.
 */
package com.belsalix.xsdk.admob.interstitial;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.belsalix.xsdk.PluginHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class InterstitialWrapper {
    private static final String LOG_TAG = "admob.InterstitialWrapper";
    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static InterstitialWrapper mInstance = null;
    private InterstitialAd mInterstitialAd;
    private String strInterId = "";
    private boolean isInterDebug = false;

    /**
     * Set true on a successful load and false on dismissal or load failure. Showing requires it
     * together with a non-null mInterstitialAd.
     */
    private boolean isInterLoaded = false;

    Activity mActivity;
    InterstitialAdapter mAdmobInstance;

    /**
     * 获取当前单例模式下的Wrapper实例；
     *
     * @return 返回当前的InterstitialWrapper的唯一实例；
     */
    public static InterstitialWrapper getInstance() {
        if (null == mInstance) {
            mInstance = new InterstitialWrapper();
        }
        return mInstance;
    }

    /**
     * Identifier attached to each revenue report.
     */
    String ad_instance_id = "";

    public void initInterSDK(Activity activity, InterstitialAdapter inst,
            Hashtable<String, String> info, Boolean isDebug) {
        isInterDebug = isDebug;
        mActivity = activity;
        mAdmobInstance = inst;

        // preloadAds checks this key before calling here, so it is non-null on that path.
        strInterId = info.get("interstitialId");

        // In debug mode the given id is replaced by a fixed one, and revenue reports then carry
        // that fixed id as adId.
        if (isDebug) {
            strInterId = "ca-app-pub-3940256099942544/1033173712";
        }

        if(info.containsKey("adInstanceId")){
            ad_instance_id = info.get("adInstanceId");
        }else {
            // 由广告位ID末尾部分加当前时间生成实例ID
            ad_instance_id = strInterId.substring(strInterId.length() - 17);
            // The substring above requires an id of at least 17 characters or it throws. Example:
            // "abcdefghij/0123456789" gives "efghij/0123456789", then "efghij0123456789" once
            // slashes are removed, then that text followed by the current time in milliseconds.
            ad_instance_id = deleteString(ad_instance_id, '/');
            ad_instance_id += System.currentTimeMillis();
        }

        initInterstitial();
    }

    /**
     * 功能：过滤指定字符后的字符串
     * @param str 等待过滤的字符串
     * @param s   等待过滤的字符
     * @return 去掉指定字符后的字符串
     */
    private String deleteString(String str, char s){
        //创建用于承载非s字符的StringBuilder对象
        StringBuilder builder = new StringBuilder("");
        //遍历字符串，只要不是指定字符,就追加到StringBuilder对象中
        for (int i = 0; i < str.length();i++){
            // Drops every occurrence of the character, not just the first.
            if (str.charAt(i) != s) {
                builder.append(str.charAt(i));
            }
        }
        //直接返回字符串
        return builder.toString();
    }




    public void showMsg(String msg, boolean isShow){
        // Toasts appear only when the caller passes the debug flag, which every caller in this
        // class does.
        if(isShow) {
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void initInterstitial() {
        // Every call builds a fresh request and replaces the kept ad on success. The callbacks
        // read the fields when they fire, so a later initInterSDK changes which adapter receives
        // their results.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mActivity, strInterId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        isInterLoaded = true;
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;

                        // Attached on every successful load, so revenue events for that ad are
                        // forwarded.
                        mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue value) {

                                List<String> strings = new ArrayList<String>();
                                strings.add("UNKNOWN");
                                strings.add("ESTIMATED");
                                strings.add("PUBLISHER_PROVIDED");
                                strings.add("PRECISE");


                                Hashtable<String,Object> hashtable = new Hashtable<String,Object>();

                                hashtable.put("channel","Admob");

                                // Amount in micros, stored as the long AdValue returns.
                                hashtable.put("value",value.getValueMicros());

                                hashtable.put("currencyCode",value.getCurrencyCode());
                                hashtable.put("adInstanceId",ad_instance_id);
                                // The precision code indexes the list, e.g. 1 becomes "ESTIMATED".
                                // A code of 4 or more is stored as the raw int.
                                if(value.getPrecisionType() < strings.size()){
                                    hashtable.put("precisionType",strings.get(value.getPrecisionType()));
                                }else {
                                    hashtable.put("precisionType",value.getPrecisionType());
                                }

                                hashtable.put("adType","interstitial");

                                hashtable.put("adId",strInterId);

                                Log.e("admob_interstitial",hashtable+"");

                                PluginHelper.shareProperties("Analytics", "sendAdRevenue", hashtable);
                            }
                        });

                        showMsg("插屏广告加载成功", isInterDebug);

                        mAdmobInstance.onAdsResult(25, "InterstitialAds is loaded");

                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){

                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                mAdmobInstance.onAdsResult(21, "fullscreen content is clicked");
                                showMsg("插屏被点击", isInterDebug);
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Clearing both fields makes the next showInterstitial take the
                                // reload branch.
                                isInterLoaded = false;
                                // Set the ad reference to null so you don't show the ad a second time.
                                mInterstitialAd = null;
                                mAdmobInstance.onAdsResult(23, "fullscreen content is dismissed");

                                showMsg("插屏广告关闭", isInterDebug);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError error) {
                                // Called when ad fails to show.
                                mInterstitialAd = null;

                                // Code 22 is also what showInterstitial reports when no ad is
                                // ready.
                                mAdmobInstance.onAdsResult(22,
                                        "The InterstitialAds failed to show "+ error.getMessage());
                                showMsg("插屏播放失败" + error.getMessage(), isInterDebug);
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                logD("Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Set the ad reference to null so you don't show the ad a second time.
                                mInterstitialAd = null;

                                // Only the ad reference is cleared here. The next showInterstitial
                                // still finds no ad and reloads, even though isInterLoaded stays
                                // true until dismissal.
                                mAdmobInstance.onAdsResult(20, "fullscreen content is shown");

                                showMsg("插屏广告展示", isInterDebug);
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing both makes a later showInterstitial report code 22 and retry
                        // the load.
                        isInterLoaded = false;
                        mInterstitialAd = null;
                        mAdmobInstance.onAdsResult(24,
                                "onAdFailedToLoad" + loadAdError.getMessage());

                        showMsg("插屏广告加载失败" + loadAdError.getMessage(), isInterDebug);
                    }
                });
    }

    public void showInterstitial(){
        // Both checks are needed because mInterstitialAd is cleared once shown, while
        // isInterLoaded stays true until dismissal.
        if (isInterLoaded && mInterstitialAd != null) {
            mInterstitialAd.show(mActivity);
        } else {
            showMsg("插屏广告未加载", isInterDebug);
            mAdmobInstance.onAdsResult(22,
                    "InterstitialAds is not load yet");
            // Requires initInterSDK to have run, since it sets the activity, id and adapter used
            // by this reload and the report above.
            initInterstitial();
        }
    }

    /**
     * 打印Error级别的调试信息；
     *
     * @param message
     *            要打印的消息；
     * @param e
     *            异常对象；
     */
    protected void logE(final String message, final Exception e) {
        // A null exception logs the message alone.
        if (e == null) {
            PluginHelper.logE(LOG_TAG, message);
        } else {
            PluginHelper.logE(LOG_TAG, message, e);
        }
    }

    /**
     * 打印Debug级别的调试信息；
     *
     * @param message
     *            要打印的消息；
     */
    protected void logD(final String message) {
        // Exceptions from debug logging are caught and reported through logE instead.
        try {
            PluginHelper.logD(LOG_TAG, message);
        } catch (Exception e) {
            logE("logD error", e);
        }
    }
}
