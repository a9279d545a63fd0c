package com.belsalix.xsdk.thinkingdata;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Properties sent with every ThinkingData event (e.g. channel_name).
 */
public class DefaultProperties {
    private static Hashtable<String, String> mProperties = new Hashtable<String, String>();

    /**
     * Adds the entries to the kept table and sets the whole table as ThinkingData super
     * properties, when ThinkingData was started.
     */
    public static void setDefaultProperties(Hashtable<String, String> properties) {
        mProperties.putAll(properties);
        ThinkingAnalyticsSDK thinkingData = AnalyticsWrapper.getInstance().getThinkingData();
        if (thinkingData != null) {
            thinkingData.setSuperProperties(new JSONObject(mProperties));
        }
    }
}
