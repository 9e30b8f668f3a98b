/*
 * Wraps the fragment_main layout, whose root is a ConstraintLayout, in typed fields for its search
 * controls, loading bar, list and refresh wrapper. The inflate overloads create the view tree and
 * call bind. bind checks seven ids in a fixed order and returns a binding only when all seven are
 * found. Otherwise it throws with the first missing id's name, so callers never receive a partly
 * filled binding.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrania.skinnyyoga.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MainFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot as ConstraintLayout, matching the cast performed in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnClearSearch;

  @NonNull
  public final FloatingActionButton btnSearch;

  @NonNull
  public final ContentLoadingProgressBar loadingBar;

  @NonNull
  public final RecyclerView mainRecycler;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView searchTextTv;

  @NonNull
  public final LinearLayout searchTextWrap;

  private MainFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnClearSearch, @NonNull FloatingActionButton btnSearch,
      @NonNull ContentLoadingProgressBar loadingBar, @NonNull RecyclerView mainRecycler,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull TextView searchTextTv,
      @NonNull LinearLayout searchTextWrap) {
    this.rootView = rootView;
    this.btnClearSearch = btnClearSearch;
    this.btnSearch = btnSearch;
    this.loadingBar = loadingBar;
    this.mainRecycler = mainRecycler;
    this.refreshLayout = refreshLayout;
    this.searchTextTv = searchTextTv;
    this.searchTextWrap = searchTextWrap;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only so the inflater can build matching layout params. Attaching happens
    // in the next step, and only when attachToParent is true, which then requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is left by break at the first null lookup, which skips the return; control
    // then falls through to the code after the block that builds the error message.
    missingId: {
      id = R.id.btn_clear_search;
      ImageButton btnClearSearch = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearch == null) {
        break missingId;
      }

      id = R.id.btn_search;
      FloatingActionButton btnSearch = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.loading_bar;
      // Cast like the others, so a plain ProgressBar under this id would fail the cast rather than
      // be accepted.
      ContentLoadingProgressBar loadingBar = (ContentLoadingProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.main_recycler;
      RecyclerView mainRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (mainRecycler == null) {
        break missingId;
      }

      // refresh_layout is the same id that FavoriteFragmentBinding binds; this lookup only
      // searches beneath this rootView.
      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.search_text_tv;
      TextView searchTextTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (searchTextTv == null) {
        break missingId;
      }

      id = R.id.search_text_wrap;
      LinearLayout searchTextWrap = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (searchTextWrap == null) {
        break missingId;
      }

      return new MainFragmentBinding((ConstraintLayout) rootView, btnClearSearch, btnSearch,
          loadingBar, mainRecycler, refreshLayout, searchTextTv, searchTextWrap);
    }
    // Example: if every view up to search_text_tv is found but search_text_wrap is missing, id
    // still equals R.id.search_text_wrap and the thrown message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
