/*
 * Binds the item__bgm layout to a holder with typed references to a CheckBox, an ImageView and two
 * TextViews under a ConstraintLayout root. inflate builds the tree from the layout and hands its
 * root to bind. bind fetches each required view by id, throws on the first one absent and
 * otherwise returns the holder.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.R;

public final class BgmItemBinding implements androidx.viewbinding.ViewBinding {
    /**
     * Exposed only through getRoot, typed as ConstraintLayout.
     */
    private final ConstraintLayout rootView;
    public final CheckBox checkbox;
    public final ImageView downloadIcon;
    public final TextView musicianTv;
    public final TextView titleTv;

    private BgmItemBinding(ConstraintLayout rootView, CheckBox checkbox,
            ImageView downloadIcon, TextView musicianTv, TextView titleTv) {
        this.rootView = rootView;
        this.checkbox = checkbox;
        this.downloadIcon = downloadIcon;
        this.musicianTv = musicianTv;
        this.titleTv = titleTv;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static BgmItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BgmItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent only provides layout params here. Attaching happens just below when
        // requested, and it needs a non-null parent.
        View root = inflater.inflate(com.syrania.skinnyyoga.R.layout.item__bgm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BgmItemBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Views are checked in the order checkbox, download_icon, musician_tv, title_tv. When
        // several are absent, only the earliest in this order is reported.
        missingId: {
            id = R.id.checkbox;
            CheckBox checkbox = (CheckBox) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (checkbox == null) {
                break missingId;
            }

            id = com.syrania.skinnyyoga.R.id.download_icon;
            ImageView downloadIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (downloadIcon == null) {
                break missingId;
            }

            id = com.syrania.skinnyyoga.R.id.musician_tv;
            TextView musicianTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (musicianTv == null) {
                break missingId;
            }

            id = com.syrania.skinnyyoga.R.id.title_tv;
            TextView titleTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleTv == null) {
                break missingId;
            }

            // Reached only when all four lookups returned views, so none of the fields of a
            // returned binding is null.
            return new BgmItemBinding((ConstraintLayout) rootView, checkbox, downloadIcon, musicianTv,
                    titleTv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message ends with the full resource name that getResourceName returns for the
        // missing id.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
