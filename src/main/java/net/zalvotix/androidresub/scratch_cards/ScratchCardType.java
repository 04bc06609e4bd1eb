/*
 * Scratch-card kinds; getName gives the string GetScratchCardAsyncTask puts into the request URL.
 */
package net.zalvotix.androidresub.scratch_cards;

public enum ScratchCardType {
    NONE("None"),
    SWEEP("sweep"),
    REGULAR("Regular"),
    BONUS("Bonus");

    private String name;


    ScratchCardType(String s) {
        name = s;
    }

    public String getName() {
        return name;
    }
}
