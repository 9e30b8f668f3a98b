/*
 * Binds the fragment_own_list layout, a ConstraintLayout root holding a delete button, a TextView
 * and a RecyclerView, to a holder with public typed fields. inflate produces the tree and calls
 * bind. bind requires all three views by id, throws on the first one absent and otherwise builds
 * the holder.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.syrania.skinnyyoga.R;
import com.google.android.material.button.MaterialButton;

public final class OwnListBinding implements androidx.viewbinding.ViewBinding {
    /**
     * Returned by getRoot as a ConstraintLayout, so callers need no cast.
     */
    private final ConstraintLayout rootView;
    public final MaterialButton btnDelete;
    public final TextView noEntryTv;
    public final RecyclerView programRecycler;

    private OwnListBinding(ConstraintLayout rootView, MaterialButton btnDelete,
            TextView noEntryTv, RecyclerView programRecycler) {
        this.rootView = rootView;
        this.btnDelete = btnDelete;
        this.noEntryTv = noEntryTv;
        this.programRecycler = programRecycler;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static OwnListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static OwnListBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // inflate with attachToRoot false returns the inflated root itself, which is the view bind
        // needs. Attachment to parent is optional and done below.
        View root = inflater.inflate(R.layout.fragment_own_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static OwnListBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Views are checked in the order btnDelete, noEntryTv, programRecycler. If only
        // programRecycler is absent, both earlier views are found and id ends as
        // R.id.programRecycler.
        missingId: {
            id = R.id.btnDelete;
            MaterialButton btnDelete = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (btnDelete == null) {
                break missingId;
            }

            id = R.id.noEntryTv;
            TextView noEntryTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (noEntryTv == null) {
                break missingId;
            }

            id = R.id.programRecycler;
            RecyclerView programRecycler = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (programRecycler == null) {
                break missingId;
            }

            // Every lookup succeeded, so all three fields are non-null. The root cast throws a
            // ClassCastException for a root that is not a ConstraintLayout.
            return new OwnListBinding((ConstraintLayout) rootView, btnDelete, noEntryTv,
                    programRecycler);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
