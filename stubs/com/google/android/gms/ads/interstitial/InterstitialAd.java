// Stand-in for the Google Mobile Ads SDK's InterstitialAd (the SDK is not served here): show() reports shown, then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** A full-screen ad. Showing it reports onAdShowedFullScreenContent, then onAdDismissedFullScreenContent. */
public class InterstitialAd {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {}

    /** Hands a placeholder ad to the callback on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        mainHandler.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "The ad unit ID must be set."));
            } else {
                callback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setImmersiveMode(boolean immersiveModeEnabled) {}

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /**
     * Nothing is displayed, and the same ad can be shown again and again, each time reporting
     * shown and then dismissed; an SDK interstitial shows only once.
     */
    public void show(Activity activity) {
        mainHandler.post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
            }
        });
        mainHandler.post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
