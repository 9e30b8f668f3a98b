// Stand-in for the Kakao AdFit SDK's AdFitNativeAdView (the SDK is not served here).
package com.kakao.adfit.ads.na;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The container of a native ad's views (the layout's containerView). */
public class AdFitNativeAdView extends FrameLayout {
    public AdFitNativeAdView(Context context) {
        super(context);
    }

    public AdFitNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
