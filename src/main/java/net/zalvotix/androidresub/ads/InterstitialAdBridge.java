/*
 * Contract for an interstitial source whose listener hears of start, completion or unavailability.
 */
package net.zalvotix.androidresub.ads;

public interface InterstitialAdBridge {
    void setListener(Listener listener);
    void play();
    void destroy();
    interface Listener {

        void onCompleted();

        void onAdNotAvailable();

        void onStart();
    }
}
