/*
 * Wraps an AppLovin MAX interstitial as an InterstitialAdBridge: play shows a ready ad or starts a
 * load and reports the ad as unavailable, MAX callbacks drive the listener, and destroy releases
 * the ad. After each hide or display failure a new load begins, and failed loads retry with
 * growing delays.
 */
package net.zalvotix.androidresub.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;

public class ApplovinInterstitialAdBridge implements InterstitialAdBridge, MaxAdListener {

    private MaxInterstitialAd interstitialAd;
    private InterstitialAdBridge.Listener listener;
    private boolean isPlaying;
    private boolean isSdkInitialized;
    private final InAnalytics inAnalytics;

    private Activity activity;
    private String adUnitId;

    public ApplovinInterstitialAdBridge(Activity activity, String adUnitId){
        // Fetches the shared InAnalytics; if none exists yet, this activity becomes the context
        // its sinks are built with.
        inAnalytics = InAnalytics.getInstance(activity);
        this.activity = activity;
        this.adUnitId = adUnitId;
        createInterstitialAd();
    }

    void createInterstitialAd() {
        // Keeps a ready ad; a non-ready one is destroyed before a new MaxInterstitialAd replaces
        // it, so the old instance is released rather than left loading.
        if (interstitialAd!=null && interstitialAd.isReady()){
            return;
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new MaxInterstitialAd( adUnitId, activity );
        interstitialAd.setListener(this);

        // Load the first ad
        interstitialAd.loadAd();

    }
    @Override
    public void onAdLoaded(final MaxAd ad)
    {
        // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'

        // Reset retry attempt
        retryAttempt = 0;
    }

    /**
     * Shared by onAdLoaded, which resets it, and onAdLoadFailed, which raises it to pick the retry
     * delay.
     */
    private int retryAttempt;

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        // Interstitial ad failed to load
        // Retry with exponentially higher delays, up to a maximum delay (in this case 64 seconds)

        retryAttempt++;
        // Same backoff as the rewarded bridge: attempt 2 waits 4 s, attempt 6 and beyond wait 64
        // s.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        new Handler().postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                // destroy may have set interstitialAd to null before the delayed retry runs; the
                // retry is then skipped.
                if (interstitialAd != null)
                    interstitialAd.loadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
    {
        // Interstitial ad failed to display; load the next ad
        interstitialAd.loadAd();

        if(listener != null)
            listener.onAdNotAvailable();
    }

    @Override
    public void onAdDisplayed(final MaxAd ad)
    {
        // The view is counted, and the listener gets onStart, when the ad is displayed, not when
        // play is called.
        InstrumentedUtil.trackAnalytics("Interstitial View");

        if(listener != null)
            listener.onStart();
        HashMap<String, String> inAnalyticsValues = new HashMap<String, String>();
        inAnalyticsValues.put("prop","Interstitial");
        Adjust.trackEvent(new AdjustEvent("gl9mxm"));
    }

    @Override
    public void onAdClicked(final MaxAd ad)
    {
        Log.d("MYTAG","inter clicked " + (listener==null));

        // Clicks reach every InAnalytics sink as the event "Ad Click", alongside an Adjust event
        // with a fixed token.
        inAnalytics.logEvent("Ad Click");
        HashMap<String, String> inAnalyticsValues = new HashMap<String, String>();
        inAnalyticsValues.put("prop","Watch Video");
        Adjust.trackEvent(new AdjustEvent("gl9mxm"));
    }

    @Override
    public void onAdHidden(final MaxAd ad)
    {
        // Interstitial ad is hidden. Pre-load the next ad
        if(listener != null)
            listener.onCompleted();
        interstitialAd.loadAd();
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * With no ready ad this starts a load and tells the listener that no ad is available.
     */
    @Override
    public void play() {
        Log.d("MYTAG","inter play " + isPlaying);
        if (interstitialAd != null&&interstitialAd.isReady()){
            interstitialAd.showAd();
        }
        else{
            createInterstitialAd();
            if(listener != null)
                listener.onAdNotAvailable();
        }
    }

    /**
     * Releases the timer disposable and the ad object; the listener stays set.
     */
    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        // timerDisposable starts as Disposables.empty(), which is not disposed, so the first
        // destroy disposes it and sets it to null; later destroys skip it.
        if(timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    private Disposable timerDisposable = Disposables.empty();



}
