// Stand-in for the Google Mobile Ads SDK's NativeAdOptions (the SDK is not served here).
package com.google.android.gms.ads.nativead;

/** Native ad options; the placeholder ad takes none. */
public final class NativeAdOptions {
    private NativeAdOptions() {}

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
