/* Stand-in for the AdMob SDK (com.google.android.gms.ads): the global request settings (test devices). */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Only test device ids are kept; the AdMob SDK's configuration also carries child-directed,
 * under-age and maximum content rating settings.
 */
public class RequestConfiguration {
    private final List<String> testDeviceIds;

    private RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public List<String> getTestDeviceIds() {
        return new ArrayList<String>(testDeviceIds);
    }

    public static class Builder {
        private final List<String> testDeviceIds = new ArrayList<String>();

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds.clear();
            if (testDeviceIds != null) {
                this.testDeviceIds.addAll(testDeviceIds);
            }
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
