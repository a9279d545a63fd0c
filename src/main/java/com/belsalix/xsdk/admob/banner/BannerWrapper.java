/*
 * Builds, places and loads one AdMob banner for the host activity and reports its events back to
 * the adapter. initBanner checks the request, picks a position and size, and builds or reuses the
 * view tree: a container, a rotatable holder with the AdView, and a close button. Only a newly
 * built tree is attached to the activity and passed to loadBanner. loadBanner wires the paid-event
 * and ad listeners, which report result codes through the static adapter reference and send
 * revenue data to analytics. CloseBanner only hides the container, so a later initBanner call
 * shows the same banner again without reloading it.
 */
package com.belsalix.xsdk.admob.banner;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.belsalix.xsdk.PluginHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Keeps one banner view tree per process. Later initBanner calls with the same activity reuse the
 * views built by the first successful call.
 */
public class BannerWrapper {

    private static final long COUNTER_TIME = 5L;

    /** Log tag */
    private static final String LOG_TAG = "admob.BannerWrapper";

    /**
     * Root view added to the activity's content; it holds bannerParentView and the close button.
     */
    RelativeLayout adContainerView;
    /**
     * Holder of the AdView; it is rotated for side positions.
     */
    RelativeLayout bannerParentView;
    AdView mBannerAdView;
    Button btn_closed;
    private long secondsRemaining;
    boolean mInited = false;
    boolean debugMode = false;

    String strBannerId = "";
    private boolean isDebugMode = false;

    int bannerposition = 0;

    String ad_instance_id = "";

    private boolean isReShow = false;

    /**
     * The single instance is created on the first call and shared by every adapter.
     */
    public static BannerWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new BannerWrapper();
        }
        return mInstance;
    }

    String AD_UNIT_ID = "";
    /** Singleton */
    private static BannerWrapper mInstance = null;

    /**
     * The adapter from the latest initBanner call; every listener and CloseBanner reports through
     * it, not through the adapter that started the load.
     */
    private static BannerAdapter mAdmobInstance;
    /**
     * The activity the views are attached to; it is compared on each initBanner call to detect a
     * recreated activity.
     */
    private Activity mActivity = null;

    /**
     * The first call for an activity builds the views, attaches them to it and loads an ad. Later
     * calls only re-place and re-show the existing banner.
     */
    public void initBanner(Activity activity, final BannerAdapter adapter, Hashtable info,
                           Boolean isDebug) {

        logD("initBanner");

        // Without a bannerId, code 12 is reported and no view or field is changed.
        if (info.get("bannerId") == null) {
            adapter.onAdsResult(12, "bannerId is null");
            return;
        }

        strBannerId = info.get("bannerId") + "";

        // In debug mode the given id is replaced by this fixed unit id, and that id is also used
        // for the instance id and for revenue events.
        if(isDebug) {
            strBannerId = "ca-app-pub-3940256099942544/6300978111";
        }

        if(info.containsKey("adInstanceId")) {
            ad_instance_id = info.get("adInstanceId") + "";
        }else {
            // Needs a bannerId of at least 17 characters, otherwise substring throws
            // StringIndexOutOfBoundsException. For example, a tail of "12345678/90123456" loses
            // its slash and gets the current millis appended.
            ad_instance_id = strBannerId.substring(strBannerId.length() - 17);
            ad_instance_id = deleteString(ad_instance_id, '/');
            ad_instance_id = ad_instance_id +  System.currentTimeMillis();
        }

        // Used only as a top margin for position 1; a non-numeric value throws
        // NumberFormatException.
        int notchheight = 0;
        if (info.get("notchheight") != null) {
            notchheight = Integer.parseInt(info.get("notchheight") + "");
        }
        // Reset on every call so that an absent key means position 0; out-of-range values also
        // fall back, e.g. 5 becomes 0.
        this.bannerposition = 0;

        if (info.get("bannerposition") != null) {
            this.bannerposition = Integer.parseInt(info.get("bannerposition") + "");
            if (this.bannerposition < 0 || this.bannerposition > 3) {
                this.bannerposition = 0;
            }
        }

        // Views built for an earlier activity (one since recreated) leave it and are built again
        // for this one.
        if (adContainerView != null && mActivity != activity) {
            if (adContainerView.getParent() != null) {
                ((ViewGroup) adContainerView.getParent()).removeView(adContainerView);
            }
            adContainerView = null;
            bannerParentView = null;
            mBannerAdView = null;
        }

        int bannerWidth = 0;
        int bannerHeight = 0;

        // An existing AdView keeps its own size in dp, so bannerWidth and bannerHeight from info
        // only matter when a new AdView is built.
        if (mBannerAdView != null && mBannerAdView.getAdSize() != null) {
            AdSize size = mBannerAdView.getAdSize();
            bannerHeight = size.getHeight();
            bannerWidth = size.getWidth();
        }
        if (mBannerAdView == null && info.containsKey("bannerWidth")) {
            bannerWidth = Integer.parseInt(info.get("bannerWidth") + "");
        }
        if (mBannerAdView == null && info.containsKey("bannerHeight")) {
            bannerHeight = Integer.parseInt(info.get("bannerHeight") + "");
        }

        // Stored before building because getAdSize reads mActivity and the listeners read
        // mAdmobInstance.
        this.mActivity = activity;
        mAdmobInstance = adapter;
        this.isDebugMode = isDebug;

        // Reuse path: a banner hidden by CloseBanner is made visible and code 13 is reported.
        // isReShow then skips attaching and loading again.
        if (adContainerView != null) {
            if(adContainerView.getVisibility() == View.INVISIBLE) {
                adContainerView.setVisibility(View.VISIBLE);
                adapter.onAdsResult(13, "");
            }
            isReShow = true;
        } else {
            mBannerAdView = new AdView(mActivity);
            mBannerAdView.setAdUnitId(strBannerId);
            // With neither size given, an adaptive full-width size is used; otherwise the given
            // values are used as they are, e.g. 320 and 50 give AdSize(320, 50), and 320 with no
            // height gives AdSize(320, 0).
            if (bannerWidth == 0 && bannerHeight == 0) {
                mBannerAdView.setAdSize(getAdSize());
            } else {
                AdSize adSize = new AdSize(bannerWidth, bannerHeight);
                mBannerAdView.setAdSize(adSize);
            }
            isReShow = false;
        }


        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams button_param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Position 1 is the top edge below the notch margin and 0 is the bottom edge. Positions 2
        // and 3 sit at the left or right edge, centered vertically, with a margin of minus the
        // banner width that works together with the -90 rotation set below.
        if (bannerposition == 1) {

            adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adParams.topMargin = notchheight;

            button_param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            button_param.addRule(RelativeLayout.ALIGN_RIGHT, R.id.banner_view);
            button_param.topMargin = notchheight;
        } else if (bannerposition == 0) {
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            button_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            button_param.addRule(RelativeLayout.ALIGN_RIGHT, R.id.banner_view);
        } else if (bannerposition == 2) {
            adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            adParams.addRule(RelativeLayout.CENTER_VERTICAL);
            adParams.leftMargin = -bannerWidth;

            button_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            button_param.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.banner_view);
        } else if (bannerposition == 3) {
            adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adParams.addRule(RelativeLayout.CENTER_VERTICAL);
            adParams.rightMargin = -bannerWidth;

            button_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            button_param.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.banner_view);

        }

        // The layout is inflated on every call, but only the views taken from the first inflation
        // for this activity are kept.
        View adView = View.inflate(mActivity, R.layout.admob__banner, null);

        if (bannerParentView == null) {
            bannerParentView = adView.findViewById(R.id.banner_view);
        }

        // First build for this activity: the close button stays invisible until an ad loads.
        // Clearing the container's inflated parent detaches it, because a view that still has a
        // parent cannot be added to the activity.
        if (adContainerView == null) {
            adContainerView = adView.findViewById(R.id.adContain);

            btn_closed = adView.findViewById(R.id.btn_banner_closed);
            btn_closed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CloseBanner();
                }
            });
            btn_closed.setVisibility(View.INVISIBLE);
            ((ViewGroup) adContainerView.getParent()).removeAllViews();
        }
        // The container and the holder are cleared so that their children can be added again with
        // this call's layout params; adding a view that still has a parent throws
        // IllegalStateException.
        adContainerView.removeAllViews();


        if (bannerposition == 2 || bannerposition == 3) {
            bannerParentView.setRotation(-90);
        } else if (bannerposition == 0 || bannerposition == 1) {
            bannerParentView.setRotation(0);
        }

        bannerParentView.removeAllViews();
        bannerParentView.addView(mBannerAdView);

        adContainerView.addView(bannerParentView, adParams);
        adContainerView.addView(btn_closed, button_param);

        // Only a newly built tree is attached, at full width and wrapped height, and loaded;
        // reused trees keep the ad they already have.
        if(!isReShow) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            activity.addContentView(adContainerView, layoutParams);
            loadBanner();
        }

    }

    /**
     * Removes every occurrence of the character, e.g. "a/b/c" with '/' gives "abc".
     */
    private String deleteString(String str, char s) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) != s) {
                sb.append(str.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Toasts only when the flag is true, and on mActivity.
     */
    public void showMsg(String msg, boolean isDebugMode) {
        if (isDebugMode)
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    public void ShowBanner() {

    }

    /**
     * Needs mBannerAdView to be set, so it runs only after initBanner has built the AdView.
     */
    public void loadBanner() {

        logD("loadBanner");

        // The test device list is applied through MobileAds and so holds for every later request
        // in the process.
        if (isDebugMode) {
            List<String> testDeviceIds = Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB");
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        mBannerAdView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {

                Log.d("date",System.currentTimeMillis()+"");

                // The list index is the precision type code, e.g. 2 maps to "PUBLISHER_PROVIDED";
                // codes beyond the list are stored as the raw int.
                List<String> arrayList = new ArrayList<>();
                arrayList.add("UNKNOWN");
                arrayList.add("ESTIMATED");
                arrayList.add("PUBLISHER_PROVIDED");
                arrayList.add("PRECISE");

                Hashtable<String, Object> data = new Hashtable<>();
                data.put("channel", "Admob");
                // The value is in micros of the currency, e.g. 1500 means 0.0015 units.
                data.put("value", adValue.getValueMicros());
                data.put("currencyCode", adValue.getCurrencyCode());
                data.put("adInstanceId", ad_instance_id);
                if(adValue.getPrecisionType() < arrayList.size()) {
                    data.put("precisionType", arrayList.get(adValue.getPrecisionType()));
                }else {
                    data.put("precisionType", adValue.getPrecisionType());
                }

                data.put("adType", "banner");
                data.put("adId", strBannerId);
                Log.d("admob_banner", "onPaid" + data);

                // Revenue is handed to the Analytics plugin through PluginHelper and not to the
                // adapter.
                PluginHelper.shareProperties("Analytics", "sendAdRevenue", data);

            }
        });

        mBannerAdView.setAdListener(new AdListener() {

            @Override
            public void onAdImpression() {
                logD("记录广告印象");
            }

            @Override
            public void onAdLoaded() {
                logD("bannerAd onLoaded");
                mAdmobInstance.onAdsResult(13, "bannerAd onLoaded");
                showMsg("banner加载成功", isDebugMode);

                // The close button stays hidden until the first successful load, and the two
                // codes, 13 and then 10, are reported in that order.
                btn_closed.setVisibility(View.VISIBLE);

                mAdmobInstance.onAdsResult(10, "bannerAd Show");
                showMsg("banner展示", isDebugMode);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                logD("bannerAd onAdFailedToLoad " + adError.getMessage());
                mAdmobInstance.onAdsResult(15,
                        "bannerAd onAdFailedToLoad" + adError.getMessage());
                showMsg("banner加载失败" + adError, isDebugMode);
            }

            @Override
            public void onAdOpened() {
                logD("bannerAd onAdOpened");

            }

            @Override
            public void onAdClicked() {

                logD("onAdClicked");
                mAdmobInstance.onAdsResult(11,
                        "bannerAd onAdClicked");
                showMsg("banner被点击", isDebugMode);

            }

            @Override
            public void onAdClosed() {
                logD("onAdClosed");
                mAdmobInstance.onAdsResult(14,
                        "bannerAd onAdClosed");
                showMsg("banner关闭", isDebugMode);

            }
        });

        mBannerAdView.loadAd(adRequest);

    }

    /**
     * 自适应宽度
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }

    public void CloseBanner() {
        // Only a visible container is hidden, so repeated calls report code 14 once until the
        // banner is shown again. The views stay attached so that initBanner can show them again.
        if (adContainerView != null && adContainerView.getVisibility() == View.VISIBLE) {
            adContainerView.setVisibility(View.INVISIBLE);
            mAdmobInstance.onAdsResult(14, "bannerAd Closed");
        }
    }

    /**
     * Log error
     * @param message message
     * @param exception exception
     */
    protected void logE(String message, Exception exception) {
        // Picks the PluginHelper overload that matches whether an exception was given.
        if (exception == null) {
            PluginHelper.logE(LOG_TAG, message);
        } else {
            PluginHelper.logE(LOG_TAG, message, exception);
        }
    }

    protected void logD(String message) {
        // Exceptions from PluginHelper.logD are passed to logE instead of to the caller.
        try {
            PluginHelper.logD(LOG_TAG, message);
        } catch (Exception e) {
            logE("logD error", e);
        }
    }
}
