/*
 * Runs the daily bonus wheel screen. onCreate loads the wheel artwork and sizes the layout,
 * onStart reads the DailyBonus passed in the intent, and onResume may show a new-user popup whose
 * dismissal reaches completePopup. From there the flow runs completePopup, then displaySpin (slide
 * in and arm the button), then doSpin (rotate to the result), then doFinal (analytics and rewards
 * dialog), with endBonus finishing the activity. The mBonusData, isComplete and tempHandler fields
 * are shared state that keep each step from running twice and let a manual tap cancel the
 * automatic spin.
 */
package net.zalvotix.androidresub.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.common.DailyBonus;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.dialogs.DailyBonusRewardsDialog;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.util.WindowsUtils;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.DisplayUtils;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

import org.joda.time.LocalDateTime;

public class DailyBonusActivity extends SlotsActivity implements DailyBonusRewardsDialog.DailyBonusRewardsDialogCallback {

    /**
     * Kinds of burst passed to animateExplosion: completePopup maps each new-user bonus type to
     * one, and the end of a spin uses SPARKLE.
     */
    public enum ExplosionType {
        SPARKLE,
        TOKENS,
        ENTRIES,
        SCRATCH,
        FREE_SPINS
    }

    /**
     * Milliseconds completePopup waits after starting a bonus explosion before calling
     * displaySpin.
     */
    public static final int EXPLOSION_ANIMATION_DURATION=1000;


    /**
     * Intent extra key under which the caller puts the Parcelable DailyBonus that onStart reads.
     */
    public static final String DAILY_BONUS_PARAM = "DAILY_BONUS_PARAM";

    private static final String TAG = "DailyBonusActivity";

    private DailyBonus mBonusData;

    /**
     * Set by the first onStart so the intent is read only once per instance.
     */
    boolean isStart = false;

    /**
     * Guards completePopup, which can be reached both from the popup callback and from the close
     * button, so the spin sequence starts only once.
     */
    boolean isComplete = false;

    /**
     * Index into the bonus spins list that doSpin reads the landing result from.
     */
    private int spinIndex;

    /**
     * Wheel start position in 20-degree steps, used as the spin animation's first rotation value.
     */
    private int spinCurrentPosition;

    /**
     * Holds the pending auto-spin and doFinal tasks; doSpin clears it so a queued automatic spin
     * cannot fire after a manual one.
     */
    Handler tempHandler = new Handler();

    private AnalyticsProvider analyticsProvider;

    /**
     * Loads the wheel text image and fixes view sizes once layout has run; called from onCreate
     * only when initialization data exists.
     */
    public void afterCreate(){
        if(Initialize.trackAndroid()) {

            FirebaseWrapper fb = FirebaseWrapper.get(this);
            fb.track("openDlyBns",
                    AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }
        InstrumentedUtil.trackAnalytics("Wheel Spin");
        InitializationData data = Initialize.get().getData();
        String backgroundImageName = data.getGraphicById("wheel_text_image_2");
        String imageUrl = getImageUrl(data.getBonusWheelValuesImage());
        ImageView ivWheelText = (ImageView) findViewById(R.id.bonus_wheel_text);
        try {
            ImageLoader.create(getApplicationContext())
                    .getItemById(Client.removeFolders(backgroundImageName), "bonus_wheel_text")
                    .getItemByUrl(imageUrl)
                    .getImage(ivWheelText);
        }
        catch(Throwable t){
            // If the image cannot be loaded the user is sent to the lobby instead of seeing a
            // blank wheel.
            Log.e(TAG,t.toString());
            switchActivity(LobbyActivity.class);
        }
        ImageView ivBonusBackground = (ImageView)findViewById(R.id.bonus_wheel_background);
        final FrameLayout flSpinnerHolder = (FrameLayout) findViewById(R.id.wheel_holder);
        final RelativeLayout flSlideLayer = (RelativeLayout) findViewById(R.id.bonus_slider);

        final View mainHolder = findViewById(R.id.main_holder);
        // Each nested post runs after the previous layout pass, so the getHeight and getWidth
        // calls below read measured sizes rather than zero.
        mainHolder.post(() -> {
            LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            flSlideLayer.post(() -> ivWheelText.post(() -> {
                // Slider width is set from its own height by a fixed ratio.
                flSlideLayer.getLayoutParams().width = (int) (findViewById(R.id.bonus_slider).getHeight() * 2.0723f);
                flSlideLayer.requestLayout();
                flSlideLayer.post(() -> {
                    ivWheelText.post(() -> {
                        // Both image views are made square, with their height set equal to their
                        // measured width.
                        ivWheelText.getLayoutParams().height = ivWheelText.getWidth();
                        ivBonusBackground.getLayoutParams().height = ivBonusBackground.getWidth();
                        ivWheelText.requestLayout();
                    });

                    // The wheel holder's top margin is 13 percent of its grandparent's height;
                    // afterwards the slider is pushed right by its parent's full width, just off
                    // the right edge, and the parent is made visible, ready for displaySpin to
                    // slide it in.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)flSpinnerHolder.getLayoutParams();
                    lp.topMargin = (int)(((RelativeLayout)flSpinnerHolder.getParent().getParent()).getHeight() * 0.13f);
                    flSpinnerHolder.requestLayout();

                    ((FrameLayout.LayoutParams)flSlideLayer.getLayoutParams()).leftMargin = ((FrameLayout) flSlideLayer.getParent()).getWidth();
                    ((FrameLayout) flSlideLayer.getParent()).setVisibility(View.VISIBLE);
                });
            }));
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daily_bonus);


        analyticsProvider = AnalyticsProvider.get((Application) getApplicationContext());

        isStart = false;

        isComplete = false;

        // Without initialization data the wheel images and config are unavailable, so the app
        // restarts at the launch screen.
        if(Initialize.get() == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }
    }

    @Override
    public void logPageView() {
        ZalvoTixApplication application = (ZalvoTixApplication) getApplication();
        Tracker mTracker = application.getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("DailyBonusActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A later onStart, after the activity was stopped, keeps the existing mBonusData and any
        // changes made to it.
        if (isStart) {
            return;
        }

        isStart = true;

        mBonusData = getIntent().getParcelableExtra(DAILY_BONUS_PARAM);

        // With no bonus data there is nothing to spin, so the screen is left at once.
        if (mBonusData == null) {
            onBackPressed();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Initialize.trackAndroid()) {
            FirebaseWrapper fb = FirebaseWrapper.get(this);
            fb.track("dlBnsRsm",
                    AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }
        // The new-user popup is shown only when an image name is set; its completion callback is
        // completePopup, and the last argument is 1000 (250 * 4).
        if (mBonusData.getNewUserBonusImageName() != null) {
            final LobbyPopup popUpData = new LobbyPopup();
            popUpData.setImageName(mBonusData.getNewUserBonusImageName());
            popUpData.setAnimations(mBonusData.getNewUserAnimations());
            popUpData.setCampaignName("dailyBonus");
            displayPopUp(popUpData, this::completePopup, 250 * 4);
            // Clearing the name stops the popup being shown again on the next onResume.
            mBonusData.setNewUserBonusImageName(null); // clean after display
        }
    }

    @Override
    protected void onPause() {
        if (Initialize.trackAndroid()) {
            FirebaseWrapper fb = FirebaseWrapper.get(this);
            fb.track("dlBnsPause",
                    AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }
        super.onPause();
    }

    /**
     * Close button handler: dismisses the popup and then runs completePopup.
     */
    public void closeDailyBonusPopup(View v) {
        dismissNewsPopup(this::completePopup, 250 * 4);
    }

    @Override
    protected void animateExplosion(ExplosionType explosionType, FrameLayout fl) {
        // The listener empties the holder when the burst ends, so the next explosion starts in a
        // blank container; the size argument is 750 converted through WindowsUtils.getPixelsInDPs.
        StWAnimationsUtils.animateExplosion(explosionType, fl, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                fl.removeAllViews();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }, WindowsUtils.getPixelsInDPs(this, 750));
    }

    /**
     * Plays a burst for the first positive new-user bonus, checked in the order entries, tokens,
     * scratch, free spins, then shows the wheel; with no positive bonus the wheel appears at once.
     */
    private void completePopup( ) {
        if (isComplete) {
            return;
        }
        isComplete = true;

        if(mBonusData.getNewUserBonusEntries() <= 0 && mBonusData.getNewUserBonusTokens() <= 0 && mBonusData.getScratchBonus() <= 0 && mBonusData.getFreeSpinsBonus() <= 0) {
            displaySpin();
        }
        else {
            Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.claimbonus);
            if (mBonusData.getNewUserBonusEntries() > 0) {
                animateExplosion(ExplosionType.ENTRIES, (FrameLayout) findViewById(R.id.frame_holder_popup));
            } else if (mBonusData.getNewUserBonusTokens() > 0) {
                animateExplosion(ExplosionType.TOKENS, (FrameLayout) findViewById(R.id.frame_holder_popup));
            } else if (mBonusData.getScratchBonus() > 0) {
                animateExplosion(ExplosionType.SCRATCH, (FrameLayout) findViewById(R.id.frame_holder_popup));
            } else if (mBonusData.getFreeSpinsBonus() > 0) {
                animateExplosion(ExplosionType.FREE_SPINS, (FrameLayout) findViewById(R.id.frame_holder_popup));
            }

            // Waits EXPLOSION_ANIMATION_DURATION (1000 ms) so the burst plays before the wheel
            // slides in.
            onlyHandler.postDelayed(this::displaySpin, EXPLOSION_ANIMATION_DURATION);
        }
    }

    /**
     * Slides the wheel panel into view and wires the spin button; if the user does not tap within
     * three seconds of the slide ending, the wheel spins on its own.
     */
    protected void displaySpin() {
        if(Initialize.trackAndroid()) {
            FirebaseWrapper fb = FirebaseWrapper.get(this);
            fb.track("dspSpins", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }
        AnimatorSet slide = new AnimatorSet();
        ObjectAnimator slideAnim = (ObjectAnimator)AnimatorInflater.loadAnimator(this, R.animator.wheel_slide);
        // Negative screen width, so the slider moves left from its off-right starting margin.
        float destination = -1* DisplayUtils.getMetrics(this).widthPixels;
        slideAnim.setFloatValues(0, destination);
        slideAnim.setTarget(findViewById(R.id.bonus_slider));
        findViewById(R.id.daily_spin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSpin();
            }
        });
        slide.play(slideAnim);
        // The slide begins 1000 ms after start(); the wheel sound is queued 1200 ms after the
        // slide itself begins.
        slide.setStartDelay(250 * 4);
        slide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                // start playing wheel sound
                onlyHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.dailybonuswheel);
                    }
                }, 1200);
                if(Initialize.trackAndroid()) {
                    FirebaseWrapper fb = FirebaseWrapper.get(DailyBonusActivity.this);
                    fb.track("dspSpnsAnimStrt",
                            AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(Initialize.trackAndroid()) {
                    FirebaseWrapper fb = FirebaseWrapper.get(DailyBonusActivity.this);
                    fb.track("dspSpnsAnimEnd",
                            AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
                }
                Runnable doSpin = new Runnable() {
                    @Override
                    public void run() {
                        doSpin();
                    }
                };
                // Auto-spin after 3000 ms; a tap in the meantime calls doSpin, which removes this
                // task from tempHandler first.
                tempHandler.postDelayed(doSpin, 3000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        slide.start();

    }

    /**
     * Rotates the wheel to the result segment, then shows the prize value and queues doFinal.
     */
    protected void doSpin() {

        if(Initialize.trackAndroid()) {
            FirebaseWrapper fb = FirebaseWrapper.get(this);
            fb.track("doSpins", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }

        // Cancels a queued auto-spin so a manual tap does not lead to a second spin.
        tempHandler.removeCallbacksAndMessages(null);

        // Disabling the button stops a repeat tap from restarting the rotation mid-spin.
        findViewById(R.id.daily_spin_button).setClickable(false);

        int result = 0;

        // With a null or empty spins list the result stays 0, so the wheel ends at exactly ten
        // full turns.
        if(mBonusData.getBonusSpins() != null && !mBonusData.getBonusSpins().isEmpty()) {
            result = mBonusData.getBonusSpins().get(spinIndex);
        }

        Log.d("SPIN", "Spinning to "+result);

        ObjectAnimator spinAnim = (ObjectAnimator)AnimatorInflater.loadAnimator(this, R.animator.wheel_spin);
        // Each result step is 20 degrees. Example: start position 0 and result 4 animate from 0 to
        // 4 * 20 + 3600 = 3680 degrees, ten turns plus 80 degrees.
        float StartRotation = spinCurrentPosition * 20;

        // ten full turns before landing on the result segment
        spinAnim.setFloatValues(StartRotation, (result * 20) + 360 * 10);
        spinAnim.setTarget(findViewById(R.id.wheel_spinner));
        spinAnim.addListener(new Animator.AnimatorListener() {

            int clickSoundStream;

            @Override
            public void onAnimationStart(Animator animation) {
                // The repeating click sound's stream id is kept so onAnimationEnd can stop that
                // exact stream.
                clickSoundStream = Sounds.getInstance(getApplicationContext()).tryRepeatSound(R.raw.wheelclick);
                if (Initialize.trackAndroid())
                {
                    FirebaseWrapper fb = FirebaseWrapper.get(DailyBonusActivity.this);
                    fb.track("doSpinsStrt",
                            AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
                }
                // Clears tempHandler again at animation start, covering tasks posted between the
                // tap and the spin starting.
                tempHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if(Initialize.trackAndroid()) {
                    FirebaseWrapper fb = FirebaseWrapper.get(DailyBonusActivity.this);
                    fb.track("doSpinsEnd", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
                }

                // stop click sound after spin
                Sounds.getInstance(getApplicationContext()).tryStopStream(clickSoundStream);
                Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.dailybonustokens);

                animateExplosion(ExplosionType.SPARKLE, (FrameLayout) findViewById(R.id.frame_holder_popup));

                // Shows the scratch bonus if non-zero, else free spins if non-zero, else the spin
                // value through NumberUtils.commaSeparatedNumber. Example: scratch 0 and free
                // spins 5 give "5"; scratch 3 gives "3" whatever the free spins are.
                String nor = (mBonusData.getScratchBonus() == 0) ? (mBonusData.getFreeSpinsBonus() == 0) ? NumberUtils.commaSeparatedNumber(mBonusData.getBonusSpinValue()) : Long.toString(mBonusData.getFreeSpinsBonus()) : Integer.toString(mBonusData.getScratchBonus());

                ((AutoResizeTextView)findViewById(R.id.prizewheel_result)).setText(nor);
                findViewById(R.id.prizewheel_result).requestLayout();
                findViewById(R.id.prizewheel_result).invalidate();
                // The result text fades in from fully transparent to opaque over 500 ms.
                AlphaAnimation a = new AlphaAnimation(0.0f,1.0f);
                a.setDuration(500);
                findViewById(R.id.prizewheel_result).setAnimation(a);

                // doFinal runs 1000 ms after the spin ends, leaving the result visible first.
                tempHandler.postDelayed(() -> doFinal(), 250 * 4);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        spinAnim.start();
    }


    /**
     * Records the claim time in analytics and opens the rewards dialog, whose callbacks lead to
     * endBonus.
     */
    public void doFinal() {
        if (Initialize.trackAndroid()) {
            FirebaseWrapper fb = FirebaseWrapper.get(this);
            fb.track("doFnl", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }

        Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.sparkle);

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The fixed time zone keeps the recorded claim date the same whatever zone the device is
        // set to.
        sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        // Construct the formatted String using the format() method of the SimpleDateFormat class
        String updateDate = sdf.format(date);
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("Date", updateDate);
        attributes.put("userId", DataModule.provideRepo().userId());
        analyticsProvider.track("Last_Daily_Bonus_Claimed", attributes);
        analyticsProvider.setCustomUserAttribute("Last Daily Bonus Claimed Date", updateDate);

        // Skips showing when a fragment with this tag already exists or when state has been saved,
        // so no second dialog is added and no fragment is added after onSaveInstanceState.
        if (getSupportFragmentManager().findFragmentByTag("DailyBonusRewardsDialog") == null &&
                !isStateSaved()) {

            DailyBonusRewardsDialog.showDailyBonusRewardsDialog(getSupportFragmentManager(), mBonusData);
        }
    }

    @Override
    public void buySpinAgain() {

        if (Initialize.trackAndroid()) {
            FirebaseWrapper fb = FirebaseWrapper.get(this);
            fb.track("buySpnAgain", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
        }

    }

    @Override
    public void endBonus() {
        // Returns RESULT_OK to the caller before closing the screen.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void doUpdateValues(Constants.UpdateValuesEvents event) {

    }
}
