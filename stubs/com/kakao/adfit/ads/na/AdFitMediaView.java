// Stand-in for the Kakao AdFit SDK's AdFitMediaView (the SDK is not served here): shows a placeholder box that says "Ad".
package com.kakao.adfit.ads.na;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdPlaceholder;

/** The media area of a native ad; it holds the placeholder while an ad is bound. */
public class AdFitMediaView extends FrameLayout {
    public AdFitMediaView(Context context) {
        super(context);
    }

    public AdFitMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void showAd(boolean bound) {
        removeAllViews();
        if (bound) {
            addView(AdPlaceholder.create(getContext(), 0xFFFEE500, 0xFF191919), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
