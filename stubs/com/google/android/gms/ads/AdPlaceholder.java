// Stand-in helper for the Google Mobile Ads SDK (not served): builds the placeholder ad, a solid blue box that says "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

/** Builds the plain placeholder that every stand-in ad view shows in place of a served ad. */
public final class AdPlaceholder {
    private AdPlaceholder() {}

    public static TextView create(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(0xFF1A73E8);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
