// Stand-in helper for the Google Mobile Ads SDK and Kakao AdFit (not served): builds the placeholder ad, a solid box that says "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

/** Builds the plain placeholder that every stand-in ad view shows in place of a served ad: blue for AdMob, yellow for AdFit. */
public final class AdPlaceholder {
    private AdPlaceholder() {}

    public static TextView create(Context context) {
        return create(context, 0xFF1A73E8, 0xFFFFFFFF);
    }

    public static TextView create(Context context, int background, int text) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(text);
        view.setBackgroundColor(background);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
