package com.belsalix.xsdk.thinkingdata;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/**
 * Holds the ThinkingData instance started by ThinkdataApplication. It stays null when
 * ThinkingData_APPID or ThinkingData_URL is missing.
 */
public class AnalyticsWrapper {
    private static AnalyticsWrapper mInstance = null;
    private ThinkingAnalyticsSDK mThinkingData = null;

    public static AnalyticsWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new AnalyticsWrapper();
        }
        return mInstance;
    }

    public void setThinkingData(ThinkingAnalyticsSDK thinkingData) {
        mThinkingData = thinkingData;
    }

    public ThinkingAnalyticsSDK getThinkingData() {
        return mThinkingData;
    }
}
