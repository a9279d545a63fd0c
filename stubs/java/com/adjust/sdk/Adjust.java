/* Stand-in for the Adjust SDK (com.adjust.sdk, v4 API): nothing is sent; the start, each resume and pause, and each tracked event with its revenue are recorded in the log under "Adjust". */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        Log.i(TAG, "onCreate appToken=" + adjustConfig.appToken + " environment=" + adjustConfig.environment
                + " logLevel=" + adjustConfig.logLevel);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event.eventToken
                + (event.currency != null ? " revenue=" + event.revenue + " " + event.currency : ""));
    }
}
