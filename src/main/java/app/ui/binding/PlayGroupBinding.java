/*
 * Gives a typed reference to the single required groupTitle view of the item__play_group layout
 * and to its LinearLayout root. inflate creates the view tree and passes it to bind, which either
 * finds the title or throws NullPointerException naming group_title.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrania.skinnyyoga.R;

import androidx.viewbinding.ViewBindings;

public final class PlayGroupBinding implements androidx.viewbinding.ViewBinding {
  /**
   * Returned by getRoot typed as LinearLayout, which matches the cast in bind.
   */
  @androidx.annotation.NonNull
  private final LinearLayout rootView;

  @androidx.annotation.NonNull
  public final TextView groupTitle;

  private PlayGroupBinding(@androidx.annotation.NonNull LinearLayout rootView,
      @androidx.annotation.NonNull TextView groupTitle) {
    this.rootView = rootView;
    this.groupTitle = groupTitle;
  }

  @Override
  @androidx.annotation.NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static PlayGroupBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static PlayGroupBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so root is the layout's own LinearLayout, which bind casts. parent
    // must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.item__play_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static PlayGroupBinding bind(@androidx.annotation.NonNull View rootView) {
    // With only one view to find, no labeled block is needed, and the name lookup below uses
    // R.id.group_title directly instead of id.
    int id = R.id.group_title;
    TextView groupTitle = ViewBindings.findChildViewById(rootView, id);
    if (groupTitle == null) {
      String missingId = rootView.getResources().getResourceName(R.id.group_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Fails with ClassCastException if the bound view is not a LinearLayout.
    return new PlayGroupBinding((LinearLayout) rootView, groupTitle);
  }
}
