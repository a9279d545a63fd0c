/* Stand-in for the Firebase Crashlytics SDK (com.google.firebase.crashlytics): nothing is sent; the user id and custom keys are kept in memory and each call, and each recorded exception with them, is written to the log under "FirebaseCrashlytics". */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics sInstance;

    private final Map<String, String> mCustomKeys = new TreeMap<String, String>();
    private String mUserId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public synchronized void setUserId(String identifier) {
        mUserId = identifier;
        Log.i(TAG, "setUserId " + identifier);
    }

    public synchronized void setCustomKey(String key, String value) {
        mCustomKeys.put(key, value);
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }

    /** A non-fatal report: the exception is logged with the user id and custom keys it would carry. */
    public synchronized void recordException(Throwable throwable) {
        Log.e(TAG, "recordException userId=" + mUserId + " customKeys=" + mCustomKeys, throwable);
    }
}
