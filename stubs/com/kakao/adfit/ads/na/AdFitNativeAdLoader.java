// Stand-in for the Kakao AdFit SDK's AdFitNativeAdLoader (the SDK is not served here): delivers a placeholder native ad.
package com.kakao.adfit.ads.na;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Loads native ads for one client id; each load hands a placeholder ad's binder over on the main thread. */
public final class AdFitNativeAdLoader {
    public interface AdLoadListener {
        void onAdLoaded(AdFitNativeAdBinder binder);

        void onAdLoadError(int errorCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String clientId;

    private AdFitNativeAdLoader(String clientId) {
        this.clientId = clientId;
    }

    public static AdFitNativeAdLoader create(Context context, String clientId) {
        return new AdFitNativeAdLoader(clientId);
    }

    /** Returns false, and loads nothing, without a client id. */
    public boolean loadAd(AdFitNativeAdRequest request, AdLoadListener listener) {
        if (clientId == null || clientId.isEmpty()) {
            return false;
        }
        // Every load with a client id succeeds here, so onAdLoadError is never called, while AdFit
        // reports failed loads through it.
        mainHandler.post(() -> listener.onAdLoaded(new AdFitNativeAdBinder()));
        return true;
    }
}
