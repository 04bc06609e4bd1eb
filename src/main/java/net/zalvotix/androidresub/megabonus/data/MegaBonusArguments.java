/*
 * Maps label strings to enum constants, with each constant holding one label text.
 */
package net.zalvotix.androidresub.megabonus.data;

import com.annimon.stream.Stream;

public enum  MegaBonusArguments {

    EMPTY("")
    , TIMER_MEGA_BONUS("Timer MEGABONUS")
    , BUTTON_MEGA_BONUS("Button MEGABONUS")
    , TIMER_MINI_BONUS("Timer MINIBONUS")
    , BUTTON_MINI_BONUS("Button MINIBONUS")
    , TIMER_FREESPIN_BONUS("Timer FREESPINBONUS")
    , BUTTON_FREESPIN_BONUS("Button FREESPINBONUS")
    , ACCUMULATED_INDICATOR("Accumulated INDICATOR")
    , CLOSE("CLOSE")
    , PLACER("PLACER")
    , BADGE_MINIBONUS("Badge MINIBONUS")
    , BADGE_MEGABONUS("Badge MEGABONUS")
    , BADGE_FREESPINBONUS("Badge FREESPINBONUS")
    , STACK_MINIBONUS("Stack MINIBONUS")
    , STACK_MEGABONUS("Stack MEGABONUS")
    , STACK_FREESPINBONUS("Stack FREESPINBONUS")
    , SHOWSURVEY("SHOWSURVEY")
    , REWARD("REWARD")
    , SHOWSPECIALOFFER("SHOWSPECIALOFFER");

    /**
     * The label compared by of(), set once in the constructor.
     */
    private String value;

    MegaBonusArguments(final String value) {
        this.value = value;
    }

    /**
     * Scans the constants in declaration order and returns the first whose label equals text
     * ignoring case, so "button megabonus" gives BUTTON_MEGA_BONUS. A null or unmatched text falls
     * back to EMPTY instead of throwing.
     */
    public static MegaBonusArguments of(final String text) {
        return Stream
                .ofNullable(values())
                .filter(arguments -> arguments.value.equalsIgnoreCase(text))
                .findFirst()
                .orElse(EMPTY);
    }
}
