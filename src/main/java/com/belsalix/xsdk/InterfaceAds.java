/*
 * AgentManger stores each ads adapter in its ads table under getPluginName, so a repeated name
 * replaces the earlier adapter.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

/**
 * Ads plugin. Ad types: 1 splash, 2 banner, 3 interstitial, 7 reward video.
 */
public interface InterfaceAds {
    void setId(String id);

    String getId();

    void configDeveloperInfo(Hashtable<String, String> devInfo);

    /**
     * The two-argument form passes extra ad details, and the one-argument form takes only the ad
     * type.
     */
    void showAds(int adsType, Hashtable<String, String> adsInfo);

    void showAds(int adsType);

    void hideAds();

    void hideAds(String key);

    void destroyAds();

    void preloadAds(int adsType, Hashtable<String, String> adsInfo);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();

    String getPluginName();

    boolean isSupportFunction(String functionName);
}
