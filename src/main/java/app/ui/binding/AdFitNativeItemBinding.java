/*
 * Gives typed access to the views of the item__adfit_native layout. The static inflate methods
 * create the view tree and pass its root to bind. bind looks up six required child views by id
 * and, only when every one is found, wraps them with the FrameLayout root in an immutable holder
 * whose public fields and getRoot callers then read.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrania.skinnyyoga.R;
import com.kakao.adfit.ads.na.AdFitMediaView;
import com.kakao.adfit.ads.na.AdFitNativeAdView;

public final class AdFitNativeItemBinding implements androidx.viewbinding.ViewBinding {
    /**
     * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
     * FrameLayout.
     */
    private final FrameLayout rootView;
    public final Button callToActionButton;
    public final AdFitNativeAdView containerView;
    public final AdFitMediaView mediaView;
    public final ImageView profileIconView;
    public final TextView profileNameTextView;
    public final TextView titleTextView;

    private AdFitNativeItemBinding(FrameLayout rootView,
            Button callToActionButton, AdFitNativeAdView containerView,
            AdFitMediaView mediaView, ImageView profileIconView,
            TextView profileNameTextView, TextView titleTextView) {
        this.rootView = rootView;
        this.callToActionButton = callToActionButton;
        this.containerView = containerView;
        this.mediaView = mediaView;
        this.profileIconView = profileIconView;
        this.profileNameTextView = profileNameTextView;
        this.titleTextView = titleTextView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static AdFitNativeItemBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root gets no layout params from a parent and stays detached.
        return inflate(inflater, null, false);
    }

    public static AdFitNativeItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params because attachToRoot is false, so inflate returns
        // the layout root itself. With attachToParent true and a null parent, parent.addView
        // throws a NullPointerException.
        View root = inflater.inflate(R.layout.item__adfit_native, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a missing view throws only after the root was already
        // added to the parent.
        return bind(root);
    }

    public static AdFitNativeItemBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Lookups run in this fixed order and stop at the first null. If mediaView is missing, id
        // ends as R.id.mediaView and the later three ids are never checked.
        missingId: {
            id = R.id.callToActionButton;
            Button callToActionButton = (Button) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (callToActionButton == null) {
                break missingId;
            }

            id = R.id.containerView;
            AdFitNativeAdView containerView = (AdFitNativeAdView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (containerView == null) {
                break missingId;
            }

            id = R.id.mediaView;
            AdFitMediaView mediaView = (AdFitMediaView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (mediaView == null) {
                break missingId;
            }

            id = R.id.profileIconView;
            ImageView profileIconView = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (profileIconView == null) {
                break missingId;
            }

            id = R.id.profileNameTextView;
            TextView profileNameTextView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (profileNameTextView == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            TextView titleTextView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            // The root is cast without a check, so a root that is not a FrameLayout gives a
            // ClassCastException even after all six views were found.
            return new AdFitNativeItemBinding((FrameLayout) rootView, callToActionButton,
                    containerView, mediaView, profileIconView, profileNameTextView, titleTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Any absent view fails the whole bind, so a returned holder never has a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
