/* Stand-in for the Firebase Analytics SDK (com.google.firebase.analytics): nothing is sent; each call is recorded in the log under "FirebaseAnalytics", and the user id, user properties and default event parameters are kept in memory and added to every logged event, as the SDK does. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private final Map<String, String> mUserProperties = new TreeMap<String, String>();
    private final Map<String, Object> mDefaultParameters = new TreeMap<String, Object>();
    private String mUserId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /** A null value removes the property. */
    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            mUserProperties.remove(name);
        } else {
            mUserProperties.put(name, value);
        }
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    /** Adds to the default parameters; a null value removes that one, a null bundle clears them all. */
    public synchronized void setDefaultEventParameters(Bundle parameters) {
        if (parameters == null) {
            mDefaultParameters.clear();
        } else {
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                if (value == null) {
                    mDefaultParameters.remove(key);
                } else {
                    mDefaultParameters.put(key, value);
                }
            }
        }
        Log.i(TAG, "setDefaultEventParameters " + mDefaultParameters);
    }

    public synchronized void setUserId(String id) {
        mUserId = id;
        Log.i(TAG, "setUserId " + id);
    }

    /** Event parameters win over default parameters of the same name. */
    public synchronized void logEvent(String name, Bundle params) {
        Map<String, Object> all = new TreeMap<String, Object>(mDefaultParameters);
        if (params != null) {
            for (String key : params.keySet()) {
                all.put(key, params.get(key));
            }
        }
        Log.i(TAG, "logEvent " + name + " " + all + " userId=" + mUserId + " userProperties=" + mUserProperties);
    }
}
