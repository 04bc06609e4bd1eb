/*
 * Holds per-placement ad readiness timers, a persisted ads-disabled flag and the ad provider for
 * an activity. bindView sets up the provider and reads the flag once until unbind,
 * StartTimerForADS starts each placement's timer once, and setServerAvailableForPlace toggles a
 * placement by type.
 */
package net.zalvotix.androidresub.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import net.zalvotix.androidresub.ZalvoTixApplication;

public class STWInAds
{

    public final int TIME_DELAY_AD_IN_GAMEPLAY = 0;
    public final int TIME_DELAY_AD_RETURN_TO_LOBBY = 0;
    public final int TIME_DELAY_AD_ON_RUN_GAME = 0;

    private final String DISABLE_ADS = "In.Ads.Disable";


    public int runGameplayAdsMinutes = 10;
    public int showAfterXEntries = 10;

    private boolean isInit = false;
    private boolean disableAds = false;

    public boolean isInitTimer;


    private STWInAdsDelegate[] adsProviders;

    public STWInAds(){
        // One DelayerAd per TypeAd value, so getDelayerAd finds every type; with all delays 0,
        // each becomes ready on the main looper's next turn after its timer starts.
        delayerAdMass = new DelayerAd[]{
          new DelayerAd(TIME_DELAY_AD_IN_GAMEPLAY, TypeAd.InGameplay),
          new DelayerAd(TIME_DELAY_AD_RETURN_TO_LOBBY, TypeAd.ReturnToLobby),
          new DelayerAd(TIME_DELAY_AD_ON_RUN_GAME, TypeAd.OnRunGame),
          new DelayerAd(0, TypeAd.AfterEntries)};
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private DelayerAd[] delayerAdMass;

    public void setServerAvailableForPlace(TypeAd id, boolean available)
    {
        DelayerAd d = getDelayerAd(id);
        if (d != null)
        {
            d.serverAvailable = available;
        }
    }

    public void StartTimerForADS()
    {
        // isInitTimer makes this one-shot; calling again never re-arms the timers.
        if (isInitTimer) return;
        for(DelayerAd delayerAd: delayerAdMass)
        {
            delayerAd.StartTimer();
        }
        isInitTimer = true;
    }

    public  STWInAds bindView(Activity activity)
    {
        if(!isInit)
        {
            // Only one provider, STWInAdsFyber, is created; isInit stays set until unbind, so
            // repeat calls keep the first activity's provider.
            adsProviders = new STWInAdsDelegate[1];
            adsProviders[0] = new STWInAdsFyber(activity);

            disableAds = ZalvoTixApplication.APP.getAppPreferences().getBoolean(DISABLE_ADS, false);

            isInit = true;
        }
        return this;
    }

    public void unbind()
    {
        // Needs bindView to have run, since adsProviders is only assigned there; clearing isInit
        // makes the next bindView build a new provider.
        isInit = false;
        if(adsProviders[0] != null)
            adsProviders[0].dispose();
    }

    DelayerAd getDelayerAd(TypeAd id)
    {
        for (int i = 0; i < delayerAdMass.length; i++)
        {
            if (delayerAdMass[i].id == id)
            {
                return delayerAdMass[i];
            }
        }

        return null;
    }

    public void disableAds()
    {
        if(!disableAds) {
            disableAds = true;
            // commit writes the preference synchronously, so the disabled state is stored before
            // this returns; the in-memory check skips repeat writes.
            ZalvoTixApplication.APP.getAppPreferences().edit().putBoolean(DISABLE_ADS, true).commit();
        }
    }

    public class DelayerAd
    {
        int delay;
        TypeAd id;

        boolean serverAvailable = true;
        boolean isReady = false;

        DelayerAd(int delay, TypeAd id)
        {
            this.delay = delay;
            this.id = id;
        }

        void StartTimer()
        {
            // delay is in seconds and is converted to milliseconds; the flag flips on the main
            // thread.
            mHandler.postDelayed(() -> isReady = true, delay * 1000);
        }
    }


    public enum TypeAd
    {
        InGameplay,
        OnRunGame,
        ReturnToLobby,
        AfterEntries
    }

    public static final int VIDEO_AD_CODE = 1234;
    public static final int INTERSTITIAL_REQUEST_CODE = 1235;

}
