// Stand-in for the Google Mobile Ads SDK's NativeAd (the SDK is not served here): a placeholder ad headed "Ad".
package com.google.android.gms.ads.nativead;

/** A native ad's assets. The placeholder has the headline "Ad" and no body or call to action. */
public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public void destroy() {}
}
