/* Stand-in for the AppsFlyer SDK (com.appsflyer): nothing is sent; each call is recorded in the log under "AppsFlyer". There are no AppsFlyer servers to give attribution data, so after start the conversion listener gets onConversionDataFail. */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    static final String TAG = "AppsFlyer";
    private static AppsFlyerLib sInstance;

    private String mDevKey;
    private AppsFlyerConversionListener mConversionListener;
    private String mCustomerUserId;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    /**
     * The context goes unused here; only the key and listener are kept, and start reads the
     * listener as it stands at that call.
     */
    public synchronized AppsFlyerLib init(String key, AppsFlyerConversionListener conversionDataListener, Context context) {
        mDevKey = key;
        mConversionListener = conversionDataListener;
        Log.i(TAG, "init devKey=" + key);
        return this;
    }

    /**
     * Only recorded; unlike the SDK, this does not change how much is logged.
     */
    public void setDebugLog(boolean shouldEnable) {
        Log.i(TAG, "setDebugLog " + shouldEnable);
    }

    public synchronized void start(Context context) {
        Log.i(TAG, "start devKey=" + mDevKey + " customerUserId=" + mCustomerUserId);
        final AppsFlyerConversionListener listener = mConversionListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onConversionDataFail("no attribution data: AppsFlyer servers are not reachable");
                }
            });
        }
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues + " customerUserId=" + mCustomerUserId);
    }

    public synchronized void setCustomerUserId(String id) {
        mCustomerUserId = id;
        Log.i(TAG, "setCustomerUserId " + id);
    }
}
