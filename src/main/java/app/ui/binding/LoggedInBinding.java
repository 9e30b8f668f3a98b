/*
 * Gives typed, final references to the eight required child views of the item__logged_in layout
 * and to its ConstraintLayout root. inflate builds the view tree and hands it to bind, and bind is
 * the only caller of the private constructor. bind checks the eight ids in field order and throws
 * NullPointerException naming the first one it cannot find, so no instance ever holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syrania.skinnyyoga.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class LoggedInBinding implements androidx.viewbinding.ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout; it is the same view object that bind was given.
   */
  @androidx.annotation.NonNull
  private final ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final MaterialButton btnSignOut;

  @androidx.annotation.NonNull
  public final ImageView fbIcon;

  @androidx.annotation.NonNull
  public final ImageView ggIcon;

  @androidx.annotation.NonNull
  public final ImageView instructorBadge;

  @androidx.annotation.NonNull
  public final TextView loginStatus;

  @androidx.annotation.NonNull
  public final ImageView userFace;

  @androidx.annotation.NonNull
  public final TextView userId;

  @androidx.annotation.NonNull
  public final TextView userName;

  private LoggedInBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull MaterialButton btnSignOut, @androidx.annotation.NonNull ImageView fbIcon,
      @androidx.annotation.NonNull ImageView ggIcon,
      @androidx.annotation.NonNull ImageView instructorBadge, @androidx.annotation.NonNull TextView loginStatus,
      @androidx.annotation.NonNull ImageView userFace, @androidx.annotation.NonNull TextView userId,
      @androidx.annotation.NonNull TextView userName) {
    // Fields are final and set once here, so a binding always points at one fixed view tree.
    this.rootView = rootView;
    this.btnSignOut = btnSignOut;
    this.fbIcon = fbIcon;
    this.ggIcon = ggIcon;
    this.instructorBadge = instructorBadge;
    this.loginStatus = loginStatus;
    this.userFace = userFace;
    this.userId = userId;
    this.userName = userName;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static LoggedInBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no container. The result is detached, and its root has no
    // layout params from a parent.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static LoggedInBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's own root. With true it would
    // return parent, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.item__logged_in, parent, false);
    // parent must not be null here, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static LoggedInBinding bind(@androidx.annotation.NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If ggIcon is missing, the first two lookups succeed, id is set to R.id.gg_icon, and the
    // break skips the rest, so the message names gg_icon.
    missingId: {
      id = R.id.btn_sign_out;
      MaterialButton btnSignOut = ViewBindings.findChildViewById(rootView, id);
      if (btnSignOut == null) {
        break missingId;
      }

      id = R.id.fb_icon;
      ImageView fbIcon = ViewBindings.findChildViewById(rootView, id);
      if (fbIcon == null) {
        break missingId;
      }

      id = R.id.gg_icon;
      ImageView ggIcon = ViewBindings.findChildViewById(rootView, id);
      if (ggIcon == null) {
        break missingId;
      }

      id = R.id.instructor_badge;
      ImageView instructorBadge = ViewBindings.findChildViewById(rootView, id);
      if (instructorBadge == null) {
        break missingId;
      }

      id = R.id.login_status;
      TextView loginStatus = ViewBindings.findChildViewById(rootView, id);
      if (loginStatus == null) {
        break missingId;
      }

      id = R.id.user_face;
      ImageView userFace = ViewBindings.findChildViewById(rootView, id);
      if (userFace == null) {
        break missingId;
      }

      id = R.id.user_id;
      TextView userId = ViewBindings.findChildViewById(rootView, id);
      if (userId == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The cast assumes the view passed to bind is this layout's ConstraintLayout root; any other
      // root type throws ClassCastException here.
      return new LoggedInBinding((ConstraintLayout) rootView, btnSignOut, fbIcon, ggIcon,
          instructorBadge, loginStatus, userFace, userId, userName);
    }
    // getResourceName gives the full package:id/entry name of the id that stopped the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
