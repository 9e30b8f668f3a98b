/*
 * Gives typed, final references to the eight required child views of the item__play_clip layout
 * and to its ConstraintLayout root. inflate creates the view tree and defers to bind. bind checks
 * each id in a fixed order and either builds the binding with all eight views or throws
 * NullPointerException naming the first missing id, so callers never see a partly filled instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syrania.skinnyyoga.R;

import androidx.viewbinding.ViewBindings;

public final class PlayClipBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final TextView description;

  /**
   * Held as a plain View, so any view class placed under R.id.description_line satisfies bind.
   */
  @androidx.annotation.NonNull
  public final View descriptionLine;

  @androidx.annotation.NonNull
  public final ImageView iconDownload;

  @androidx.annotation.NonNull
  public final ImageView iconPlay;

  @androidx.annotation.NonNull
  public final TextView level;

  @androidx.annotation.NonNull
  public final TextView runtime;

  @androidx.annotation.NonNull
  public final ImageView thumbnail;

  @androidx.annotation.NonNull
  public final TextView titleTv;

  /**
   * Private, so every instance has to come through the checks in bind.
   */
  private PlayClipBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull TextView description, @androidx.annotation.NonNull View descriptionLine,
      @androidx.annotation.NonNull ImageView iconDownload, @androidx.annotation.NonNull ImageView iconPlay,
      @androidx.annotation.NonNull TextView level, @androidx.annotation.NonNull TextView runtime,
      @androidx.annotation.NonNull ImageView thumbnail, @androidx.annotation.NonNull TextView titleTv) {
    this.rootView = rootView;
    this.description = description;
    this.descriptionLine = descriptionLine;
    this.iconDownload = iconDownload;
    this.iconPlay = iconPlay;
    this.level = level;
    this.runtime = runtime;
    this.thumbnail = thumbnail;
    this.titleTv = titleTv;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static PlayClipBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static PlayClipBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only shapes the root's layout params. attachToRoot stays false so
    // root is the layout's own root, which is what bind expects.
    View root = inflater.inflate(R.layout.item__play_clip, parent, false);
    // Calling with attachToParent true and a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static PlayClipBinding bind(@androidx.annotation.NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order, and the reported id depends on that order. If both level and
    // thumbnail are absent, the break happens at level and only level is named.
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_line;
      View descriptionLine = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLine == null) {
        break missingId;
      }

      id = R.id.icon_download;
      ImageView iconDownload = ViewBindings.findChildViewById(rootView, id);
      if (iconDownload == null) {
        break missingId;
      }

      id = R.id.icon_play;
      ImageView iconPlay = ViewBindings.findChildViewById(rootView, id);
      if (iconPlay == null) {
        break missingId;
      }

      id = R.id.level;
      TextView level = ViewBindings.findChildViewById(rootView, id);
      if (level == null) {
        break missingId;
      }

      id = R.id.runtime;
      TextView runtime = ViewBindings.findChildViewById(rootView, id);
      if (runtime == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // All eight references are non-null at this point. The cast requires the bound view to be a
      // ConstraintLayout.
      return new PlayClipBinding((ConstraintLayout) rootView, description, descriptionLine,
          iconDownload, iconPlay, level, runtime, thumbnail, titleTv);
    }
    // Converts the int id into its package:id/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
