/*
 * Stand-in for the Facebook SDK (com.facebook.internal): the CallbackManager made by its Factory.
 * No Facebook activity runs here, so a login or share result is kept under its request code and
 * delivered on the main looper, or earlier if the app forwards onActivityResult for that code.
 */
package com.facebook.internal;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final int SHARE_REQUEST_CODE = 0xface + 1;

    private final Map<Integer, Runnable> pendingResults = new HashMap<Integer, Runnable>();

    public void deliverResult(final int requestCode, Runnable result) {
        pendingResults.put(requestCode, result);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverPending(requestCode);
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Facebook", "CallbackManager onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        return deliverPending(requestCode);
    }

    private boolean deliverPending(int requestCode) {
        Runnable result = pendingResults.remove(requestCode);
        if (result == null) {
            return false;
        }
        result.run();
        return true;
    }
}
