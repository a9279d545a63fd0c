/*
 * Loads each adapter class named in PLUGIN_CLASSES by reflection and sorts the instances into
 * per-kind storage that the getters read. loadAllPlugins must run after PluginWrapper.init,
 * because every adapter is built with PluginWrapper.getActivity(), which is null before init.
 * addPlugin tests each interface on its own, so an adapter that implements several kinds is stored
 * in every matching place. Ads, analytics and user adapters go into tables keyed by plugin name,
 * and each other kind keeps only the last adapter assigned to it.
 */
package com.belsalix.xsdk;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

/**
 * Builds the plugins and keeps them by kind. Ads, analytics and user plugins are kept by plugin
 * name; push, service, remote config, crash, pay and share have one slot each.
 */
public class AgentManger {
    private static final String LOG_TAG = "AgentManger";
    private static AgentManger mInstance = null;

    /**
     * The adapter classes, each built through its public (Context) constructor. A class that is
     * not in the app is skipped.
     */
    private static final String[] PLUGIN_CLASSES = {
            "com.belsalix.xsdk.admob.AdsAdapter",
            "com.belsalix.xsdk.firebase.AnalyticsAdapter",
            "com.belsalix.xsdk.thinkingdata.AppsFlyerAnalyticsAdapter",
            "com.belsalix.xsdk.thinkingdata.ThinkingDataAnalyticsAdapter",
            "com.belsalix.xsdk.thinkingdata.AdjustAnalyticsAdapter",
            "com.belsalix.xsdk.googleplay.UserAdapter",
            "com.belsalix.xsdk.facebook.UserAdapter",
            "com.belsalix.xsdk.googleplay.IAPAdapter",
            "com.belsalix.xsdk.facebook.ShareAdapter",
            "com.belsalix.xsdk.firebase.PushAdapter",
            "com.belsalix.xsdk.aihelp.ServiceAdapter",
            "com.belsalix.xsdk.firebase.RemoteConfigAdapter",
            "com.belsalix.xsdk.firebase.CrashAdapter"
    };

    private Hashtable<String, InterfaceAds> mAdsPlugins = new Hashtable<String, InterfaceAds>();
    private Hashtable<String, InterfaceAnalytics> mAnalyticsPlugins = new Hashtable<String, InterfaceAnalytics>();
    private Hashtable<String, InterfaceUser> mUserPlugins = new Hashtable<String, InterfaceUser>();
    private InterfacePush mPushPlugin = null;
    private InterfaceService mServicePlugin = null;
    private InterfaceRemoteConfig mRemoteConfigPlugin = null;
    private InterfaceCrash mCrashPlugin = null;
    private InterfaceIAP mIAPPlugin = null;
    private InterfaceShare mSharePlugin = null;

    /**
     * Creates the single instance on the first call and returns that same object afterwards, so
     * the tables filled by loadAllPlugins are the ones PluginHelper and ToolPlugin later read.
     */
    public static AgentManger getInstance() {
        if (mInstance == null) {
            mInstance = new AgentManger();
        }
        return mInstance;
    }

    /**
     * Builds every adapter with the activity given to PluginWrapper.init and sorts it by the
     * interfaces it implements.
     */
    public void loadAllPlugins() {
        // Classes are tried in array order, and that order matters for single-slot kinds: a later
        // class that implements the same kind overwrites the adapter stored by an earlier one.
        for (String className : PLUGIN_CLASSES) {
            Class<?> pluginClass;
            try {
                pluginClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                Log.d(LOG_TAG, "plugin not found: " + className);
                continue;
            }
            try {
                // A failing constructor or an exception from addPlugin is logged and the loop
                // moves on to the next class. addPlugin stores kinds one at a time, so a failure
                // partway through leaves the earlier kinds already registered.
                Object plugin = pluginClass.getConstructor(Context.class).newInstance(PluginWrapper.getActivity());
                addPlugin(plugin);
            } catch (Exception e) {
                Log.e(LOG_TAG, "plugin load failed: " + className, e);
            }
        }
    }

    private void addPlugin(Object plugin) {
        if (plugin instanceof InterfaceAds) {
            InterfaceAds ads = (InterfaceAds) plugin;
            // A second ads adapter that reports the same name replaces the first. Hashtable.put
            // also throws on a null name, and loadAllPlugins catches and logs that.
            mAdsPlugins.put(ads.getPluginName(), ads);
        }
        if (plugin instanceof InterfaceAnalytics) {
            InterfaceAnalytics analytics = (InterfaceAnalytics) plugin;
            String name = analytics.getPluginName();
            // Adjust is kept under the lowercase key "adjust" whatever its spelling.
            if ("adjust".equalsIgnoreCase(name)) {
                name = "adjust";
            }
            mAnalyticsPlugins.put(name, analytics);
        }
        if (plugin instanceof InterfaceUser) {
            InterfaceUser user = (InterfaceUser) plugin;
            mUserPlugins.put(user.getPluginName(), user);
        }
        // Single-slot kinds follow, where each assignment overwrites any adapter stored by an
        // earlier class.
        if (plugin instanceof InterfacePush) {
            mPushPlugin = (InterfacePush) plugin;
        }
        if (plugin instanceof InterfaceService) {
            mServicePlugin = (InterfaceService) plugin;
        }
        if (plugin instanceof InterfaceRemoteConfig) {
            mRemoteConfigPlugin = (InterfaceRemoteConfig) plugin;
        }
        if (plugin instanceof InterfaceCrash) {
            mCrashPlugin = (InterfaceCrash) plugin;
        }
        if (plugin instanceof InterfaceIAP) {
            mIAPPlugin = (InterfaceIAP) plugin;
        }
        if (plugin instanceof InterfaceShare) {
            mSharePlugin = (InterfaceShare) plugin;
        }
    }

    /**
     * The getters return the live tables rather than copies, so a caller's changes affect every
     * later lookup.
     */
    public Hashtable<String, InterfaceAds> getAdsPlugins() {
        return mAdsPlugins;
    }

    public Hashtable<String, InterfaceAnalytics> getAnalyticsPlugins() {
        return mAnalyticsPlugins;
    }

    /**
     * Returns null when no analytics adapter was stored under name. Adjust has to be looked up as
     * lowercase "adjust".
     */
    public InterfaceAnalytics getAnalyticsPlugin(String name) {
        return mAnalyticsPlugins.get(name);
    }

    public Hashtable<String, InterfaceUser> getUserPlugins() {
        return mUserPlugins;
    }

    public InterfacePush getPushPlugin() {
        return mPushPlugin;
    }

    public InterfaceService getServicePlugin() {
        return mServicePlugin;
    }

    public InterfaceRemoteConfig getRemoteConfigPlugin() {
        return mRemoteConfigPlugin;
    }

    public InterfaceCrash getCrashPlugin() {
        return mCrashPlugin;
    }
}
