/*
 * Tile widget wrapping an inflated button: background and text calls go to the button, and once a
 * click listener is set the view takes every touch itself, so the listener fires instead of the
 * button.
 */
package net.zalvotix.androidresub.mahjong;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.util.DisplayUtils;

class TileView extends FrameLayout {
  private Button button;
  private View.OnClickListener onClickListener;

  public TileView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflate(context, R.layout.tile_view, this);
    // Gives each instance a unique view id at runtime.
    this.setId(View.generateViewId());
    button = findViewById(R.id.button);
  }

  @Override
  public void setBackgroundResource(int resid) {
    button.setBackgroundResource(resid);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Children are re-measured to exactly the frame's measured size, so the button fills the whole
    // tile.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }
  }

  @Override
  public void setOnClickListener(View.OnClickListener callback) {
    super.setOnClickListener(callback);
    onClickListener = callback;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return onClickListener != null;
  }

  /**
   * Fixes the tile at 64 by 77 units converted by DisplayUtils.intToDp; the params object just set
   * is then changed in place.
   */
  public void adjustSize() {
    setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    layoutParams.width = DisplayUtils.intToDp(64, getContext());
    layoutParams.height = DisplayUtils.intToDp(77, getContext());
  }

  public void setText(String string) {
    button.setText(string);
  }
}
