// Stand-in for the Google Mobile Ads SDK's NativeAdView (the SDK is not served here).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a native ad's asset views. The app fills the text views; setNativeAd puts the placeholder
 * into the media view.
 */
public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private MediaView mediaView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    /**
     * Only the media view changes; the SDK's setNativeAd also registers the asset views for clicks
     * and impressions.
     */
    public void setNativeAd(NativeAd ad) {
        if (mediaView != null) {
            mediaView.showAd(ad);
        }
    }

    public void destroy() {
        setNativeAd(null);
    }
}
