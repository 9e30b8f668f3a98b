/*
 * Wraps the item__create_item layout, a LinearLayout root holding two ImageViews and two
 * TextViews, in a holder with public typed fields. inflate creates the views and delegates to
 * bind. bind resolves the four ids in turn and constructs the holder only if none is missing;
 * otherwise it throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrania.skinnyyoga.R;

public final class CreateItemBinding implements androidx.viewbinding.ViewBinding {
    private final LinearLayout rootView;
    public final ImageView plusIcon;
    public final TextView runningTimeTv;
    public final ImageView thumbnail;
    public final TextView titleTv;

    private CreateItemBinding(LinearLayout rootView, ImageView plusIcon,
            TextView runningTimeTv, ImageView thumbnail, TextView titleTv) {
        this.rootView = rootView;
        this.plusIcon = plusIcon;
        this.runningTimeTv = runningTimeTv;
        this.thumbnail = thumbnail;
        this.titleTv = titleTv;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static CreateItemBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the root is detached and its layout params are not
        // generated from any parent.
        return inflate(inflater, null, false);
    }

    public static CreateItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false, so inflate returns the layout root rather than the parent, which
        // is the view bind expects.
        View root = inflater.inflate(R.layout.item__create_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CreateItemBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // For example, with plusIcon and runningTimeTv present but thumbnail absent, the block is
        // left with id = R.id.thumbnail and title_tv is never looked up.
        missingId: {
            id = R.id.plusIcon;
            ImageView plusIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (plusIcon == null) {
                break missingId;
            }

            id = R.id.runningTimeTv;
            TextView runningTimeTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (runningTimeTv == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            ImageView thumbnail = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            id = R.id.title_tv;
            TextView titleTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleTv == null) {
                break missingId;
            }

            // The root is cast to LinearLayout without a check, so any other root type raises a
            // ClassCastException.
            return new CreateItemBinding((LinearLayout) rootView, plusIcon, runningTimeTv, thumbnail,
                    titleTv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
