/*
 * Gives typed, final references to the twenty required child views of the item__program layout and
 * to its CardView root. Both inflate overloads inflate the layout and pass it to bind, which is
 * the only caller of the private constructor. bind looks up the twenty ids one by one in a fixed
 * order and keeps the current id in a local. On the first missing view it leaves the labeled block
 * and throws NullPointerException naming that id. A caller therefore gets either a binding with
 * every field set or an exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;

import com.syrania.skinnyyoga.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class ProgramBinding implements androidx.viewbinding.ViewBinding {
  /**
   * The root is a CardView; getRoot returns it with that type, and bind casts the bound view to
   * it.
   */
  @androidx.annotation.NonNull
  private final CardView rootView;

  /**
   * Declared as ImageView, so the view under R.id.btn_cloud only has to be an ImageView or a
   * subclass.
   */
  @androidx.annotation.NonNull
  public final ImageView btnCloud;

  @androidx.annotation.NonNull
  public final ImageButton btnEdit;

  @androidx.annotation.NonNull
  public final CheckBox cbDelete;

  @androidx.annotation.NonNull
  public final FrameLayout cbDeleteWrap;

  @androidx.annotation.NonNull
  public final LinearLayout editControls;

  @androidx.annotation.NonNull
  public final MaterialButton favoriteBt;

  @androidx.annotation.NonNull
  public final TextView favoriteCountTv;

  @androidx.annotation.NonNull
  public final LinearLayout favoriteCounterBlock;

  @androidx.annotation.NonNull
  public final ImageView favoriteStarIcon;

  /**
   * guideEnd and guideStart are Guidelines; although they draw nothing, bind still requires both
   * ids to be present.
   */
  @androidx.annotation.NonNull
  public final Guideline guideEnd;

  @androidx.annotation.NonNull
  public final Guideline guideStart;

  @androidx.annotation.NonNull
  public final ImageView instructorBadge;

  @androidx.annotation.NonNull
  public final TextView nameTv;

  @androidx.annotation.NonNull
  public final ImageView profileIv;

  @androidx.annotation.NonNull
  public final TextView runningTimeTv;

  @androidx.annotation.NonNull
  public final LinearLayout runtimeBlock;

  @androidx.annotation.NonNull
  public final TextView titleTv;

  @androidx.annotation.NonNull
  public final LinearLayout userInfo;

  @androidx.annotation.NonNull
  public final TextView viewCountTv;

  @androidx.annotation.NonNull
  public final LinearLayout viewCounterBlock;

  /**
   * Takes the root plus twenty views in field order. Only bind calls this, after every lookup has
   * returned non-null.
   */
  private ProgramBinding(@androidx.annotation.NonNull CardView rootView,
      @androidx.annotation.NonNull ImageView btnCloud,
      @androidx.annotation.NonNull ImageButton btnEdit, @androidx.annotation.NonNull CheckBox cbDelete,
      @androidx.annotation.NonNull FrameLayout cbDeleteWrap,
      @androidx.annotation.NonNull LinearLayout editControls,
      @androidx.annotation.NonNull MaterialButton favoriteBt, @androidx.annotation.NonNull TextView favoriteCountTv,
      @androidx.annotation.NonNull LinearLayout favoriteCounterBlock,
      @androidx.annotation.NonNull ImageView favoriteStarIcon,
      @androidx.annotation.NonNull Guideline guideEnd, @androidx.annotation.NonNull Guideline guideStart,
      @androidx.annotation.NonNull ImageView instructorBadge, @androidx.annotation.NonNull TextView nameTv,
      @androidx.annotation.NonNull ImageView profileIv,
      @androidx.annotation.NonNull TextView runningTimeTv,
      @androidx.annotation.NonNull LinearLayout runtimeBlock, @androidx.annotation.NonNull TextView titleTv,
      @androidx.annotation.NonNull LinearLayout userInfo, @androidx.annotation.NonNull TextView viewCountTv,
      @androidx.annotation.NonNull LinearLayout viewCounterBlock) {
    this.rootView = rootView;
    this.btnCloud = btnCloud;
    this.btnEdit = btnEdit;
    this.cbDelete = cbDelete;
    this.cbDeleteWrap = cbDeleteWrap;
    this.editControls = editControls;
    this.favoriteBt = favoriteBt;
    this.favoriteCountTv = favoriteCountTv;
    this.favoriteCounterBlock = favoriteCounterBlock;
    this.favoriteStarIcon = favoriteStarIcon;
    this.guideEnd = guideEnd;
    this.guideStart = guideStart;
    this.instructorBadge = instructorBadge;
    this.nameTv = nameTv;
    this.profileIv = profileIv;
    this.runningTimeTv = runningTimeTv;
    this.runtimeBlock = runtimeBlock;
    this.titleTv = titleTv;
    this.userInfo = userInfo;
    this.viewCountTv = viewCountTv;
    this.viewCounterBlock = viewCounterBlock;
  }

  @Override
  @androidx.annotation.NonNull
  public CardView getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static ProgramBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // Inflates with no container, so the card is returned detached and without layout params from
    // a parent.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ProgramBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so inflate returns the CardView root. Passing true would return
    // parent and break the CardView cast in bind.
    View root = inflater.inflate(R.layout.item__program, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing the exception is thrown after root has
    // already been added to parent.
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static ProgramBinding bind(@androidx.annotation.NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Order matters for error reporting. If cb_delete and title_tv are both missing, the break
    // happens at the third lookup with id equal to R.id.cb_delete, and title_tv is never checked.
    missingId: {
      id = R.id.btn_cloud;
      ImageView btnCloud = ViewBindings.findChildViewById(rootView, id);
      if (btnCloud == null) {
        break missingId;
      }

      id = R.id.btn_edit;
      ImageButton btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.cb_delete;
      CheckBox cbDelete = ViewBindings.findChildViewById(rootView, id);
      if (cbDelete == null) {
        break missingId;
      }

      id = R.id.cb_delete_wrap;
      FrameLayout cbDeleteWrap = ViewBindings.findChildViewById(rootView, id);
      if (cbDeleteWrap == null) {
        break missingId;
      }

      id = R.id.edit_controls;
      LinearLayout editControls = ViewBindings.findChildViewById(rootView, id);
      if (editControls == null) {
        break missingId;
      }

      id = R.id.favorite_bt;
      MaterialButton favoriteBt = ViewBindings.findChildViewById(rootView, id);
      if (favoriteBt == null) {
        break missingId;
      }

      id = R.id.favorite_count_tv;
      TextView favoriteCountTv = ViewBindings.findChildViewById(rootView, id);
      if (favoriteCountTv == null) {
        break missingId;
      }

      id = R.id.favorite_counter_block;
      LinearLayout favoriteCounterBlock = ViewBindings.findChildViewById(rootView, id);
      if (favoriteCounterBlock == null) {
        break missingId;
      }

      id = R.id.favoriteStarIcon;
      ImageView favoriteStarIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoriteStarIcon == null) {
        break missingId;
      }

      id = R.id.guide_end;
      Guideline guideEnd = ViewBindings.findChildViewById(rootView, id);
      if (guideEnd == null) {
        break missingId;
      }

      id = R.id.guide_start;
      Guideline guideStart = ViewBindings.findChildViewById(rootView, id);
      if (guideStart == null) {
        break missingId;
      }

      // The lookup is scoped to rootView's subtree, so this id can be used in other layouts
      // without clashing.
      id = R.id.instructor_badge;
      ImageView instructorBadge = ViewBindings.findChildViewById(rootView, id);
      if (instructorBadge == null) {
        break missingId;
      }

      id = R.id.name_tv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.profile_iv;
      ImageView profileIv = ViewBindings.findChildViewById(rootView, id);
      if (profileIv == null) {
        break missingId;
      }

      id = R.id.running_time_tv;
      TextView runningTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (runningTimeTv == null) {
        break missingId;
      }

      id = R.id.runtime_block;
      LinearLayout runtimeBlock = ViewBindings.findChildViewById(rootView, id);
      if (runtimeBlock == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.user_info;
      LinearLayout userInfo = ViewBindings.findChildViewById(rootView, id);
      if (userInfo == null) {
        break missingId;
      }

      id = R.id.view_count_tv;
      TextView viewCountTv = ViewBindings.findChildViewById(rootView, id);
      if (viewCountTv == null) {
        break missingId;
      }

      // This is the last lookup. If it succeeds, control falls through to the return and the code
      // after the block is skipped.
      id = R.id.view_counter_block;
      LinearLayout viewCounterBlock = ViewBindings.findChildViewById(rootView, id);
      if (viewCounterBlock == null) {
        break missingId;
      }

      // The cast to CardView assumes the bound view is this layout's root; any other type throws
      // ClassCastException.
      return new ProgramBinding((CardView) rootView, btnCloud, btnEdit, cbDelete, cbDeleteWrap,
          editControls, favoriteBt, favoriteCountTv, favoriteCounterBlock, favoriteStarIcon,
          guideEnd, guideStart, instructorBadge, nameTv, profileIv, runningTimeTv, runtimeBlock,
          titleTv, userInfo, viewCountTv, viewCounterBlock);
    }
    // Only reached through a break. getResourceName gives the package:id/entry form of the failing
    // id, so in the case above the message ends in id/cb_delete.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
