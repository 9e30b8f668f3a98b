// Stand-in for the Kakao AdFit SDK's AdFitNativeAdLayout (the SDK is not served here).
package com.kakao.adfit.ads.na;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/** Names the views of a native ad layout, for AdFitNativeAdBinder.bind. */
public final class AdFitNativeAdLayout {
    final AdFitNativeAdView containerView;
    final TextView titleView;
    /**
     * The binder never reads the profile views here, while AdFit fills them with the advertiser's
     * icon and name.
     */
    final ImageView profileIconView;
    final TextView profileNameView;
    final AdFitMediaView mediaView;
    final Button callToActionButton;

    private AdFitNativeAdLayout(Builder builder) {
        containerView = builder.containerView;
        titleView = builder.titleView;
        profileIconView = builder.profileIconView;
        profileNameView = builder.profileNameView;
        mediaView = builder.mediaView;
        callToActionButton = builder.callToActionButton;
    }

    public static final class Builder {
        private final AdFitNativeAdView containerView;
        private TextView titleView;
        private ImageView profileIconView;
        private TextView profileNameView;
        private AdFitMediaView mediaView;
        private Button callToActionButton;

        public Builder(AdFitNativeAdView containerView) {
            this.containerView = containerView;
        }

        public Builder setTitleView(TextView view) {
            titleView = view;
            return this;
        }

        public Builder setProfileIconView(ImageView view) {
            profileIconView = view;
            return this;
        }

        public Builder setProfileNameView(TextView view) {
            profileNameView = view;
            return this;
        }

        public Builder setMediaView(AdFitMediaView view) {
            mediaView = view;
            return this;
        }

        public Builder setCallToActionButton(Button button) {
            callToActionButton = button;
            return this;
        }

        public AdFitNativeAdLayout build() {
            return new AdFitNativeAdLayout(this);
        }
    }
}
