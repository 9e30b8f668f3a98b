// Stand-in for the Google Mobile Ads SDK's banner AdView (the SDK is not served here): shows a placeholder box that says "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/** A banner view. loadAd shows the placeholder at the ad size and reports onAdLoaded on the main thread. */
public class AdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        // The size can be replaced at any time here, while the SDK's AdView throws
        // IllegalStateException when it is set a second time.
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // A missing size or ad unit id is reported through onAdFailedToLoad here; the SDK's AdView
        // throws IllegalStateException with this message instead.
        if (adSize == null || adUnitId == null || adUnitId.isEmpty()) {
            mainHandler.post(() -> {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                            "The ad size and ad unit ID must be set before loadAd is called."));
                }
            });
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        removeAllViews();
        addView(AdPlaceholder.create(getContext()), new LayoutParams(Math.round(adSize.getWidth() * density),
                Math.round(adSize.getHeight() * density), Gravity.CENTER));
        mainHandler.post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void resume() {}

    public void pause() {}

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        removeAllViews();
        adListener = null;
    }
}
