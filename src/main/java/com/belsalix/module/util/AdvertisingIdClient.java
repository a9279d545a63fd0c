package com.belsalix.module.util;

import android.content.Context;

/**
 * The Google advertising id. This build has no Google Play services to ask, so there is none:
 * deviceinfo then treats it as empty and falls back to its other sources.
 */
public class AdvertisingIdClient {

    public static String getGoogleAdId(Context context) throws Exception {
        return null;
    }
}
