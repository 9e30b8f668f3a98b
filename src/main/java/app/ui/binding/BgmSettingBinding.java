/*
 * Binds the bgm setting layout to typed fields. inflate builds the view tree, and bind looks up
 * the body, dim background and toolbar by id. If any of these views is absent, bind fails fast
 * with that id's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.syrania.skinnyyoga.R;

public final class BgmSettingBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout body;

    @NonNull
    public final View dimBg;

    @NonNull
    public final Toolbar toolbar;

    private BgmSettingBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout body,
            @NonNull View dimBg, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.body = body;
        this.dimBg = dimBg;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BgmSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BgmSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false, so the parent only supplies layout params and the
        // returned view stays the layout root; adding happens below, and only when asked.
        View root = inflater.inflate(R.layout.activity_bgm_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BgmSettingBinding bind(@NonNull View rootView) {
        int id;
        // Labeled block: each lookup stores its id first, so a break leaves id naming the first
        // view not found.
        missingId: {
            id = R.id.body;
            FrameLayout body = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (body == null) {
                break missingId;
            }

            id = R.id.dim_bg;
            View dimBg = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (dimBg == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The cast requires the layout root to be a LinearLayout.
            return new BgmSettingBinding((LinearLayout) rootView, body, dimBg, toolbar);
        }
        // Reached only by a break; turns the id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
