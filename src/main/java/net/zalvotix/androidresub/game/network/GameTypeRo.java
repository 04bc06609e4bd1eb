package net.zalvotix.androidresub.game.network;

public enum GameTypeRo {
    /**
     * Table.fromNetwork maps each constant to a Table type code.
     */
    THREE, // 3x3
    FOUR, // 4x4
    FIVE, // 5x5
    CONSTRUCTOR
}
