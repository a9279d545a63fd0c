/* Stand-in for the UTDID SDK (com.ta.utdid2): the device id is made once (24 characters of Base64 from random bytes, the form of a UTDID) and kept in SharedPreferences on the device. */
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;

public class UTDevice {
    private static final String PREFS = "com.ta.utdid2";
    private static final String KEY_UTDID = "utdid";

    private UTDevice() {
    }

    public static synchronized String getUtdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String utdid = prefs.getString(KEY_UTDID, null);
        if (utdid == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            utdid = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString(KEY_UTDID, utdid).apply();
            Log.i("UTDID", "new utdid " + utdid);
        }
        return utdid;
    }
}
