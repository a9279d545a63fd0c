package com.belsalix.xsdk.admob.splash;

import android.app.Activity;
import android.content.Intent;

import java.util.Hashtable;

/**
 * Keeps the settings of the last splash request and opens Admob_SplashActivity, which reads them
 * back in onCreate.
 */
public class SplashWrapper {
    private static SplashWrapper mInstance = null;

    private SplashAdapter mAdmobInstance;
    private String strSplashId = "";
    private boolean isDebug = false;
    private String ad_instance_id = "";

    public static SplashWrapper getInstance() {
        if (null == mInstance) {
            mInstance = new SplashWrapper();
        }
        return mInstance;
    }

    public void initSplashSDK(Activity activity, SplashAdapter inst, Hashtable<String, String> info, boolean isDebug) {
        this.mAdmobInstance = inst;
        this.isDebug = isDebug;

        strSplashId = info.get("splashId");
        if (isDebug) {
            // In debug mode the configured splashId is replaced by the test app open unit.
            strSplashId = "ca-app-pub-3940256099942544/9257395921";
        }

        // Same instance id rule as the other ad wrappers: adInstanceId as given, else the last 17
        // characters of the unit id without '/' plus the current millis.
        if (info.containsKey("adInstanceId")) {
            ad_instance_id = info.get("adInstanceId");
        } else {
            ad_instance_id = strSplashId.substring(strSplashId.length() - 17).replace("/", "");
            ad_instance_id += System.currentTimeMillis();
        }

        Intent intent = new Intent(activity, Admob_SplashActivity.class);
        activity.startActivity(intent);
    }

    public String getStrSplashId() {
        return strSplashId;
    }

    public SplashAdapter getAdmobInstance() {
        return mAdmobInstance;
    }

    public boolean getDebugMode() {
        return isDebug;
    }

    public String getAdInstanceId() {
        return ad_instance_id;
    }
}
