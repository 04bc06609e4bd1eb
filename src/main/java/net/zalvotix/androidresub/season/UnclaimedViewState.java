/*
 * Carries the unclaimed reward count that SeasonViewModel checks before posting the tutorial.
 */
package net.zalvotix.androidresub.season;

public class UnclaimedViewState {
    private final int count;

    UnclaimedViewState(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
