/*
 * A GeneralState that carries one PlayInterstitialAction, set at construction and read back
 * through getAction; a null is stored as given.
 */
package net.zalvotix.androidresub.slot.machine.state;

import net.zalvotix.androidresub.general.GeneralState;

public class PlayingInterstitialAdState implements GeneralState {

  private final PlayInterstitialAction action;

  public PlayingInterstitialAdState(PlayInterstitialAction action) {
    this.action = action;
  }

  public PlayInterstitialAction getAction() {
    return action;
  }
}
