// Stand-in for the Google Mobile Ads SDK's RequestConfiguration (the SDK is not served here).
package com.google.android.gms.ads;

import java.util.List;

/** Global request settings. The placeholder ad is the same on every device, so test ids are not kept. */
public class RequestConfiguration {
    private RequestConfiguration() {}

    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
