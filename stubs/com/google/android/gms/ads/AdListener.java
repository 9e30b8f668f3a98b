// Stand-in for the Google Mobile Ads SDK's AdListener (the SDK is not served here).
package com.google.android.gms.ads;

/** Hears whether an ad view or loader got its ad. */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
