/*
 * Gives typed access to the fragment_setting_bgm layout: a LinearLayout root with a RecyclerView,
 * a Material Slider and a volume TextView. inflate builds the views and hands the root to bind.
 * bind looks up the three ids in order and either returns a holder with all of them or throws,
 * naming the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrania.skinnyyoga.R;
import com.google.android.material.slider.Slider;

public final class SettingBgmBinding implements androidx.viewbinding.ViewBinding {
    private final LinearLayout rootView;
    public final RecyclerView bgmListView;
    public final Slider slider;
    public final TextView volumeTv;

    private SettingBgmBinding(LinearLayout rootView, RecyclerView bgmListView,
            Slider slider, TextView volumeTv) {
        this.rootView = rootView;
        this.bgmListView = bgmListView;
        this.slider = slider;
        this.volumeTv = volumeTv;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SettingBgmBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root is neither attached nor given layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    public static SettingBgmBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent with attachToRoot false lets it supply layout params while inflate
        // still returns the layout root.
        View root = inflater.inflate(R.layout.fragment_setting_bgm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SettingBgmBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // If slider is missing, bgm_list_view was already found, id is R.id.slider, and volume_tv
        // is never looked up.
        missingId: {
            id = R.id.bgm_list_view;
            RecyclerView bgmListView = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bgmListView == null) {
                break missingId;
            }

            id = R.id.slider;
            Slider slider = (Slider) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (slider == null) {
                break missingId;
            }

            id = R.id.volume_tv;
            TextView volumeTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (volumeTv == null) {
                break missingId;
            }

            return new SettingBgmBinding((LinearLayout) rootView, bgmListView, slider, volumeTv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Binding fails as a whole, so no holder with a missing view is ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
