package com.belsalix.xsdk.admob;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.widget.Toast;

import java.util.Hashtable;

/**
 * Process-wide AdMob state shared by the ad adapters: the activity used for messages and the top
 * inset (notchheight, in px) that a top banner is moved down by.
 */
public class AdsWrapper {
    private static AdsWrapper mInstance = null;

    /**
     * Height of the display cutout at the top, 0 when there is none or it is not known yet.
     */
    public int notchheight = 0;

    private Activity mActivity;

    public static AdsWrapper getInstance() {
        if (null == mInstance) {
            mInstance = new AdsWrapper();
        }
        return mInstance;
    }

    public void initSDK(Activity activity, AdsAdapter adsAdapter, Hashtable<String, String> developerInfo) {
        mActivity = activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    notchheight = cutout.getSafeInsetTop();
                }
            }
        }
    }

    /**
     * Toasts appear only in debug mode.
     */
    public void showMsg(String msg, boolean isDebug) {
        if (isDebug) {
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
