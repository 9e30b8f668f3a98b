/*
 * Binds the layout activity_own, whose root is a FrameLayout, to typed fields for the exit icon,
 * title, body container, create button and toolbar. inflate builds the tree detached and hands it
 * to bind, which finds the five children by id. bind constructs the binding only when all of them
 * are present; otherwise it throws NullPointerException with the first missing id's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.syrania.skinnyyoga.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class OwnBinding implements androidx.viewbinding.ViewBinding {
    /**
     * Typed as FrameLayout, unlike the LinearLayout roots of the other bindings, so getRoot
     * returns a FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView appbarExit;

    @NonNull
    public final TextView appbarTitle;

    @NonNull
    public final FrameLayout body;

    @NonNull
    public final FloatingActionButton btnCreate;

    @NonNull
    public final Toolbar toolbar;

    private OwnBinding(@NonNull FrameLayout rootView, @NonNull ImageView appbarExit,
            @NonNull TextView appbarTitle, @NonNull FrameLayout body,
            @NonNull FloatingActionButton btnCreate, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.appbarExit = appbarExit;
        this.appbarTitle = appbarTitle;
        this.body = body;
        this.btnCreate = btnCreate;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OwnBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OwnBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false returns the layout root itself, which bind needs; the
        // parent still supplies layout params.
        View root = inflater.inflate(R.layout.activity_own, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OwnBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so a null result breaks out with id identifying that view.
        missingId: {
            id = R.id.appbar_exit;
            ImageView appbarExit = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (appbarExit == null) {
                break missingId;
            }

            id = R.id.appbar_title;
            TextView appbarTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (appbarTitle == null) {
                break missingId;
            }

            id = R.id.body;
            FrameLayout body = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (body == null) {
                break missingId;
            }

            id = R.id.btn_create;
            FloatingActionButton btnCreate = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (btnCreate == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Casting to FrameLayout throws ClassCastException if the inflated root is a different
            // type.
            return new OwnBinding((FrameLayout) rootView, appbarExit, appbarTitle, body, btnCreate,
                    toolbar);
        }
        // Reached only via a break; resolves the id to its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
