/*
 * Bonus source kinds. MegaBonusWinRo parcels them by ordinal, so the order of the constants
 * matters.
 */
package net.zalvotix.androidresub.megabonus.data;

public enum MegaBonusProvider {

    SWEEPSTAKES_PREMIUM
    , SWEEPSTAKES_NON_IW
    , SWEEPSTAKES_CLASSIC
    , FREESPINBONUS
    , MEGABONUS
    , MINIBONUS
}
