package net.zalvotix.androidresub.game;

/**
 * The three kinds of game dialog: game over, won and interrupt.
 */
public enum GameDialogTypes {
  GAME_OVER, WON, INTERRUPT
}
