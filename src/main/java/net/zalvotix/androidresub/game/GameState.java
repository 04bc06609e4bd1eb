/*
 * Lists the states a game cell can be in; GameViewHolder animates MATCH, OPEN and CLOSE.
 */
package net.zalvotix.androidresub.game;

public enum GameState {
    UNDEFINED,
    MATCH,
    CLOSE,
    OPEN;
}
