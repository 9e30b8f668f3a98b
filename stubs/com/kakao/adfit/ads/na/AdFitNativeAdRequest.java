// Stand-in for the Kakao AdFit SDK's AdFitNativeAdRequest (the SDK is not served here).
package com.kakao.adfit.ads.na;

/** A native ad request. The placeholder ad has no info icon or video, so these settings are not kept. */
public final class AdFitNativeAdRequest {
    private AdFitNativeAdRequest() {}

    public static final class Builder {
        public Builder setAdInfoIconPosition(AdFitAdInfoIconPosition position) {
            return this;
        }

        public Builder setVideoAutoPlayPolicy(AdFitVideoAutoPlayPolicy policy) {
            return this;
        }

        public AdFitNativeAdRequest build() {
            return new AdFitNativeAdRequest();
        }
    }
}
