/*
 * Contract for answering an ad request; ready tells whether an ad can be played now.
 */
package net.zalvotix.androidresub.ads;

public interface STWInAdsRequestCallback {
    public void callback(boolean ready);
}
