/*
 * Gives typed, final references to the eleven required child views of the item__exercise_graph
 * layout and to its ConstraintLayout root. Both inflate overloads end in bind, and bind is the
 * only caller of the private constructor, so every instance has all eleven fields set. bind looks
 * the ids up in a fixed order and throws NullPointerException for the first one it cannot find. A
 * caller therefore gets either a fully populated binding or an exception, never a partial one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.syrania.skinnyyoga.R;
import com.syrania.skinnyyoga.view.MountainChart;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class ExerciseGraphBinding implements androidx.viewbinding.ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it already typed as ConstraintLayout
   * so callers need no cast.
   */
  @androidx.annotation.NonNull
  private final ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final TextView averageTime;

  @androidx.annotation.NonNull
  public final MaterialButton btnMonth;

  @androidx.annotation.NonNull
  public final MaterialButton btnWeek;

  @androidx.annotation.NonNull
  public final MaterialButton btnYear;

  /**
   * Typed as MountainChart, so the view under R.id.chart must be that class or a subclass, or the
   * assignment in bind fails with ClassCastException.
   */
  @androidx.annotation.NonNull
  public final MountainChart chart;

  @androidx.annotation.NonNull
  public final ImageView clockIcon;

  @androidx.annotation.NonNull
  public final TextView exerciseTimeLabel;

  @androidx.annotation.NonNull
  public final Guideline guideHeader;

  @androidx.annotation.NonNull
  public final TextView todayExerciseTime;

  @androidx.annotation.NonNull
  public final TextView todayLabel;

  @androidx.annotation.NonNull
  public final TextView userName;

  private ExerciseGraphBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull TextView averageTime, @androidx.annotation.NonNull MaterialButton btnMonth,
      @androidx.annotation.NonNull MaterialButton btnWeek, @androidx.annotation.NonNull MaterialButton btnYear,
      @androidx.annotation.NonNull MountainChart chart, @androidx.annotation.NonNull ImageView clockIcon,
      @androidx.annotation.NonNull TextView exerciseTimeLabel,
      @androidx.annotation.NonNull Guideline guideHeader,
      @androidx.annotation.NonNull TextView todayExerciseTime, @androidx.annotation.NonNull TextView todayLabel,
      @androidx.annotation.NonNull TextView userName) {
    // Only bind calls this, and only after each lookup has returned non-null, so the NonNull
    // annotations hold for every instance.
    this.rootView = rootView;
    this.averageTime = averageTime;
    this.btnMonth = btnMonth;
    this.btnWeek = btnWeek;
    this.btnYear = btnYear;
    this.chart = chart;
    this.clockIcon = clockIcon;
    this.exerciseTimeLabel = exerciseTimeLabel;
    this.guideHeader = guideHeader;
    this.todayExerciseTime = todayExerciseTime;
    this.todayLabel = todayLabel;
    this.userName = userName;
  }

  @Override
  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static ExerciseGraphBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ExerciseGraphBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so the root's layout params come from it.
    // attachToRoot stays false so that inflate returns the layout's own root rather than parent,
    // which is the view bind expects to search and cast.
    View root = inflater.inflate(R.layout.item__exercise_graph, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static ExerciseGraphBinding bind(@androidx.annotation.NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup stores its id before searching, so after a break id still holds the view that
    // failed. For example, a layout lacking btn_week stops at the third lookup and reports
    // btn_week, even if btn_year is also missing.
    missingId: {
      id = R.id.average_time;
      TextView averageTime = ViewBindings.findChildViewById(rootView, id);
      if (averageTime == null) {
        break missingId;
      }

      id = R.id.btn_month;
      MaterialButton btnMonth = ViewBindings.findChildViewById(rootView, id);
      if (btnMonth == null) {
        break missingId;
      }

      id = R.id.btn_week;
      MaterialButton btnWeek = ViewBindings.findChildViewById(rootView, id);
      if (btnWeek == null) {
        break missingId;
      }

      id = R.id.btn_year;
      MaterialButton btnYear = ViewBindings.findChildViewById(rootView, id);
      if (btnYear == null) {
        break missingId;
      }

      id = R.id.chart;
      MountainChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.clock_icon;
      ImageView clockIcon = ViewBindings.findChildViewById(rootView, id);
      if (clockIcon == null) {
        break missingId;
      }

      id = R.id.exercise_time_label;
      TextView exerciseTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (exerciseTimeLabel == null) {
        break missingId;
      }

      id = R.id.guide_header;
      Guideline guideHeader = ViewBindings.findChildViewById(rootView, id);
      if (guideHeader == null) {
        break missingId;
      }

      id = R.id.today_exercise_time;
      TextView todayExerciseTime = ViewBindings.findChildViewById(rootView, id);
      if (todayExerciseTime == null) {
        break missingId;
      }

      id = R.id.today_label;
      TextView todayLabel = ViewBindings.findChildViewById(rootView, id);
      if (todayLabel == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed. The cast assumes the bound view is a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new ExerciseGraphBinding((ConstraintLayout) rootView, averageTime, btnMonth, btnWeek,
          btnYear, chart, clockIcon, exerciseTimeLabel, guideHeader, todayExerciseTime,
          todayLabel, userName);
    }
    // Runs only after a break. getResourceName turns the numeric id into its full package:id/entry
    // name so the message can say which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
