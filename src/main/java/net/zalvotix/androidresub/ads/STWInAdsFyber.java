/*
 * Adapts an ad provider to the STWInAdsDelegate contract. The constructor registers the user id
 * with TapResearch, the request methods report readiness through an STWInAdsRequestCallback, and
 * the play methods launch a stored intent for result and remember an onFinished runnable. When the
 * ad activity closes, onAdActivityClose may send a revenue metric, at most about once a day, gated
 * by a timestamp in app preferences. It then runs the remembered runnable once. The ready flags,
 * the pending runnable and hasCallback are shared state: a play call must come before
 * onAdActivityClose for the runnable to fire, and dispose clears all of it.
 */
package net.zalvotix.androidresub.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.safedk.android.utils.Logger;
import com.tapr.sdk.TapResearch;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.SlotsActivity;

public class STWInAdsFyber implements STWInAdsDelegate {

    private static final String TAG = "STWInAdsFyber";
    private static final String PUB0_PARAM = "pub0";
    private static final String PUB1_PARAM = "pub1";
    private static final String PUB2_PARAM = "pub2";
    /**
     * Preferences key holding the epoch-millisecond time of the last revenue report; an absent key
     * reads as 0, meaning never sent.
     */
    public static final String DATE_LAST = "LAST_DATE_SENT_FYBER";

    /**
     * True only between a successful play call and the next runCallback or dispose; it keeps the
     * stored runnable from running twice.
     */
    private boolean hasCallback = false;

    private Intent rewardIntent;
    private Intent interstitialIntent;

    private Activity adActivity;

    private STWInAdsRequestCallback requestRewardCallback;

    /**
     * Bound to the looper of the thread that built this object; used only to drop pending messages
     * in dispose and requestReward.
     */
    private Handler mHandler = new Handler();

    /**
     * Holds the onFinished runnable from the latest play call; a second play before close replaces
     * it rather than queueing it.
     */
    private Runnable callback;

    boolean interstitialVideoReady;
    private boolean rewardVideoReady;



    STWInAdsFyber(Activity activity) {
        adActivity = activity;

        // Skipped when Initialize has not loaded or no activity was given; any exception from the
        // repository or SDK is logged and swallowed, so construction still succeeds.
        if (Initialize.get() != null && activity != null) {
            try {
                String userId = DataModule.provideRepo().userId();
                TapResearch.getInstance().setUniqueUserIdentifier(userId);
                final Map<String, String> sidExtraData = new HashMap<>();
                sidExtraData.put(PUB0_PARAM, userId);
                sidExtraData.put(PUB1_PARAM, Initialize.getDeviceId(activity));
                sidExtraData.put(PUB2_PARAM, Initialize.getAndroidID(activity));
            }  catch (Exception e) {
                Log.e(TAG, "STWInAdsFyber", e);
            }
        }

        rewardVideoReady = false;
        interstitialVideoReady = false;
    }

    @Override
    public void dispose() {
        adActivity = null;
        // A null token removes every pending callback and message posted to this handler.
        mHandler.removeCallbacksAndMessages(null);
        rewardVideoReady = false;
        interstitialVideoReady = false;

        hasCallback = false;
        this.callback = null;
    }

    @Override
    public void playReward(final Activity activity, Runnable onFinished) {
        // Nothing happens when no reward is ready, so onFinished is never run in that case.
        if (rewardVideoReady) {

            try {
                // The video's request code differs from the interstitial's.
                startActivityForResultSafely(activity,rewardIntent, STWInAds.VIDEO_AD_CODE);
                InAnalytics.getInstance(activity).logEvent("Ads play reward");

                // The flags change only after the launch returns without throwing; on an exception
                // the reward stays marked ready and no runnable is stored.
                rewardVideoReady = false;
                callback = onFinished;
                hasCallback = true;


            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        }
    }

    @Override
    public void playInterstitial(Activity activity, Runnable onFinished) {
        if (interstitialVideoReady) {
            // There is no try/catch here, so an exception from the launch reaches the caller and
            // the ready flag stays set.
            startActivityForResultSafely(activity,interstitialIntent, STWInAds.INTERSTITIAL_REQUEST_CODE);
            InAnalytics.getInstance(activity).logEvent("Ads play Interstitial");

            interstitialVideoReady = false;
            callback = onFinished;
            hasCallback = true;
        }
    }


    @Override
    public void requestInterstitial(final STWInAdsRequestCallback callback) {
        // When ready, the callback is answered synchronously; otherwise only a debug line is
        // logged and the callback is not invoked here.
        if (interstitialVideoReady) {
            callback.callback(interstitialVideoReady);
        } else {

            Log.d("InAdsFyber", "Interstitial Request");
        }
    }

    @Override
    public void requestReward(final STWInAdsRequestCallback callback) {
        // Stores the latest callback in requestRewardCallback, overwriting any earlier one; a
        // ready reward is answered with true at once.
        mHandler.removeCallbacksAndMessages(null);
        requestRewardCallback = callback;

        if (rewardVideoReady) {
            callback.callback(true);
        } else {
            Log.d("InAdsFyber", "Reward Request");
            Map<String, String> parameters = new HashMap<>();

            // pub0 needs Initialize, while pub1 and pub2 need the stored activity, so after
            // dispose only pub0 can be filled.
            Initialize initialize = Initialize.get();
            if (initialize != null) {
                parameters.put(PUB0_PARAM, initialize.getUserId());
            }

            if (adActivity != null) {
                parameters.put(PUB1_PARAM, Initialize.getDeviceId(adActivity));
                parameters.put(PUB2_PARAM, Initialize.getAndroidID(adActivity));
            }

        }
    }

    @Override
    public void showOfferwall(Activity activity) {
    }

    @Override
    public void onAdActivityClose(SlotsActivity slotsActivity) {

        // When checkDate returns true it has already saved the new timestamp, so if Initialize is
        // null below, that day's report is skipped, not retried.
        if (checkDate()){
            Initialize initialize = Initialize.get();
            if (initialize == null) {
                // Returning here also skips runCallback, so the pending onFinished waits for a
                // later close.
                return;
            }
            HashMap<String, String> dataFyber = new HashMap<>();
            // The same value goes out twice: as a string event to InAnalytics, and as the map's
            // text, e.g. "{ARPDAU=0.05}", to AnalyticsProvider.
            dataFyber.put("ARPDAU", Float.toString(initialize.getData().getArpdaufb()));
            InAnalytics.getInstance(slotsActivity).logEvent("FyberARPDAU", dataFyber);
            Map<String, Object> data = new HashMap<>();
            data.put("ARPDAU", dataFyber.toString());
            AnalyticsProvider.get((Application) slotsActivity.getApplicationContext()).track("ADs Revenue", data);
        }

        // Runs whether or not a report was due, completing the pending play once.
        runCallback();
    }

    private void runCallback() {
        if (hasCallback) {
            // The flag is cleared before run, so a close triggered from inside the runnable does
            // not run it again.
            hasCallback = false;
            callback.run();
        }
    }

    private boolean checkDate() {
        SharedPreferences sharedPreferences = ZalvoTixApplication.APP.getAppPreferences();
        long lastCheckedDate = sharedPreferences.getLong(DATE_LAST, 0);
        if (lastCheckedDate == 0) {
            Date now = new Date();
            sharedPreferences.edit().putLong(DATE_LAST, now.getTime()).apply();
            Log.d("ARPDAU", "true");
            return true;
        }
        Date now = new Date();
        // Example: 30 hours since the last send gives 108,000,000 ms, or 1.25 days, so the report
        // is due and the timestamp moves to now; at exactly 24 hours dayPassed is 1.0, not
        // greater, so it returns false.
        double millisecondsPassed = now.getTime() - lastCheckedDate;
        double dayPassed = millisecondsPassed / (1000.0 * 60 * 60 * 24);
        if (dayPassed > 1) {
            sharedPreferences.edit().putLong(DATE_LAST, now.getTime()).apply();
            Log.d("ARPDAU", "true");
            return true;
        }

        Log.d("ARPDAU", "false");
        return false;
    }

    @Override
    public boolean isRewardReady() {
        return rewardVideoReady;
    }

    @Override
    public boolean isInterstitialReady() {
        return interstitialVideoReady;
    }


    // Logs the call for SafeDK, then starts the activity only when an intent is present.
    public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent skips the launch silently, yet the play callers still clear their ready
        // flag and store the runnable.
        if (intent == null)
            return;

        activity.startActivityForResult(intent, requestCode);
    }

}
