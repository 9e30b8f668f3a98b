// Stand-in for the Google Mobile Ads SDK's MobileAds entry point (the SDK is not served here).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Starts the ad stand-in: there is nothing to set up, so initialization completes at once. */
public final class MobileAds {
    private MobileAds() {}

    /** Returns at once; the listener hears completion later on the main thread. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    /**
     * The configuration is discarded; the SDK applies it to every later ad request.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {}
}
