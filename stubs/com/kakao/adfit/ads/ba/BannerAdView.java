// Stand-in for the Kakao AdFit SDK's BannerAdView (the SDK is not served here): shows a placeholder banner that says "Ad".
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdPlaceholder;

/** A 50dp-high banner. loadAd shows the placeholder once a client id is set. */
public class BannerAdView extends FrameLayout {
    private String clientId;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void loadAd() {
        if (clientId == null || clientId.isEmpty()) {
            return;
        }
        removeAllViews();
        int height = Math.round(50 * getResources().getDisplayMetrics().density);
        addView(AdPlaceholder.create(getContext(), 0xFFFEE500, 0xFF191919), new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Both bodies are empty here, while AdFit's banner uses these calls to pause and resume its ad
     * refresh.
     */
    public void resume() {}

    public void pause() {}

    public void destroy() {
        removeAllViews();
    }
}
