/* Stand-in for the Firebase Cloud Messaging SDK (com.google.firebase.messaging): there is no server; the registration token is made once (from a random UUID) and kept in SharedPreferences on the device, and getToken answers it. Recorded in the log under "FirebaseMessaging". */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static FirebaseMessaging sInstance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public synchronized Task<String> getToken() {
        SharedPreferences prefs = applicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
            Log.i(TAG, "new token " + token);
        }
        Log.i(TAG, "getToken " + token);
        return Tasks.forResult(token);
    }

    /** The SDK gets the application from its own init provider; the stand-in asks the process for it. */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
