/*
 * Holds typed references to the checkbox and the title TextView of the item__delay_time layout
 * under its LinearLayout root. inflate creates the layout and passes its root to bind. bind
 * requires both views and throws a NullPointerException naming the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.R;

public final class DelayTimeItemBinding implements androidx.viewbinding.ViewBinding {
    private final LinearLayout rootView;
    public final CheckBox checkbox;
    public final TextView titleTv;

    private DelayTimeItemBinding(LinearLayout rootView, CheckBox checkbox,
            TextView titleTv) {
        this.rootView = rootView;
        this.checkbox = checkbox;
        this.titleTv = titleTv;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static DelayTimeItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DelayTimeItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the returned view is the layout root. It is added to parent
        // afterwards only if attachToParent is true.
        View root = inflater.inflate(com.syrania.skinnyyoga.R.layout.item__delay_time, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DelayTimeItemBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // If checkbox is absent, the title lookup is skipped and the checkbox id is reported, even
        // when title_tv is absent too.
        missingId: {
            id = R.id.checkbox;
            CheckBox checkbox = (CheckBox) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (checkbox == null) {
                break missingId;
            }

            id = com.syrania.skinnyyoga.R.id.title_tv;
            TextView titleTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleTv == null) {
                break missingId;
            }

            // Both lookups succeeded, so neither field of the result is null.
            return new DelayTimeItemBinding((LinearLayout) rootView, checkbox, titleTv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
