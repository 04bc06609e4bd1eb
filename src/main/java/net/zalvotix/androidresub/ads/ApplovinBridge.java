/*
 * Wraps an AppLovin MAX rewarded ad as an AdBridge: the constructor starts a load, show plays a
 * ready ad or starts a new load, and MAX callbacks report to the listener. isPlaying, set in show,
 * tells onAdHidden whether the video ended early, and each hide or display failure triggers a
 * reload for the next show.
 */
package net.zalvotix.androidresub.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.zalvotix.androidresub.InstrumentedUtil;

public class ApplovinBridge implements AdBridge, MaxRewardedAdListener {
    private Activity activity;
    private Listener listener;

    private String adUnitId;


    
    private boolean sdkInitialized;
    private boolean isCompleted;
    private String userId;

    private boolean isPlaying;

    private int retryAttempt;

    private MaxRewardedAd rewardedAd;
    public ApplovinBridge(Activity activity, String adUnitId)
    {
        this.adUnitId = adUnitId;
        this.activity = activity;

        createRewardedAd();
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void dispose() {
        isPlaying = false;
    }

    /**
     * Returns early when an ad is ready; otherwise gets the MaxRewardedAd for the unit id,
     * registers this as listener and starts a load whose result arrives in onAdLoaded or
     * onAdLoadFailed.
     */
    void createRewardedAd(){
        if (rewardedAd!=null && rewardedAd.isReady()){
            return;
        }

        Log.d("APPLOVIN","Unit Id " + adUnitId);

        // Fall back to the default ad unit when none was given
        if(adUnitId==null){
            adUnitId = "YOUR_APPLOVIN_AD_UNIT_ID";
        }

        rewardedAd = MaxRewardedAd.getInstance( adUnitId, activity );
        rewardedAd.setListener(this);
        rewardedAd.loadAd();
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        // A successful load resets the backoff, so the next failure again waits 2 seconds.
        retryAttempt = 0;
        if(listener != null)
            listener.onAvailable();
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        // onRewardedVideoCompleted clears isPlaying first, so reaching here with it set means the
        // ad closed before completing, and the listener gets onCanceled.
        if (isPlaying) {
            isPlaying = false;
            if(listener != null)
                listener.onCanceled();
        }
        rewardedAd.loadAd();

    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {

        // Rewarded ad failed to load.
        // Retry with exponentially higher delays, up to a maximum delay (in this case 64 seconds).
        retryAttempt++;
        // retryAttempt 1 gives 2^1 = 2 s, 3 gives 8 s, and 6 or more stays at 2^6 = 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        // The no-argument Handler binds to the looper of the thread running this callback.
        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                rewardedAd.loadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        // Rewarded ad failed to display; load the next ad.
        isPlaying = false;
        if(listener != null)
            listener.onCanceled();
        rewardedAd.loadAd();

    }

    @Override
    public void onRewardedVideoStarted(final MaxAd ad) {
    }

    @Override
    public void onRewardedVideoCompleted(final MaxAd ad) {
        isPlaying = false;
        isCompleted = true;

        if(listener != null)
            listener.onCompleted();

        isCompleted=false;
    }

    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
        // Rewarded ad was displayed and user should receive the reward
    }



    @Override
    public void show(String userId) {
        // With no ready ad, the listener hears nothing here; it gets onAvailable once the new load
        // succeeds.
        if (rewardedAd!=null && rewardedAd.isReady())
        {
            isPlaying = true;
            rewardedAd.showAd();
            InstrumentedUtil.trackAnalytics("Rewarded Video View");
            HashMap<String, String> inAnalyticsValues = new HashMap<String, String>();
            inAnalyticsValues.put("prop","Rewarded");

            // The Adjust event, with fixed revenue of 0.01 USD, is tracked when showAd is called,
            // not when the video completes.
            AdjustEvent adjustEvent = new AdjustEvent("s5seup");
            adjustEvent.setRevenue(0.01, "USD");
            Adjust.trackEvent(adjustEvent);
        }
        else {
            createRewardedAd();
        }
    }



    @FunctionalInterface
    public interface CustomDataFactory {
        String accept();
    }
}
