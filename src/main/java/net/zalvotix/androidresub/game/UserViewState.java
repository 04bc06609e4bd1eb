/*
 * Carries two values for the user display, both set once in the constructor: a diamond count and
 * whether ads are available.
 */
package net.zalvotix.androidresub.game;

public class UserViewState {

    private int diamonds;

    private boolean adsAvailable;

    public UserViewState(int diamonds, boolean adsAvailable) {
        this.diamonds = diamonds;
        this.adsAvailable = adsAvailable;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public boolean isAdsAvailable() {
        return adsAvailable;
    }
}
