/*
 * Describes what a game dialog shows as a set of state classes, which callers tell apart by their
 * type. A game-over state carries a maxMoves count, and a won state carries rating points and
 * Match16UserDataRo data. The interrupt, oops and empty states carry no data at all.
 */
package net.zalvotix.androidresub.game;

import net.zalvotix.androidresub.game.network.Match16UserDataRo;

public interface GameDialogViewState {

  class GameOverState implements GameDialogViewState {

    private final int maxMoves;

    public GameOverState(final int maxMoves) {
      this.maxMoves = maxMoves;
    }

    int getMaxMoves() {
      return maxMoves;
    }
  }

  class WonState implements GameDialogViewState {

    private final long ratingPoints;
    private final Match16UserDataRo userRo;

    public WonState(final long ratingPoints, final Match16UserDataRo userRo) {
      this.ratingPoints = ratingPoints;
      this.userRo = userRo;
    }

    long getRatingPoints() {
      return ratingPoints;
    }

    public Match16UserDataRo getUserMatch16() {
      return userRo;
    }
  }

  class InterruptState implements GameDialogViewState {}

  class OopsState implements GameDialogViewState {}
  class EmptyState implements GameDialogViewState {}

}
