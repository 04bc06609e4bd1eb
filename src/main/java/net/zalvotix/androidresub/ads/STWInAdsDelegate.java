/*
 * Contract for an ad provider that loads and plays rewarded and interstitial ads, shows an
 * offerwall and reacts to the ad activity closing; STWInAds creates one and disposes it on unbind.
 */
package net.zalvotix.androidresub.ads;

import android.app.Activity;

import net.zalvotix.androidresub.ui.SlotsActivity;

public interface STWInAdsDelegate {
    void requestReward(STWInAdsRequestCallback callback);
    void playReward(Activity activity, Runnable onComplete);

    boolean isRewardReady();

    boolean isInterstitialReady();

    void requestInterstitial(STWInAdsRequestCallback callback);
    void playInterstitial(Activity activity, Runnable onComplete);

    void showOfferwall(Activity activity);
    void onAdActivityClose(SlotsActivity activity);

    void dispose();
}
