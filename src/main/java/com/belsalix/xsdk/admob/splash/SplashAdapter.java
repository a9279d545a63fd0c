/*
 * Adapts the splash ad plugin to the InterfaceAds contract; most interface methods are empty, and
 * the real work is in showAds. showAds requires a "splashId" key in cpInfo and passes this
 * adapter, its activity and the debug flag to SplashWrapper.initSplashSDK. Results come back
 * through onAdsResult, which forwards them to AdsWrapper with this adapter as the source. The do*
 * entry points convert Object-valued tables to String-valued ones before delegating, and
 * setDebugMode must be called before showAds for the flag to reach SplashWrapper.
 */
package com.belsalix.xsdk.admob.splash;

import android.app.Activity;
import android.content.Context;

import com.belsalix.xsdk.AdsWrapper;
import com.belsalix.xsdk.InterfaceAds;
import com.belsalix.xsdk.PluginWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Splash ad plugin adapter
 */
public class SplashAdapter implements InterfaceAds{
    /**
     * Always refers to this adapter, set in the constructor.
     */
    SplashAdapter mInstance;
    boolean isDebug = false;
    /**
     * Returned by getId until setId replaces it.
     */
    String strInstanceId = "undefine";
    Activity mActivity;

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
    }

    @Override
    public void destroyAds() {

    }

    @Override
    public String getPluginName() {
        return null;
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
    public void hideAds() {

    }

    @Override
    public void hideAds(String key) {

    }

    @Override
    public void preloadAds(int adsType, Hashtable<String, String> cpInfo) {

    }

    @Override
    public void showAds(int adsType) {

    }

    /**
     * Constructor, initialize java side
     * @param context
     */
    public SplashAdapter(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        mInstance = this;
        // configDeveloperInfo has an empty body here, so this call has no effect.
        this.configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }
    /**
     * 广告状态结果回调接口
     * @param ret type code
     * @param msg callback message
     */
    public void onAdsResult(int ret, String msg) {
        AdsWrapper.onAdsResult(this, ret, msg);
    }

    /**
     * 执行广告展示接口
     */
    @Override
    public void showAds(int adsType, Hashtable<String, String> cpInfo) {

        // Only the key's presence is checked; an empty value still passes.
        if (!cpInfo.containsKey("splashId")) {
            this.onAdsResult(53, "SplashId is null");
            return;
        }

        // Passes the debug flag as it is at this moment; a later setDebugMode does not reach
        // SplashWrapper.
        SplashWrapper.getInstance().initSplashSDK(mActivity,mInstance, cpInfo,isDebug);
    }
    /**
     * ID modification interface in JAVA
     */
    @Override
    public void setId(String id) {
        strInstanceId = id;
    }
    /**
     * ID retrieval API in JAVA
     */
    @Override
    public String getId() {
        return strInstanceId;
    }
    /**
     * Java preloadAds callback
     */
    public void doPreloadAds(int adsType, Hashtable<String, Object> cpInfo) {
        Hashtable<String, String> strCpInfo = new Hashtable<String, String>();
        // Convert every value to a string
        for (String key : cpInfo.keySet()) {
            // Each value becomes its string form, for example the Integer 5 becomes "5".
            strCpInfo.put(key, String.valueOf(cpInfo.get(key)));
        }
        preloadAds(adsType, strCpInfo);
    }
    /**
     * Java showAds callback
     */
    public void doShowAds(int adsType, Hashtable<String, Object> cpInfo) {
        Hashtable<String, String> strCpInfo = new Hashtable<String, String>();
        // Convert every value to a string
        for (String key : cpInfo.keySet()) {
            strCpInfo.put(key, String.valueOf(cpInfo.get(key)));
        }
        showAds(adsType, strCpInfo);
    }

    /**
     * Java hideAds callback
     */
    public void doHideAds(int adsType, Hashtable<String, Object> cpInfo) {
        // The type and table are ignored.
        hideAds();
    }

    /**
     * Java destroyAds callback
     */
    public void doDestroyAds(int adsType, Hashtable<String, Object> cpInfo) {
        destroyAds();
    }
    /**
     * Set log output mode
     */
    @Override
    public void setDebugMode(boolean debug) {
        isDebug = debug;
    }
    /**
     * Checks whether a public method with the given name exists
     */
    @Override
    public boolean isSupportFunction(String func) {
        // getMethods also lists public methods inherited from Object, so a name such as "toString"
        // returns true. The match is by name only, so any overload of showAds counts.
        Method[] methods = SplashAdapter.class.getMethods();
        for (Method m : methods) {
            if (m.getName().equals(func)) {
                return true;
            }
        }
        return false;
    }

}
