/*
 * Adapts the host SDK's InterfaceAds contract to one process-wide AdMob banner. Show and hide
 * calls go to BannerWrapper's singleton, and banner events come back through onAdsResult to
 * AdsWrapper. The do* entry points take Object-valued maps, turn each value into its String form
 * and call the matching String-map method. The debug flag set by setDebugMode is read only when
 * showAds runs, so it must be set before showAds to take effect.
 */
package com.belsalix.xsdk.admob.banner;

import android.app.Activity;
import android.content.Context;

import com.belsalix.xsdk.AdsWrapper;
import com.belsalix.xsdk.InterfaceAds;
import com.belsalix.xsdk.PluginWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class BannerAdapter implements InterfaceAds {

    Activity mActivity;
    BannerAdapter mInstance;
    String strInstanceId;
    int bannerpositon = 0;

    public BannerAdapter(Context ctx) {
        // The context must be an Activity; any other Context fails here with ClassCastException.
        mActivity = (Activity) ctx;
        mInstance = this;

        // 应用开发者配置
        Hashtable<String, String> info = PluginWrapper.getDeveloperInfo();
        configDeveloperInfo(info);
    }
    boolean isDebug = false;
    String strBannerId;

    @Override
    public void showAds(int adsType, Hashtable<String, String> info) {
        BannerWrapper.getInstance().initBanner(mActivity, this, info, isDebug);
    }

    @Override
    public void showAds(int posId) {

    }

    @Override
    public void setId(String instanceId) {
        this.strInstanceId = instanceId;
    }

    @Override
    public String getId() {
        return strInstanceId;
    }

    @Override
    public void destroyAds() {

    }

    @Override
    public void hideAds() {
        BannerWrapper.getInstance().CloseBanner();
    }

    public void doPreloadAds(int adsType, Hashtable<String, Object> info) {
        Hashtable<String, String> infos = new Hashtable<>();
        // Each value becomes its String.valueOf form, e.g. Integer 1 becomes "1"; a Hashtable
        // holds no null keys or values, so every entry is carried over.
        for (String key : info.keySet()) {
            infos.put(key, String.valueOf(info.get(key)));
        }
        preloadAds(adsType, infos);
    }

    @Override
    public void preloadAds(int adsType, Hashtable<String, String> info) {

    }

    public void doShowAds(int adsType, Hashtable<String, Object> info) {
        Hashtable<String, String> infos = new Hashtable<>();
        for (String key : info.keySet()) {
            infos.put(key, String.valueOf(info.get(key)));
        }
        showAds(adsType, infos);
    }

    @Override
    public void hideAds(String typeId) {

    }

    public void doHideAds(int adsType, Hashtable<String, Object> info) {
        hideAds();
    }

    public void doDestroyAds(int adsType, Hashtable<String, Object> info) {
        destroyAds();
    }

    @Override
    public void setDebugMode(boolean debug) {
        isDebug = debug;
    }

    @Override
    public boolean isSupportFunction(String functionName) {

        // getMethods lists every public method, including inherited ones such as toString, and
        // only names are compared, so any overload or Object method name also returns true.
        Method[] methods = BannerAdapter.class.getMethods();
        for (Method method : methods) {
            if (method.getName().equals(functionName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {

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
    public void onAdsResult(int nCode, final String msg) {
        // BannerWrapper calls this for each banner event, and the code and message are forwarded
        // with this adapter as the source.
        AdsWrapper.onAdsResult(this, nCode, msg);

    }

}
