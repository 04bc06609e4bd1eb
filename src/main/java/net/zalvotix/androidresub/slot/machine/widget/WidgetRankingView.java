/*
 * A compound view that inflates the ranking layout into itself and caches its rank, name and
 * tooltip-target children. All three constructors reach the same inflation, and the setters write
 * straight into those text views.
 */
package net.zalvotix.androidresub.slot.machine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ui.tooltip.TooltipLocation;

public class WidgetRankingView extends FrameLayout {

  private TextView rank;
  private TextView name;
  private View tooltipTarget;

  public WidgetRankingView(final Context context) {
    this(context, null);
  }

  public WidgetRankingView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WidgetRankingView(
    final Context context,
    final AttributeSet attrs,
    final int defStyleAttr
  ) {
    super(context, attrs, defStyleAttr);
    inflate(context, R.layout.widget_ranking, this);
    rank = findViewById(R.id.indicator);
    name = findViewById(R.id.name);
    tooltipTarget = findViewById(R.id.tooltip_target);
  }

  /**
   * Every click anywhere on the widget yields a new TooltipLocation built from the tooltip-target
   * child, so a tooltip anchors there rather than on the whole view.
   */
  public Observable<TooltipLocation> clicks() {
    return RxView
      .clicks(this)
      .map(ignored -> new TooltipLocation(tooltipTarget));
  }

  /**
   * Shown as plain decimal text; for example, 12 becomes "12".
   */
  public void setRankLevel(long value) {
    rank.setText(String.valueOf(value));
  }

  public void setSeasonName(String value) {
    name.setText(value);
  }
}
