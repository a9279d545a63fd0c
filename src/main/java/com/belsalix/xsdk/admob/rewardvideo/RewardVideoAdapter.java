/*
 * Bridges the plugin framework's ad interface to the rewarded-video singleton. preloadAds checks
 * for a "rewardVideoId" parameter, then hands the activity, this adapter and the params to
 * RewardVideoWrapper, and showAds asks the same singleton to show. Results come back through
 * onAdsResult, which forwards each code and message to AdsWrapper. setDebugMode has to be called
 * before preloadAds, because the debug flag is copied into the wrapper only when a load starts.
 */
package com.belsalix.xsdk.admob.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.belsalix.xsdk.AdsWrapper;
import com.belsalix.xsdk.InterfaceAds;
import com.belsalix.xsdk.PluginWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class RewardVideoAdapter implements InterfaceAds {
    Activity mActivity;
    RewardVideoAdapter mInstance;
    boolean isDebug = false;
    String strInstanceId = "0";

    public RewardVideoAdapter(Context context) {
        // The context must be an Activity; any other Context throws ClassCastException here.
        mActivity = (Activity) context;
        mInstance = this;
        Hashtable<String, String> developerInfo = PluginWrapper.getDeveloperInfo();
        configDeveloperInfo(developerInfo);
    }

    public void onAdsResult(int code, String message) {
        // The wrapper also reports through this method, so its load, show and reward events reach
        // AdsWrapper tagged with this adapter.
        AdsWrapper.onAdsResult(this, code, message);
    }

    @Override
    public void preloadAds(int adsType, Hashtable<String, String> params) {
        // Only the key's presence is checked; without it, code 33 is reported and no load is
        // started.
        if (!params.containsKey("rewardVideoId")) {
            onAdsResult(33, "rewardId is null");
            return;
        }
        RewardVideoWrapper.getInstance().initRewardSDK(mActivity, mInstance, params, this.isDebug);
    }

    @Override
    public void showAds(int adsType, Hashtable<String, String> params) {
        // The type and params are ignored, and the singleton shows whatever ad it holds.
        RewardVideoWrapper.getInstance().showReward();
    }

    @Override
    public void showAds(int adsType) {
    }

    @Override
    public void setId(String id) {
        strInstanceId = id;
    }

    @Override
    public String getId() {
        return strInstanceId;
    }

    @Override
    public void hideAds(String adId) {
    }

    @Override
    public void hideAds() {
    }

    @Override
    public void destroyAds() {
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

    @Override
    public String getPluginName() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
    }

    public void doPreloadAds(int adsType, Hashtable<String, Object> data) {
        Hashtable<String, String> params = new Hashtable<>();
        // Each value is turned into text with String.valueOf, so an Integer 5 becomes "5" before
        // the string-typed preloadAds sees it.
        for (String key : data.keySet()) {
            params.put(key, String.valueOf(data.get(key)));
        }
        preloadAds(adsType, params);
    }

    public void doShowAds(int adsType, Hashtable<String, Object> data) {
        Hashtable<String, String> params = new Hashtable<>();
        for (String key : data.keySet()) {
            params.put(key, String.valueOf(data.get(key)));
        }
        showAds(adsType, params);
    }

    public void doHideAds(int adsType, Hashtable<String, Object> data) {
        hideAds();
    }

    public void doDestroyAds(int adsType, Hashtable<String, Object> data) {
        destroyAds();
    }

    @Override
    public void setDebugMode(boolean debug) {
        this.isDebug = debug;
    }

    @Override
    public boolean isSupportFunction(String funName) {
        boolean bSupportFun = false;
        // getMethods lists public methods including inherited ones, so names like "showAds" or
        // "toString" both give true, and overloaded names need only one match.
        Method[] methods = RewardVideoAdapter.class.getMethods();
        for (Method method : methods) {
            if (method.getName().equals(funName)) {
                bSupportFun = true;
            }
        }
        return bSupportFun;
    }
}
