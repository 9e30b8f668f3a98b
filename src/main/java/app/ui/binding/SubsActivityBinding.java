/*
 * Binds the layout inflated from R.layout.activity_subs, which has a FrameLayout root and four
 * required children: a FrameLayout, a MaterialButton, a RecyclerView and a Toolbar. inflate builds
 * the tree and forwards it to bind. bind checks the four ids in order and throws, naming the first
 * absent one, so a returned binding always has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.syrania.skinnyyoga.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SubsActivityBinding implements ViewBinding {
  /**
   * getRoot returns this with the same FrameLayout type; screenWait below is a separate
   * FrameLayout found beneath it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout screenWait;

  @NonNull
  public final MaterialButton subsOnPlay;

  @NonNull
  public final RecyclerView subsRecycler;

  @NonNull
  public final Toolbar toolbar;

  private SubsActivityBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout screenWait,
      @NonNull MaterialButton subsOnPlay, @NonNull RecyclerView subsRecycler,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.screenWait = screenWait;
    this.subsOnPlay = subsOnPlay;
    this.subsRecycler = subsRecycler;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning this layout's root. The optional addView then attaches
    // it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_subs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubsActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is overwritten before each lookup so that, after any break, it still identifies the
      // view that was not found.
      id = R.id.screen_wait;
      FrameLayout screenWait = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (screenWait == null) {
        break missingId;
      }

      id = R.id.subs_on_play;
      MaterialButton subsOnPlay = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (subsOnPlay == null) {
        break missingId;
      }

      id = R.id.subs_recycler;
      RecyclerView subsRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (subsRecycler == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast to FrameLayout matches getRoot's declared type; a different root view type would
      // throw ClassCastException here.
      return new SubsActivityBinding((FrameLayout) rootView, screenWait, subsOnPlay, subsRecycler,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
