/*
 * Immutable pair of an optional Long value and a bonus provider, built only within this package
 * and read through its getters.
 */
package net.zalvotix.androidresub.sweeps.topbar;

import com.annimon.stream.Optional;

import net.zalvotix.androidresub.megabonus.data.MegaBonusProvider;

public class SweepsActionBarViewState {

  private final Optional<Long> millis;
  private final MegaBonusProvider bonusProvider;

  SweepsActionBarViewState(Optional<Long> millis, MegaBonusProvider bonusProvider) {
    this.millis = millis;
    this.bonusProvider = bonusProvider;
  }

  public MegaBonusProvider getBonusProvider() {
    return bonusProvider;
  }

  public Optional<Long> getMillis() {
    return millis;
  }
}
