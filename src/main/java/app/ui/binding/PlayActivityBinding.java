/*
 * Binds the activity_play layout: a RelativeLayout root whose twenty required children include a
 * Toolbar, a StyledPlayerView, several ImageView buttons, TextViews, layouts, a RecyclerView and
 * one plain View. inflate creates the tree and passes it to bind. bind looks up the twenty child
 * ids one after another, in the same order as the fields. It either returns a binding with all
 * twenty set or throws, naming the first id it failed to find. The constructor only stores its
 * arguments, so the views a caller gets are exactly those found during bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.syrania.skinnyyoga.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PlayActivityBinding implements ViewBinding {
  /**
   * Root of the layout; getRoot returns it with the RelativeLayout type that bind casts to.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView appbarTitle;

  /**
   * Typed as AppCompatImageView, unlike the other image buttons, which are plain ImageView. The
   * view under btn_back must be that class or a subclass for bind's cast to succeed.
   */
  @NonNull
  public final AppCompatImageView btnBack;

  @NonNull
  public final ImageView btnBgm;

  @NonNull
  public final ImageView btnLock;

  @NonNull
  public final ImageView btnMuteVoice;

  @NonNull
  public final ImageView btnStar;

  @NonNull
  public final ImageView btnTransitTime;

  @NonNull
  public final ConstraintLayout buttons;

  @NonNull
  public final TextView castPlaying;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final TextView delayCountTv;

  /**
   * Declared as plain View, so any view type under dim_view is accepted without a cast.
   */
  @NonNull
  public final View dimView;

  @NonNull
  public final LinearLayout infoFrame;

  @NonNull
  public final RecyclerView playRecycler;

  /**
   * StyledPlayerView from the ExoPlayer UI library; bind requires it to be present like every
   * other field.
   */
  @NonNull
  public final StyledPlayerView playerView;

  @NonNull
  public final TextView runningTime;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView userFace;

  @NonNull
  public final TextView userName;

  @NonNull
  public final ConstraintLayout videoFrame;

  /**
   * Takes twenty views plus the root; the parameter order matches both the field declarations and
   * the order of lookups in bind.
   */
  private PlayActivityBinding(@NonNull RelativeLayout rootView, @NonNull TextView appbarTitle,
      @NonNull AppCompatImageView btnBack, @NonNull ImageView btnBgm, @NonNull ImageView btnLock,
      @NonNull ImageView btnMuteVoice, @NonNull ImageView btnStar, @NonNull ImageView btnTransitTime,
      @NonNull ConstraintLayout buttons, @NonNull TextView castPlaying,
      @NonNull LinearLayout contentContainer, @NonNull TextView delayCountTv,
      @NonNull View dimView, @NonNull LinearLayout infoFrame, @NonNull RecyclerView playRecycler,
      @NonNull StyledPlayerView playerView, @NonNull TextView runningTime, @NonNull Toolbar toolbar,
      @NonNull ImageView userFace, @NonNull TextView userName,
      @NonNull ConstraintLayout videoFrame) {
    this.rootView = rootView;
    this.appbarTitle = appbarTitle;
    this.btnBack = btnBack;
    this.btnBgm = btnBgm;
    this.btnLock = btnLock;
    this.btnMuteVoice = btnMuteVoice;
    this.btnStar = btnStar;
    this.btnTransitTime = btnTransitTime;
    this.buttons = buttons;
    this.castPlaying = castPlaying;
    this.contentContainer = contentContainer;
    this.delayCountTv = delayCountTv;
    this.dimView = dimView;
    this.infoFrame = infoFrame;
    this.playRecycler = playRecycler;
    this.playerView = playerView;
    this.runningTime = runningTime;
    this.toolbar = toolbar;
    this.userFace = userFace;
    this.userName = userName;
    this.videoFrame = videoFrame;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to the addView call so that the returned root is this layout's
    // RelativeLayout, not the parent; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayActivityBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in alphabetical field order, so when several views are absent only the first
    // in that order is reported. Someone correcting the layout may meet the next missing id on the
    // following run.
    missingId: {
      id = R.id.appbar_title;
      TextView appbarTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (appbarTitle == null) {
        break missingId;
      }

      id = R.id.btn_back;
      AppCompatImageView btnBack = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_bgm;
      ImageView btnBgm = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnBgm == null) {
        break missingId;
      }

      id = R.id.btn_lock;
      ImageView btnLock = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnLock == null) {
        break missingId;
      }

      id = R.id.btn_mute_voice;
      ImageView btnMuteVoice = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnMuteVoice == null) {
        break missingId;
      }

      id = R.id.btn_star;
      ImageView btnStar = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnStar == null) {
        break missingId;
      }

      id = R.id.btn_transit_time;
      ImageView btnTransitTime = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnTransitTime == null) {
        break missingId;
      }

      id = R.id.buttons;
      ConstraintLayout buttons = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.cast_playing;
      TextView castPlaying = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (castPlaying == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      LinearLayout contentContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.delay_count_tv;
      TextView delayCountTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (delayCountTv == null) {
        break missingId;
      }

      id = R.id.dim_view;
      // No cast here because the field type is View; a missing dim_view still breaks out like the
      // others.
      View dimView = ViewBindings.findChildViewById(rootView, id);
      if (dimView == null) {
        break missingId;
      }

      id = R.id.info_frame;
      LinearLayout infoFrame = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (infoFrame == null) {
        break missingId;
      }

      id = R.id.play_recycler;
      RecyclerView playRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (playRecycler == null) {
        break missingId;
      }

      id = R.id.player_view;
      // A view under player_view that is not a StyledPlayerView makes this cast throw
      // ClassCastException before the null check is reached.
      StyledPlayerView playerView = (StyledPlayerView) ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.running_time;
      TextView runningTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (runningTime == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // toolbar is the same id that SubsActivityBinding binds; each binding searches beneath its
      // own rootView.
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.user_face;
      ImageView userFace = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (userFace == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.video_frame;
      ConstraintLayout videoFrame = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (videoFrame == null) {
        break missingId;
      }

      // Reached only after all twenty lookups returned non-null; a root that is not a
      // RelativeLayout fails this cast.
      return new PlayActivityBinding((RelativeLayout) rootView, appbarTitle, btnBack, btnBgm,
          btnLock, btnMuteVoice, btnStar, btnTransitTime, buttons, castPlaying, contentContainer,
          delayCountTv, dimView, infoFrame, playRecycler, playerView, runningTime, toolbar,
          userFace, userName, videoFrame);
    }
    // getResourceName gives the package:type/entry name of the first missing id. For example, it
    // gives btn_star if every lookup before it succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
