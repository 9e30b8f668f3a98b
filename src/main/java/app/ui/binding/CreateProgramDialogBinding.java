/*
 * Holds typed references to the views of the dialog_create_program layout, all taken from one
 * inflated tree. Either inflate overload builds the tree and hands it to bind, or a caller that
 * already has the tree calls bind directly. bind finds each required child by id and throws at the
 * first one absent; otherwise it passes them all to the private constructor, so every instance has
 * every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrania.skinnyyoga.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CreateProgramDialogBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and returned through getRoot, whose return type is
   * narrowed to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton cancelBt;

  @NonNull
  public final MaterialButton submitBt;

  @NonNull
  public final TextInputEditText titleEt;

  @NonNull
  public final TextInputLayout titleEtLayout;

  private CreateProgramDialogBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton cancelBt, @NonNull MaterialButton submitBt,
      @NonNull TextInputEditText titleEt, @NonNull TextInputLayout titleEtLayout) {
    this.rootView = rootView;
    this.cancelBt = cancelBt;
    this.submitBt = submitBt;
    this.titleEt = titleEt;
    this.titleEtLayout = titleEtLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateProgramDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateProgramDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only for layout params and always false for attaching, then attaches
    // separately below; a true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_create_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateProgramDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id into id before searching, so breaking out leaves id naming the
    // first view not found. For example, if cancel_bt is found but submit_bt is not, the error
    // names submit_bt.
    missingId: {
      id = R.id.cancel_bt;
      MaterialButton cancelBt = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (cancelBt == null) {
        break missingId;
      }

      id = R.id.submit_bt;
      MaterialButton submitBt = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (submitBt == null) {
        break missingId;
      }

      id = R.id.title_et;
      TextInputEditText titleEt = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (titleEt == null) {
        break missingId;
      }

      id = R.id.title_et_Layout;
      TextInputLayout titleEtLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleEtLayout == null) {
        break missingId;
      }

      return new CreateProgramDialogBinding((LinearLayout) rootView, cancelBt, submitBt, titleEt,
          titleEtLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
