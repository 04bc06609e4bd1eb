/*
 * Builds the sweepstakes top bar from a layout and exposes its enter button and tokens text to
 * callers, either as a Callback or as click streams. bindDecorProvider chooses the background and
 * button art for a bonus provider and passes the same provider on to the timer child. bindTimer
 * sets which of the timer, entries text and enter button are visible. The three animate methods
 * count entries, coins or level text from one number to another over a fixed duration.
 */
package net.zalvotix.androidresub.sweeps.topbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.megabonus.data.MegaBonusProvider;
import net.zalvotix.androidresub.sweeps.button.SweepsTextWithTimerView;
import net.zalvotix.androidresub.util.NumberUtils;

public class SweepsActionBar extends FrameLayout {

  /**
   * Shared duration for the entries, coins and level count-up animations.
   */
  public static final long ANIMATION_DURATION_MS = 500L;

  /**
   * Receives enter button taps through the listener set in the constructor, as long as a callback
   * is registered.
   */
  public interface Callback {
    void onEnterButtonClicked();
  }

  private Callback callback;

  /**
   * Emitted once and completed in onDetachedFromWindow, after which the field is null.
   */
  private Subject<Object> stopSignal = PublishSubject.create();

  private Group groupIwViews;
  private ImageView entriesRightCornerImageView;
  private ImageView enterButtonImageView;
  private ImageView enterButtonTextImageView;
  private ImageView entriesMiddleImageView;
  private ImageView entriesImageViewLeft;
  private TextView commonEntriesTextView;
  private TextView tokensTextView;
  private TextView levelTextView;
  private SweepsTextWithTimerView timerView;

  public SweepsActionBar(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Inflates the layout into this view, so every findViewById below depends on it having run
    // first.
    inflate(context, R.layout.sweeps_top_bar, this);

    groupIwViews = findViewById(R.id.group_entries);
    entriesRightCornerImageView = findViewById(R.id.entries_bg_end);
    enterButtonImageView = findViewById(R.id.sweep_top_bar_enter_button);
    enterButtonTextImageView = findViewById(R.id.sweep_top_bar_enter_button_text);
    entriesMiddleImageView = findViewById(R.id.entries_bg_middle);
    entriesImageViewLeft = findViewById(R.id.entries_bg_left);
    commonEntriesTextView = findViewById(R.id.sweep_top_bar_common_entries_text);
    tokensTextView = findViewById(R.id.sweeps_action_bar_tokens);
    levelTextView = findViewById(R.id.sweeps_top_bar_level);
    timerView = findViewById(R.id.sweep_top_bar_timer);
    // The timer starts hidden.
    timerView.setVisibility(GONE);

    // The null check makes taps that come before setOnEnterButtonClickListener, or after it is
    // given null, do nothing.
    enterButtonImageView.setOnClickListener(v -> {
      if (callback != null)
        callback.onEnterButtonClicked();
    });
  }

  /**
   * Each call builds a new stream over taps on the tokens text, turning each tap into a fresh
   * Object, and RxView.clicks installs its own click listener on that view when subscribed.
   */
  public Observable<Object> tokensClickSubject() {
    return RxView.clicks(tokensTextView)
        .map(__ -> new Object())
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Subscribing sets the enter button's click listener, which takes the place of the constructor's
   * listener, so the Callback is no longer called once this stream has been subscribed.
   */
  public Observable<Object> clicks() {
    return RxView.clicks(enterButtonImageView)
        .map(__ -> new Object())
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Only one callback is held: a later call replaces it, and null turns enter button taps into a
   * no-op.
   */
  public void setOnEnterButtonClickListener(Callback callback) {
    this.callback = callback;
  }

  /**
   * Puts the bar in its enter-button state, with the timer and entries text hidden and the button
   * and its text image shown.
   */
  public void bindTimer(long millisec) {
    timerView.setVisibility(GONE);
    commonEntriesTextView.setVisibility(GONE);
    enterButtonImageView.setVisibility(VISIBLE);
    enterButtonTextImageView.setVisibility(VISIBLE);
  }

  /**
   * Every branch hides the entries group. Premium and classic share the entries background pieces
   * and differ only in the button art, and every other provider gets the common set.
   */
  public void bindDecorProvider(MegaBonusProvider bonusProvider) {
    switch (bonusProvider) {
      case SWEEPSTAKES_PREMIUM:
        groupIwViews.setVisibility(GONE);

        entriesImageViewLeft.setBackgroundResource(R.drawable.common_entries_bg_begin);
        entriesMiddleImageView.setBackgroundResource(R.drawable.entries_bg_scale);
        entriesRightCornerImageView.setBackgroundResource(R.drawable.entries_bg_end);

        enterButtonTextImageView.setImageResource(R.drawable.center_enter_premium_sweeps_button);
        enterButtonImageView.setBackgroundResource(R.drawable.ic_premium_sweep_bg_patch);
        break;

      case SWEEPSTAKES_CLASSIC:
        groupIwViews.setVisibility(GONE);

        entriesImageViewLeft.setBackgroundResource(R.drawable.common_entries_bg_begin);
        entriesMiddleImageView.setBackgroundResource(R.drawable.entries_bg_scale);
        entriesRightCornerImageView.setBackgroundResource(R.drawable.entries_bg_end);

        enterButtonTextImageView.setImageResource(R.drawable.center_enter_classic_sweeps_title);
        enterButtonImageView.setBackgroundResource(R.drawable.ic_classic_sweep_bg_patch);
        break;

      default:
        groupIwViews.setVisibility(GONE);

        entriesImageViewLeft.setBackgroundResource(R.drawable.common_entries_bg_left);
        entriesMiddleImageView.setBackgroundResource(R.drawable.common_entries_bg_scale);
        entriesRightCornerImageView.setBackgroundResource(R.drawable.common_entries_bg_end);

        enterButtonTextImageView.setImageResource(R.drawable.center_enter_common_sweeps_title);
        enterButtonImageView.setBackgroundResource(R.drawable.ic_common_sweep_bg_patch);
        break;
    }

    // The timer child gets the same provider, so its look follows the bar's.
    timerView.bindDecorProvider(bonusProvider);
  }

  public void animateEntriesValue(long startValue, long endValue) {
    animateTextValue(commonEntriesTextView, startValue, endValue, ANIMATION_DURATION_MS);
  }

  public void animateCoinsValue(long startValue, long endValue) {
    animateTextValue(tokensTextView, startValue, endValue, ANIMATION_DURATION_MS);
  }

  public void animateLevelValue(long startValue, long endValue) {
    animateTextValue(levelTextView, startValue, endValue, ANIMATION_DURATION_MS);
  }

  /**
   * Runs a 0 to 1 fraction over the given duration and, on each frame, writes start plus that
   * share of the difference, truncated to a long and passed through
   * NumberUtils.commaSeparatedNumber. For 1000 to 1500 at fraction 0.5 the delta is 500 and the
   * value is 1250. For 1500 to 1000 at fraction 0.3 it is 1500 plus -150, or 1350.
   */
  private void animateTextValue(TextView textView, long startValue, long endValue, long duration) {
    long delta = endValue - startValue;

    // Each call starts its own animator, and earlier animators on the same view are not stopped
    // here.
    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    animator.addUpdateListener(animation -> {
      float animatedLogic = (float) animation.getAnimatedValue();

      String text = NumberUtils.commaSeparatedNumber(startValue + (long) (delta * animatedLogic));
      textView.setText(text);
    });

    animator.setDuration(duration);
    animator.start();
  }

  /**
   * Emits on stopSignal and completes it when the view leaves the window, then drops the
   * reference.
   */
  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    stopSignal.onNext(new Object());
    stopSignal.onComplete();
    stopSignal = null;

  }

  /**
   * Hands callers the tokens view itself.
   */
  public TextView getTokensTextView() {
    return tokensTextView;
  }
}
