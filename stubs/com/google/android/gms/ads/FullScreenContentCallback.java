// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (the SDK is not served here).
package com.google.android.gms.ads;

/** Hears a full-screen ad appear and go away. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {}

    public void onAdDismissedFullScreenContent() {}
}
