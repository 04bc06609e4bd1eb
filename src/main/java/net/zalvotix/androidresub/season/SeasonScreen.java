/*
 * Selects the season endpoints; SeasonViewModel's fetch switches throw on ANY.
 */
package net.zalvotix.androidresub.season;

public enum SeasonScreen {
    LOBBY, SWEEPS_CENTER, ANY;

}
