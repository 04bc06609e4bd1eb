/*
 * Shows a badge with a count taken from the cached Initialize, and hides the badge when the count
 * is zero. refresh follows the user's timers and counts the entries equal to 0 in the free spins,
 * mega and mini bonus lists. It then adds the three counts and passes the sum to bind.
 */
package net.zalvotix.androidresub.lobby;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.annimon.stream.LongStream;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.util.Collection;
import java.util.Locale;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.megabonus.data.MegaBonusTimers;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;

public class BageView extends FrameLayout {

  public static final String BAGE_UI_FORMAT = " %d ";
  private TextView value;
  private ViewGroup container;

  public BageView(Context context,
      AttributeSet attrs) {
    super(context, attrs);
    inflate(context, R.layout.bage_view, this);
    value = findViewById(R.id.bage_view_text);
    container = findViewById(R.id.bage_view_container);
  }

  /**
   * Zero clears the text and hides the container. Any other value is formatted with surrounding
   * spaces, and the container is shown only if it was GONE. Example: counts 1, 0 and 2 give " 3 ".
   */
  public void bind(final long value) {
    if (value == 0) {
      this.value.setText(null);
      this.container.setVisibility(GONE);
    } else {
      final String text = applyFormat(value);
      this.value.setText(text);
      if (this.container.getVisibility() == GONE) {
        this.container.setVisibility(VISIBLE);
      }
    }
  }

  /**
   * Streams the elements of a collection, or an empty stream when it is null.
   */
  public static <T> Stream<T> ofNullable(Collection<T> collection) {
    return collection == null
        ? Stream.empty()
        : Stream.ofNullable(collection);
  }

  /**
   * Yields at most one timers object; a null Initialize, user or timers at any link gives an empty
   * stream.
   */
  private Stream<MegaBonusTimers> timerStream(Initialize initialize) {
    return Stream.ofNullable(initialize)
        .map(Optional::ofNullable)
        .filter(Optional::isPresent)
        .map(Optional::get)
        .map(Root::getUser)
        .map(Optional::ofNullable)
        .filter(Optional::isPresent)
        .map(Optional::get)
        .map(User::getTimers)
        .map(Optional::ofNullable)
        .filter(Optional::isPresent)
        .map(Optional::get);
  }

  /**
   * Each count reads Initialize.get() on its own, so the three lists come from whatever is cached
   * at each call.
   */
  public void refresh() {
    final long freeSpinsBonusCount = timerStream(Initialize.get())
        .flatMap(megaBonusTimers -> ofNullable(megaBonusTimers.getFreeSpinsBonus()))
        .filter(aLong -> aLong == 0)
        .count();
    final long megaBonusCount = timerStream(Initialize.get())
        .flatMap(megaBonusTimers -> ofNullable(megaBonusTimers.getMegaBonus()))
        .filter(aLong -> aLong == 0)
        .count();
    final long miniBonusCount = timerStream(Initialize.get())
        .flatMap(megaBonusTimers -> ofNullable(megaBonusTimers.getMiniBonus()))
        .filter(aLong -> aLong == 0)
        .count();
    final long sum = LongStream.of(freeSpinsBonusCount, megaBonusCount, miniBonusCount).sum();
    bind(sum);
  }

  /**
   * Formats with the default locale, so digits follow the device's locale.
   */
  private String applyFormat(final long bagesCount) {
    return String.format(Locale.getDefault(), BAGE_UI_FORMAT, bagesCount);
  }
}
