/* Stand-in for the AppsFlyer ad-revenue connector (com.appsflyer.adrevenue): nothing is sent; each call is recorded in the log under "AppsFlyer". */
package com.appsflyer.adrevenue;

import android.app.Application;
import android.util.Log;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.Currency;
import java.util.Map;

public class AppsFlyerAdRevenue {
    private static final String TAG = "AppsFlyer";

    private final Application mApplication;

    private AppsFlyerAdRevenue(Builder builder) {
        this.mApplication = builder.application;
    }

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        Log.i(TAG, "AdRevenue initialize " + adRevenue.mApplication.getPackageName());
    }

    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork,
                                    Currency eventRevenueCurrency, Double eventRevenue,
                                    Map<String, String> nonMandatory) {
        Log.i(TAG, "logAdRevenue " + monetizationNetwork + " " + mediationNetwork + " "
                + eventRevenue + " " + eventRevenueCurrency + " " + nonMandatory);
    }

    public static class Builder {
        private final Application application;

        public Builder(Application application) {
            this.application = application;
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue(this);
        }
    }
}
