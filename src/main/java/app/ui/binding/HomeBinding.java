/*
 * Binds the home screen layout. The root LinearLayout doubles as the activityHomeRoot field, and
 * the app bar title, bottom navigation, add button, toolbar and view pager are found by id beneath
 * it. inflate creates the tree detached and passes it to bind. bind returns a binding only when
 * all five children exist; otherwise it throws NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.syrania.skinnyyoga.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class HomeBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Same object as rootView; bind assigns it from the root cast rather than from an id lookup.
     */
    @NonNull
    public final LinearLayout activityHomeRoot;

    @NonNull
    public final TextView appbarTitle;

    @NonNull
    public final BottomNavigationView bottomNavigation;

    @NonNull
    public final ImageButton btnAppbarAdd;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ViewPager2 viewPager;

    private HomeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout activityHomeRoot,
            @NonNull TextView appbarTitle, @NonNull BottomNavigationView bottomNavigation,
            @NonNull ImageButton btnAppbarAdd, @NonNull Toolbar toolbar,
            @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.activityHomeRoot = activityHomeRoot;
        this.appbarTitle = appbarTitle;
        this.bottomNavigation = bottomNavigation;
        this.btnAppbarAdd = btnAppbarAdd;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent false keeps root as the inflated layout; attaching, if asked, is done
        // afterwards by addView.
        View root = inflater.inflate(R.layout.activity_home, parent, false);
        // A true attachToParent needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeBinding bind(@NonNull View rootView) {
        // The root is taken directly because findChildViewById searches only beneath rootView, so
        // an id on the root itself would not be found; a root that is not a LinearLayout throws
        // ClassCastException here, before any lookup.
        final LinearLayout activityHomeRoot = (LinearLayout) rootView;
        int id;
        // Each id is stored before its lookup, so a break leaves id pointing at the missing view.
        missingId: {
            id = R.id.appbar_title;
            TextView appbarTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (appbarTitle == null) {
                break missingId;
            }

            id = R.id.bottom_navigation;
            BottomNavigationView bottomNavigation = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation == null) {
                break missingId;
            }

            id = R.id.btn_appbar_add;
            ImageButton btnAppbarAdd = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (btnAppbarAdd == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.view_pager;
            ViewPager2 viewPager = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // rootView and activityHomeRoot are passed as the same LinearLayout.
            return new HomeBinding((LinearLayout) rootView, activityHomeRoot, appbarTitle,
                    bottomNavigation, btnAppbarAdd, toolbar, viewPager);
        }
        // Only reached through a break; the resource name identifies the missing view in the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
