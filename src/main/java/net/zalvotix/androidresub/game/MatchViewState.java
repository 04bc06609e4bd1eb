/*
 * Carries two values for the match screen, both set once in the constructor: a move limit and
 * whether ads are available.
 */
package net.zalvotix.androidresub.game;

public class MatchViewState {

    private int maxMoves;

    private boolean adsAvailable;

    public MatchViewState(int maxMoves, boolean adsAvailable) {
        this.maxMoves = maxMoves;
        this.adsAvailable = adsAvailable;
    }

    /**
     * Returns the move limit that was passed as maxMoves.
     */
    public int getDiamonds() {
        return maxMoves;
    }

    public boolean isAdsAvailable() {
        return adsAvailable;
    }
}
