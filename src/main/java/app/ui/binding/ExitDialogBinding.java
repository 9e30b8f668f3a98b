/*
 * Gives code typed access to the exit dialog layout's ad container, ad label, two buttons and
 * message text. inflate builds the layout and forwards it to bind. bind finds each view in field
 * order and either returns a fully populated binding or throws, naming the first id it could not
 * find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrania.skinnyyoga.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ExitDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final TextView adText;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnOk;

  @NonNull
  public final TextView exitMessageTv;

  private ExitDialogBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adContainer,
      @NonNull TextView adText, @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnOk,
      @NonNull TextView exitMessageTv) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.adText = adText;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.exitMessageTv = exitMessageTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExitDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExitDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView keeps the returned root equal to
    // this layout's own root view rather than the parent.
    View root = inflater.inflate(R.layout.dialog__exit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExitDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ad_container id is also bound in FavoriteFragmentBinding; each binding searches
      // beneath its own rootView, so the shared name does not clash.
      id = R.id.ad_container;
      FrameLayout adContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.ad_text;
      TextView adText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (adText == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      MaterialButton btnCancel = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      MaterialButton btnOk = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.exitMessageTv;
      TextView exitMessageTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (exitMessageTv == null) {
        break missingId;
      }

      // Casting rootView to LinearLayout here means a layout whose root is another view type fails
      // with ClassCastException instead of the missing-view error.
      return new ExitDialogBinding((LinearLayout) rootView, adContainer, adText, btnCancel, btnOk,
          exitMessageTv);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message names
    // the view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
