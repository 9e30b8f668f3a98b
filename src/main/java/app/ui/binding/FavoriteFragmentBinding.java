/*
 * Binds the fragment_favorite layout, exposing its ad container, empty-state text, list and
 * swipe-to-refresh wrapper as final fields. A caller either inflates the layout through one of the
 * inflate overloads or binds an existing tree. Both paths end in bind, which checks all four
 * lookups before any instance exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrania.skinnyyoga.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FavoriteFragmentBinding implements ViewBinding {
  /**
   * Root of the layout; the public fields are views found beneath it by id.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView favoriteRecycler;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  /**
   * Private, so bind is the only way to build one, and bind calls it only with views it has
   * checked are non-null.
   */
  private FavoriteFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull TextView emptyText,
      @NonNull RecyclerView favoriteRecycler, @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.emptyText = emptyText;
    this.favoriteRecycler = favoriteRecycler;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoriteFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the result is detached and has no layout params
    // derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoriteFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ad_container;
      FrameLayout adContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.favorite_recycler;
      // A view that exists under this id but is not a RecyclerView makes the cast throw
      // ClassCastException, not the NullPointerException below.
      RecyclerView favoriteRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (favoriteRecycler == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      return new FavoriteFragmentBinding((FrameLayout) rootView, adContainer, emptyText,
          favoriteRecycler, refreshLayout);
    }
    // Reached only through a break, so id holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
