/*
 * Adapts the framework's InterfaceAds calls to the shared InterstitialWrapper. A preload passes
 * the ad settings and this adapter to InterstitialWrapper.initInterSDK. The wrapper later reports
 * load, show, click and dismiss results back through onAdsResult, which forwards them to
 * AdsWrapper. The do* methods accept Object-valued tables and turn each value into a string before
 * delegating. Showing only asks the wrapper to show or reload.
 */
package com.belsalix.xsdk.admob.interstitial;

import android.app.Activity;
import android.content.Context;

import com.belsalix.xsdk.AdsWrapper;
import com.belsalix.xsdk.InterfaceAds;
import com.belsalix.xsdk.PluginWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class InterstitialAdapter implements InterfaceAds {
    InterstitialAdapter mInstance;

    Activity mActivity;

    boolean isDebug = false;
    String strInstanceId = "0";

    public InterstitialAdapter(Context context) {
        // The context must be an Activity or the cast throws; it is kept for loading and showing
        // ads.
        mActivity = (Activity) context;
        mInstance = this;
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    /**
     * 配置开发者信息；此处为空实现。
     *
     * @param cpInfo
     *            开发者信息；
     */
    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
    }

    /**
     * 显示广告；此处为空实现。
     *
     * @param position
     *            广告位置；
     */
    @Override
    public void showAds(int position) {

    }

    /**
     * 显示插屏广告；
     *
     * @param position
     *            广告位置；
     * @param info
     *            广告相关的内容；
     */
    @Override
    public void showAds(int position, Hashtable<String, String> info) {
        // position and info are ignored. The wrapper shows a loaded ad or, if none is ready,
        // reports a failure and starts a new load.
        InterstitialWrapper.getInstance().showInterstitial();
    }

    @Override
    public void setId(String id) {
        strInstanceId = id;
    }

    @Override
    public String getId() {
        return strInstanceId;
    }

    /**
     * 隐藏广告；此处为空实现。
     *
     * @param position
     *            广告位置；
     */
    @Override
    public void hideAds(String position) {
    }

    /**
     * 隐藏广告；
     */
    @Override
    public void hideAds() {
    }

    /**
     * 销毁广告；
     */
    @Override
    public void destroyAds() {
    }

    /**
     * 预加载广告；
     *
     * @param position
     *            预加载的广告位置；
     */
    @Override
    public void preloadAds(int position, Hashtable<String, String> info) {
        String interId = info.get("interstitialId");
        // Without an id no load is started, and code 24 is reported, the same code the wrapper
        // uses when a load fails.
        if (interId == null) {
            onAdsResult(24, "interstitialId is null");
            return;
        }
        // isDebug is read here, so setDebugMode must be called before preloading to take effect.
        InterstitialWrapper.getInstance().initInterSDK(mActivity, mInstance, info, isDebug);
    }

    public void doPreloadAds(int position, Hashtable<String, Object> info) {
        Hashtable<String, String> evulateInfo = new Hashtable<String, String>();
        // Each value becomes its string form, e.g. an Integer 5 becomes "5". A Hashtable holds no
        // null values, so no entry is skipped.
        for (String key : info.keySet()) {
            evulateInfo.put(key, String.valueOf(info.get(key)));
        }
        preloadAds(position, evulateInfo);
    }

    public void doShowAds(int position, Hashtable<String, Object> info) {
        Hashtable<String, String> evulateInfo = new Hashtable<String, String>();
        for (String key : info.keySet()) {
            evulateInfo.put(key, String.valueOf(info.get(key)));
        }
        showAds(position, evulateInfo);
    }

    public void doHideAds(int position, Hashtable<String, Object> info) {
        hideAds();
    }

    public void doDestroyAds(int position, Hashtable<String, Object> info) {
        destroyAds();
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public String getPluginName() {
        return null;
    }

    /**
     * 设置是否为调试模式；调试模式下使用测试广告位并显示状态提示；
     *
     * @param bDebug
     *            是否为调试模式；
     */
    @Override
    public void setDebugMode(boolean bDebug) {
        isDebug = bDebug;
    }

    /**
     * 判断该广告插件是否支持某一扩展函数；
     *
     * @param functionName
     *            传入扩展函数的名称，返回是否支持；
     */
    @Override
    public boolean isSupportFunction(String functionName) {
        // Matches on name only, across all public methods including inherited ones, so "doShowAds"
        // and also "toString" return true regardless of parameters.
        Method[] ms = InterstitialAdapter.class.getMethods();
        for (Method m : ms) {
            if (m.getName().equals(functionName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 结果返回给 AdsWrapper.
     *
     * @param code
     *            状态码
     * @param msg
     *            返回的消息内容
     */
    public void onAdsResult(int code, String msg) {
        AdsWrapper.onAdsResult(this, code, msg);
    }
}
