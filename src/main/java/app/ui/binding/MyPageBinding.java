/*
 * Binds the fragment_mypage layout, a ScrollView root, to one holder. The holder gives typed
 * access to two FrameLayout containers, a MaterialButton, eleven SimpleItemView rows, a version
 * TextView and three nested bindings. inflate builds the tree and passes the root to bind. bind
 * looks up eighteen ids in a fixed order, throws at the first missing one and otherwise returns
 * the holder. The three nested parts are bound as they are found, so the holder stores
 * ExerciseGraphBinding, LoggedInBinding and LoginBinding objects for them rather than plain views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrania.skinnyyoga.R;
import com.syrania.skinnyyoga.view.SimpleItemView;
import com.google.android.material.button.MaterialButton;

public final class MyPageBinding implements androidx.viewbinding.ViewBinding {
    private final ScrollView rootView;
    public final FrameLayout adContainer;
    public final MaterialButton btnExpire;
    public final SimpleItemView itemAllClips;
    public final SimpleItemView itemDelayTime;
    /**
     * Holds the nested binding built from the view found at R.id.item_exercise_graph, not that
     * view itself.
     */
    public final ExerciseGraphBinding itemExerciseGraph;
    public final SimpleItemView itemFeedback;
    /**
     * Like itemExerciseGraph, this is a nested binding, built from the view at
     * R.id.item_logged_in. itemLogin below is built the same way from R.id.item_login.
     */
    public final LoggedInBinding itemLoggedIn;
    public final LoginBinding itemLogin;
    public final SimpleItemView itemMyPhoto;
    public final SimpleItemView itemMyYoga;
    public final SimpleItemView itemNotice;
    public final SimpleItemView itemPrivacy;
    public final SimpleItemView itemPush;
    public final SimpleItemView itemSettingBgm;
    public final SimpleItemView itemSnsShare;
    public final SimpleItemView itemSubs;
    public final FrameLayout middleAdContainer;
    public final TextView versionTv;

    /**
     * Private, so a holder only comes from bind, which passes every argument non-null.
     */
    private MyPageBinding(ScrollView rootView, FrameLayout adContainer, MaterialButton btnExpire,
            SimpleItemView itemAllClips, SimpleItemView itemDelayTime,
            ExerciseGraphBinding itemExerciseGraph, SimpleItemView itemFeedback,
            LoggedInBinding itemLoggedIn, LoginBinding itemLogin,
            SimpleItemView itemMyPhoto, SimpleItemView itemMyYoga,
            SimpleItemView itemNotice, SimpleItemView itemPrivacy,
            SimpleItemView itemPush, SimpleItemView itemSettingBgm,
            SimpleItemView itemSnsShare, SimpleItemView itemSubs,
            FrameLayout middleAdContainer, TextView versionTv) {
        this.rootView = rootView;
        this.adContainer = adContainer;
        this.btnExpire = btnExpire;
        this.itemAllClips = itemAllClips;
        this.itemDelayTime = itemDelayTime;
        this.itemExerciseGraph = itemExerciseGraph;
        this.itemFeedback = itemFeedback;
        this.itemLoggedIn = itemLoggedIn;
        this.itemLogin = itemLogin;
        this.itemMyPhoto = itemMyPhoto;
        this.itemMyYoga = itemMyYoga;
        this.itemNotice = itemNotice;
        this.itemPrivacy = itemPrivacy;
        this.itemPush = itemPush;
        this.itemSettingBgm = itemSettingBgm;
        this.itemSnsShare = itemSnsShare;
        this.itemSubs = itemSubs;
        this.middleAdContainer = middleAdContainer;
        this.versionTv = versionTv;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static MyPageBinding inflate(LayoutInflater inflater) {
        // Creates a detached tree; the caller has to attach getRoot() itself.
        return inflate(inflater, null, false);
    }

    public static MyPageBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent, if any, only supplies layout params. attachToParent true with a null parent
        // makes parent.addView throw.
        View root = inflater.inflate(R.layout.fragment_mypage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MyPageBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // When several views are absent, only the first in this order is named. With both
        // ad_container and version_tv missing, the message names ad_container.
        missingId: {
            id = R.id.ad_container;
            FrameLayout adContainer = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            id = R.id.btn_expire;
            MaterialButton btnExpire = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (btnExpire == null) {
                break missingId;
            }

            id = R.id.item_all_clips;
            SimpleItemView itemAllClips = (SimpleItemView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (itemAllClips == null) {
                break missingId;
            }

            id = R.id.item_delay_time;
            SimpleItemView itemDelayTime = (SimpleItemView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (itemDelayTime == null) {
                break missingId;
            }

            id = R.id.item_exercise_graph;
            // Looked up as a plain View, because it is passed to ExerciseGraphBinding.bind rather
            // than cast. The null check must come first so that bind is never handed a null root.
            View itemExerciseGraph = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (itemExerciseGraph == null) {
                break missingId;
            }
            // The nested bind runs inside the block before the later ids are checked. It therefore
            // runs even if a later view such as item_feedback turns out to be missing.
            ExerciseGraphBinding binditemExerciseGraph = ExerciseGraphBinding.bind(itemExerciseGraph);

            id = R.id.item_feedback;
            SimpleItemView itemFeedback = (SimpleItemView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (itemFeedback == null) {
                break missingId;
            }

            id = R.id.item_logged_in;
            View itemLoggedIn = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (itemLoggedIn == null) {
                break missingId;
            }
            // Same pattern as the exercise graph: the found view goes to LoggedInBinding.bind, and
            // only the resulting binding is passed to the constructor.
            LoggedInBinding binditemLoggedIn = LoggedInBinding.bind(itemLoggedIn);

            id = R.id.item_login;
            View itemLogin = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (itemLogin == null) {
                break missingId;
            }
            // Bound from R.id.item_login in the same way, so the holder carries separate bindings
            // for the logged-in and the login parts.
            LoginBinding binditemLogin = LoginBinding.bind(itemLogin);

            id = R.id.item_my_photo;
            SimpleItemView itemMyPhoto = (SimpleItemView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (itemMyPhoto == null) {
                break missingId;
            }

            id = R.id.item_my_yoga;
            SimpleItemView itemMyYoga = (SimpleItemView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (itemMyYoga == null) {
                break missingId;
            }

            id = R.id.item_notice;
            SimpleItemView itemNotice = (SimpleItemView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (itemNotice == null) {
                break missingId;
            }

            id = R.id.item_privacy;
            SimpleItemView itemPrivacy = (SimpleItemView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (itemPrivacy == null) {
                break missingId;
            }

            id = R.id.item_push;
            SimpleItemView itemPush = (SimpleItemView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (itemPush == null) {
                break missingId;
            }

            id = R.id.item_setting_bgm;
            SimpleItemView itemSettingBgm = (SimpleItemView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (itemSettingBgm == null) {
                break missingId;
            }

            id = R.id.item_sns_share;
            SimpleItemView itemSnsShare = (SimpleItemView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (itemSnsShare == null) {
                break missingId;
            }

            id = R.id.item_subs;
            SimpleItemView itemSubs = (SimpleItemView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (itemSubs == null) {
                break missingId;
            }

            id = R.id.middle_ad_container;
            FrameLayout middleAdContainer = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (middleAdContainer == null) {
                break missingId;
            }

            id = R.id.version_tv;
            TextView versionTv = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (versionTv == null) {
                break missingId;
            }

            // The argument order must match the constructor's parameter list. The three nested
            // parts are passed as their bindings, not as the found views. The root is cast to
            // ScrollView without a check.
            return new MyPageBinding((ScrollView) rootView, adContainer, btnExpire, itemAllClips,
                    itemDelayTime, binditemExerciseGraph, itemFeedback, binditemLoggedIn, binditemLogin,
                    itemMyPhoto, itemMyYoga, itemNotice, itemPrivacy, itemPush, itemSettingBgm,
                    itemSnsShare, itemSubs, middleAdContainer, versionTv);
        }
        // getResourceName returns the full name, for example
        // "com.syrania.skinnyyoga:id/version_tv", and that full name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Any missing required view fails the whole bind, rather than producing a holder with null
        // fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
