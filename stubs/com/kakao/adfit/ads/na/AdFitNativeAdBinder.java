// Stand-in for the Kakao AdFit SDK's AdFitNativeAdBinder (the SDK is not served here): binds the placeholder ad.
package com.kakao.adfit.ads.na;

/**
 * A loaded native ad. bind puts the placeholder into a layout: the title and button say "Ad" and
 * the media view shows the placeholder box; unbind clears them.
 */
public final class AdFitNativeAdBinder {
    private AdFitNativeAdLayout boundLayout;

    AdFitNativeAdBinder() {}

    public void bind(AdFitNativeAdLayout layout) {
        unbind();
        boundLayout = layout;
        // Every layout gets the same text here and the profile views are left as they are, while
        // AdFit fills the views with the loaded ad's content.
        show(layout, "Ad", true);
    }

    public void unbind() {
        if (boundLayout != null) {
            show(boundLayout, null, false);
            boundLayout = null;
        }
    }

    private static void show(AdFitNativeAdLayout layout, String text, boolean bound) {
        if (layout.titleView != null) {
            layout.titleView.setText(text);
        }
        if (layout.callToActionButton != null) {
            layout.callToActionButton.setText(text);
        }
        if (layout.mediaView != null) {
            layout.mediaView.showAd(bound);
        }
    }
}
