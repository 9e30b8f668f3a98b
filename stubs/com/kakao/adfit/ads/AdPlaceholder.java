// Stand-in helper for the Kakao AdFit SDK (not served): builds the placeholder ad, a solid yellow box that says "Ad".
package com.kakao.adfit.ads;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

/** Builds the plain placeholder that the stand-in AdFit views show in place of a served ad. */
public final class AdPlaceholder {
    private AdPlaceholder() {}

    public static TextView create(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(0xFF191919);
        view.setBackgroundColor(0xFFFEE500);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
