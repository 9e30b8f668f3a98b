// Stand-in for the Google Mobile Ads SDK's native MediaView (the SDK is not served here): shows a placeholder box that says "Ad".
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdPlaceholder;

/** The media area of a NativeAdView; it fills with the placeholder when the view gets its ad. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void showAd(NativeAd ad) {
        removeAllViews();
        if (ad != null) {
            addView(AdPlaceholder.create(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
