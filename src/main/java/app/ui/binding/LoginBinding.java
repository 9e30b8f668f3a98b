/*
 * Gives typed, final references to the four required child views of the item__login layout and to
 * its ConstraintLayout root. Both inflate overloads inflate the layout and pass the result to
 * bind. bind looks up btnLogin, label1, label2 and space in that order and throws
 * NullPointerException on the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.legacy.widget.Space;

import com.syrania.skinnyyoga.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class LoginBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final MaterialButton btnLogin;

  @androidx.annotation.NonNull
  public final TextView label1;

  @androidx.annotation.NonNull
  public final TextView label2;

  /**
   * This Space comes from androidx.legacy.widget, not android.widget, so the view under R.id.space
   * must be that class for the assignment in bind to succeed.
   */
  @androidx.annotation.NonNull
  public final Space space;

  private LoginBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull MaterialButton btnLogin, @androidx.annotation.NonNull TextView label1,
      @androidx.annotation.NonNull TextView label2, @androidx.annotation.NonNull Space space) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.label1 = label1;
    this.label2 = label2;
    this.space = space;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static LoginBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static LoginBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the returned view stays the layout root even when parent is given;
    // the parent only supplies layout params.
    View root = inflater.inflate(R.layout.item__login, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static LoginBinding bind(@androidx.annotation.NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_login;
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.label1;
      TextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.label2;
      TextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      // Only reached with all four views found. The root is cast to ConstraintLayout, so binding a
      // view with a different root type fails here.
      return new LoginBinding((ConstraintLayout) rootView, btnLogin, label1, label2, space);
    }
    // Reports the id of whichever lookup broke out. For example, it names label1 if the button was
    // found but label1 was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
