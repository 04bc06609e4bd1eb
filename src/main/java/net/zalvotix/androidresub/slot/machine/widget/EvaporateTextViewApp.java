package net.zalvotix.androidresub.slot.machine.widget;

import android.content.Context;

import com.hanks.htextview.base.HTextView;

/**
 * Text that rises into place while fading in, holds for a moment and then evaporates upwards. The
 * listener hears the end once the text has gone. The timings match the spacing SlotMachineActivity
 * leaves between two texts: 450 ms plus 22.5 ms per further character to appear, then 1200 ms to
 * hold and evaporate.
 */
public class EvaporateTextViewApp extends HTextView {
  private static final long CHAR_DURATION = 450;
  private static final long HOLD_DURATION = 600;
  private static final long EVAPORATE_DURATION = 600;

  public EvaporateTextViewApp(Context context) {
    super(context);
  }

  @Override
  public void animateText(CharSequence text) {
    setText(text);
    int length = text == null || text.length() == 0 ? 1 : text.length();
    long appearDuration = (long) (CHAR_DURATION + CHAR_DURATION / 20f * (length - 1));
    float rise = getTextSize();
    animate().cancel();
    setAlpha(0f);
    setTranslationY(rise);
    animate()
        .alpha(1f)
        .translationY(0f)
        .setStartDelay(0)
        .setDuration(appearDuration)
        .withEndAction(() -> animate()
            .alpha(0f)
            .translationY(-rise)
            .setStartDelay(HOLD_DURATION)
            .setDuration(EVAPORATE_DURATION)
            .withEndAction(this::onAnimationEnd));
  }
}
