/* Stand-in for the AdMob SDK (com.google.android.gms.ads): the ad request; it carries nothing the callers set. */
package com.google.android.gms.ads;

public class AdRequest {

    protected AdRequest(Builder builder) {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
