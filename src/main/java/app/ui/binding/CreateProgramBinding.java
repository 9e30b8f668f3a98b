/*
 * Gives typed access to the program creation screen's views: the app bar exit icon, time and
 * title, the save button, the clips container, the guide panel, two recycler views and the
 * toolbar. inflate creates the view tree and hands it to bind, which resolves all nine children by
 * id. bind constructs the binding only when every one is found; a missing view stops the search at
 * that point and raises NullPointerException naming its resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.syrania.skinnyyoga.R;
import com.google.android.material.button.MaterialButton;

public final class CreateProgramBinding implements androidx.viewbinding.ViewBinding {
    /**
     * Root passed to bind, kept separately from the child fields and exposed through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView appbarExit;

    @NonNull
    public final AppCompatTextView appbarTime;

    @NonNull
    public final TextView appbarTitle;

    @NonNull
    public final MaterialButton btnSave;

    @NonNull
    public final LinearLayout clipsContainer;

    @NonNull
    public final LinearLayout createGuide;

    @NonNull
    public final RecyclerView makingRecyclerView;

    @NonNull
    public final RecyclerView playRecycler;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Private, so instances come only from bind, after every view has been found.
     */
    private CreateProgramBinding(@NonNull LinearLayout rootView, @NonNull ImageView appbarExit,
            @NonNull AppCompatTextView appbarTime, @NonNull TextView appbarTitle,
            @NonNull MaterialButton btnSave, @NonNull LinearLayout clipsContainer,
            @NonNull LinearLayout createGuide, @NonNull RecyclerView makingRecyclerView,
            @NonNull RecyclerView playRecycler, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.appbarExit = appbarExit;
        this.appbarTime = appbarTime;
        this.appbarTitle = appbarTitle;
        this.btnSave = btnSave;
        this.clipsContainer = clipsContainer;
        this.createGuide = createGuide;
        this.makingRecyclerView = makingRecyclerView;
        this.playRecycler = playRecycler;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CreateProgramBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CreateProgramBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated detached, so bind receives the inflated root itself rather than the
        // parent; attaching, when requested, is a separate addView.
        View root = inflater.inflate(R.layout.activity_create_program, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CreateProgramBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Each step records the id before the lookup so that, on a break, id holds the view
            // that was not found.
            id = R.id.appbar_exit;
            ImageView appbarExit = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (appbarExit == null) {
                break missingId;
            }

            id = R.id.appbar_time;
            // findChildViewById infers its return type from the variable, so a view of another
            // class under this id would fail here with ClassCastException.
            AppCompatTextView appbarTime = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (appbarTime == null) {
                break missingId;
            }

            id = R.id.appbar_title;
            TextView appbarTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (appbarTitle == null) {
                break missingId;
            }

            id = R.id.btn_save;
            MaterialButton btnSave = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (btnSave == null) {
                break missingId;
            }

            id = R.id.clips_container;
            LinearLayout clipsContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (clipsContainer == null) {
                break missingId;
            }

            id = R.id.createGuide;
            LinearLayout createGuide = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (createGuide == null) {
                break missingId;
            }

            id = R.id.making_recycler_view;
            RecyclerView makingRecyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (makingRecyclerView == null) {
                break missingId;
            }

            id = R.id.play_recycler;
            RecyclerView playRecycler = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (playRecycler == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Root is cast to LinearLayout to match getRoot's type; another root type would throw
            // ClassCastException.
            return new CreateProgramBinding((LinearLayout) rootView, appbarExit, appbarTime,
                    appbarTitle, btnSave, clipsContainer, createGuide, makingRecyclerView,
                    playRecycler, toolbar);
        }
        // Only a break reaches here; the id is converted to its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
