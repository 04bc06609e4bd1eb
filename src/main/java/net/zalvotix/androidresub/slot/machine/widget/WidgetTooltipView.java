/*
 * A tooltip view that inflates its own layout, starts invisible and switches between shown and
 * gone through toggle. Its close button, the action-button clicks stream and outside callers all
 * use toggle. getView returns the widget itself.
 */
package net.zalvotix.androidresub.slot.machine.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;

import kotlin.Unit;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ui.tooltip.ui.TooltipView;

public class WidgetTooltipView extends FrameLayout implements TooltipView {
  private View view;

  public WidgetTooltipView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflate(context, R.layout.widget_tool_tip_view, this);
    this.setVisibility(INVISIBLE);
    view = findViewById(R.id.tool_tip_view_bg);
    findViewById(R.id.close).setOnClickListener(v -> toggle());
  }

  @Override
  public void setTitle(String title) {}

  @Override
  public void setText(SpannableStringBuilder text) {}

  /**
   * Anything but VISIBLE becomes VISIBLE, so the first call from the starting INVISIBLE shows it;
   * hiding uses GONE, which also frees its layout space.
   */
  public void toggle() {
    this.setVisibility(this.getVisibility() == VISIBLE ? GONE : VISIBLE);
  }

  /**
   * The toggle runs in doOnNext, so action clicks show or hide the tooltip only while something
   * subscribes to this stream.
   */
  public Observable<Unit> clicks() {
    return RxView
      .clicks(findViewById(R.id.action))
      .doOnNext(ignored -> toggle());
  }

  @Override
  public void setOnButtonClickListener(Runnable onButtonClickListener) {
    // Sets the listener on the background view, replacing any earlier one there.
    view.setOnClickListener(v -> onButtonClickListener.run());
  }

  @Override
  public View getView() {
    return this;
  }
}
