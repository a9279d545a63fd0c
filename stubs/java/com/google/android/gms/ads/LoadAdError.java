/* Stand-in for the AdMob SDK (com.google.android.gms.ads): the error given to onAdFailedToLoad. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
