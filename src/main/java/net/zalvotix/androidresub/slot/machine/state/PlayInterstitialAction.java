/*
 * The three values a PlayingInterstitialAdState carries to tell its cases apart.
 */
package net.zalvotix.androidresub.slot.machine.state;

public enum PlayInterstitialAction {
  GENERAL,
  OPEN_LOBBY,
  AFTER_ENTRIES,
}
