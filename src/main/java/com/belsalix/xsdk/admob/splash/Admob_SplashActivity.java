/*
 * Shows an AdMob app open ad as a splash screen and closes the activity once the ad ends or cannot
 * be loaded or shown. onCreate takes the ad unit id, the adapter that receives result codes and
 * the debug flag from the SplashWrapper singleton, then calls showAdIfAvailable; with no fresh ad
 * held, that call loads one and the load callback shows it. The fields appOpenAd, loadTime,
 * isShowingAd and isLoadingAd are shared by the show path and the load callbacks, and they keep
 * shows and loads from overlapping. Ad events are reported to the adapter as numeric codes through
 * onAdsResult, paid events go to analytics through PluginHelper, and toasts appear only in debug
 * mode.
 */
package com.belsalix.xsdk.admob.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.belsalix.xsdk.PluginHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class Admob_SplashActivity extends AppCompatActivity {

    // 日志输出标志
    private static final String LOG_TAG = "admob.SplashActivity";
    /**
     * Wall-clock milliseconds when the current ad finished loading, or 0 before any load;
     * isAdAvailable uses it to treat ads older than four hours as unavailable.
     */
    private long loadTime = 0;
    String ad_instance_id = "";
    /**
     * Set to this activity in onCreate, before any load starts; showMsg uses it as the toast
     * context, and onAdLoaded shows the ad on it.
     */
    Activity activity;
    private boolean isDebug ;

    String AD_UNIT_ID = "";
    /**
     * The app open ad instance.
     */
    AppOpenAd appOpenAd;
    /**
     * Adapter that receives every result code this activity reports, taken from SplashWrapper in
     * onCreate.
     */
    SplashAdapter mAdmobInstance;
    /**
     * boolean flags for app open ad status
     */
    boolean isShowingAd = false;
    /**
     * True while an AppOpenAd.load request is running; both load callbacks clear it so that a
     * later loadAd can start a new request.
     */
    boolean isLoadingAd = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activity = this;
        // These values must be read before showAdIfAvailable runs, because loadAd reads AD_UNIT_ID
        // and the callbacks use mAdmobInstance and isDebug.
        AD_UNIT_ID = SplashWrapper.getInstance().getStrSplashId();
        mAdmobInstance = SplashWrapper.getInstance().getAdmobInstance();
        isDebug = SplashWrapper.getInstance().getDebugMode();
        // On first create appOpenAd is null, so the ad is loaded and shown from onAdLoaded. This
        // listener (result 56, then finish()) runs once that show ends or the load fails.
        showAdIfAvailable(this,
                new OnShowAdCompleteListener() {
                    @Override
                    public void onShowAdComplete() {
                        mAdmobInstance.onAdsResult(56,
                                "SplashAd onShowAdComplete");
                        startMainActivity();
                    }
                });
    }

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    /**
     * Passes a listener that does nothing, so a show started through this overload does not report
     * a result or close the splash when it ends.
     */
    private void showAdIfAvailable(@NonNull final Activity activity) {
        showAdIfAvailable(activity, new OnShowAdCompleteListener() {
            @Override
            public void onShowAdComplete() {
            }
        });
    }
    private void showAdIfAvailable(
            @NonNull final Activity activity,
            @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            Log.d(LOG_TAG, "The app open ad is already showing.");
            return;
        }

        // If the app open ad is not available yet, load it; it is shown here once loaded.
        if (!isAdAvailable()) {
            Log.d(LOG_TAG, "The app open ad is not ready yet.");
            // If a load is already running, loadAd returns at once and this listener is not
            // attached to that load.
            loadAd(activity, onShowAdCompleteListener);
            return;
        }

        Log.d(LOG_TAG, "Will show ad.");
        // 设置广告收益上报
        appOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue value) {
                Hashtable<String, Object> paramsAnalytics = new Hashtable<>();
                List<String> precisionTypes = new ArrayList<>();
                precisionTypes.add("UNKNOWN");//未知的类型。
                precisionTypes.add("ESTIMATED");//对收益进行精确的估算。
                precisionTypes.add("PUBLISHER_PROVIDED");//由广告商提供的收益数据。
                precisionTypes.add("PRECISE");//精准的收益数据。
                paramsAnalytics.put("channel","Admob");
                paramsAnalytics.put("value", value.getValueMicros());
                paramsAnalytics.put("currencyCode",  value.getCurrencyCode());
                paramsAnalytics.put("adInstanceId",  SplashWrapper.getInstance().getAdInstanceId());
                // Uses the precision code as an index into the four names, so code 1 is stored as
                // "ESTIMATED", and a code of 4 or more is stored as the raw integer; value is the
                // revenue in micros, so 1500 means 0.0015 currency units.
                if(value.getPrecisionType()<precisionTypes.size()){
                    paramsAnalytics.put("precisionType", precisionTypes.get(value.getPrecisionType()));
                }else{
                    paramsAnalytics.put("precisionType", value.getPrecisionType());
                }
                paramsAnalytics.put("adType",  "splash");
                paramsAnalytics.put("adId",  SplashWrapper.getInstance().getStrSplashId());
                Log.e("admob_splash",""+paramsAnalytics);
                // Sends the revenue table to the analytics plugin under the "sendAdRevenue"
                // function.
                PluginHelper.shareProperties("Analytics", "sendAdRevenue", paramsAnalytics);
            }
        });
        // Registered before show() is called, so events from this show reach these handlers.
        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null;
                        isShowingAd = false;
                        Log.d(LOG_TAG, "onAdDismissedFullScreenContent.");
                        mAdmobInstance.onAdsResult(57,
                                "SplashAd dismissed");
                        showMsg("开屏广告关闭",isDebug);
                        // Runs after appOpenAd and isShowingAd are reset; the listener from
                        // onCreate reports code 56 and finishes the activity. The reload that
                        // follows passes a null listener, so the new ad is kept rather than shown.
                        onShowAdCompleteListener.onShowAdComplete();
                        loadAd(activity, null);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null;
                        isShowingAd = false;
                        String errorMessage = "onAdFailedToShowFullScreenContent: "
                                + adError.getMessage();
                        Log.d(LOG_TAG, errorMessage);
                        mAdmobInstance.onAdsResult(53,
                                "SplashAd failed to show " + adError.getMessage());
                        showMsg("开屏广告展示失败"+adError.getMessage(),isDebug);
                        // The listener also runs when the show fails, so the splash screen still
                        // closes instead of waiting.
                        onShowAdCompleteListener.onShowAdComplete();
                        loadAd(activity, null);
                    }
                    @Override
                    public void onAdClicked() {
                        mAdmobInstance.onAdsResult(51,
                                "SplashAd clicked");
                        showMsg("开屏广告被点击",isDebug);
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d(LOG_TAG, "onAdShowedFullScreenContent.");
                        mAdmobInstance.onAdsResult(50,
                                "SplashAd showing");
                        showMsg("开屏广告展示",isDebug);
                    }
                });
        // Set before show() so that a call made while the ad is on screen returns at the
        // isShowingAd check.
        isShowingAd = true;
        appOpenAd.show(activity);
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Age of the held ad in milliseconds; with loadTime at 0 it is the whole epoch time, which
        // is far above any hour limit.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        // For 4 hours the limit is 14,400,000 ms; an ad exactly that old fails the strict
        // less-than test.
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }
    private boolean isAdAvailable() {
        // An ad counts only when it is held and loaded less than four hours ago, so a stale ad is
        // loaded again instead of shown.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }
    /**
     * A non-null waitingListener is a show waiting for this load: the ad is shown with it once
     * loaded, and it runs at once if the load fails.
     */
    private void loadAd(Context context, @Nullable final OnShowAdCompleteListener waitingListener) {
        // In both early-return cases the waitingListener is not used.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        // Requests a portrait app open ad; the result arrives later through one of the two
        // callbacks below.
        AppOpenAd.load(
                context, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        appOpenAd = ad;
                        isLoadingAd = false;
                        // Records the load time that isAdAvailable checks for freshness.
                        loadTime = (new Date()).getTime();
                        Log.d(LOG_TAG, "onAdLoaded.");
                        showMsg("开屏广告加载成功",isDebug);
                        // Only a load started by showAdIfAvailable carries a listener; reloads
                        // after a dismissal or a failed show pass null and only store the ad.
                        if (waitingListener != null) {
                            // Shows on the activity field, not on the context passed to loadAd.
                            showAdIfAvailable(activity, waitingListener);
                            mAdmobInstance.onAdsResult(58,
                                    "SplashAd showing");
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        String errorMessage = "onAdFailedToLoad: " + loadAdError.getMessage();
                        Log.d(LOG_TAG, errorMessage);
                        isLoadingAd = false;
                        mAdmobInstance.onAdsResult(59,
                                "SplashAdFailedToLoad " +loadAdError.getMessage());
                        showMsg("开屏广告加载失败"+loadAdError.getMessage(),isDebug);
                        // Without this call, a failed first load would leave the splash open; the
                        // listener from onCreate reports code 56 and finishes.
                        if (waitingListener != null) {
                            waitingListener.onShowAdComplete();
                        }
                    }
                });
    }


    /**
     * Reads the "MainAcName" asset in a single read sized by available() and decodes it with the
     * default charset; returns an empty string on IOException.
     */
    private String readMainActivityName() {
        String strLine = "";
        try {
            InputStream in = getAssets().open("MainAcName");
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();
            strLine = new String(buffer);
            Log.d("aa", strLine);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strLine;
    }
    /**
     * 关闭开屏页
     */
    public void startMainActivity() {
        // Only closes this activity; no other activity is started here.
        finish();

    }


    /**
     * toast弹窗展示信息
     * @param msg
     * @param isDebug
     */

    public void showMsg(String msg,boolean isDebug) {
        // Toasts appear only when the debug flag is true; otherwise the message is dropped.
        if(isDebug){
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
