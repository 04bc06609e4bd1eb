/*
 * Runs the mega bonus screen. onCreate reads the bonus type, amount, multiplier, wheel position
 * and optional daily bonus data from the intent, and afterCreate loads the wheel artwork and sizes
 * the wheel in a chain of posted layout passes. onResume shows any daily bonus popup first, then
 * reaches completePopup once. completePopup either slides in and spins the wheel when the user's
 * mega bonus timer is 0, or goes straight to doFinal. doFinal records the claim and opens the
 * rewards dialog, whose close callback finishes the activity with RESULT_OK. The isComplete and
 * finalSkipped flags, with a fragment tag check, keep the wheel and the dialog from running twice
 * across lifecycle calls.
 */
package net.zalvotix.androidresub.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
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
import net.zalvotix.androidresub.megabonus.data.MegaBonusTimers;
import net.zalvotix.androidresub.megabonus.data.MegaBonusType;
import net.zalvotix.androidresub.megabonus.data.MegaBonusWinRo;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.DailyBonus;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.dialogs.MegaBonusRewardsDialog;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.util.WindowsUtils;
import net.zalvotix.androidresub.ui.widget.AutoResizeTextView;
import net.zalvotix.androidresub.util.DisplayUtils;
import net.zalvotix.androidresub.util.LayoutUtils;
import net.zalvotix.androidresub.util.NumberUtils;

import org.joda.time.LocalDateTime;

public class MegaBonusActivity extends SlotsActivity implements MegaBonusRewardsDialog.Callback {
    /**
     * Used as the log tag and as the screen name that logPageView sends.
     */
    private static final String TAG = "DailyBonusActivity";

    /**
     * Intent key for a parcelable DailyBonus. When it is present, its new-user popup is shown in
     * onResume before the wheel.
     */
    public static final String DAILY_BONUS_PARAM = "DAILY_BONUS_PARAM";
    public static final String ZERO_BONUS_PARAM = "ZERO_BONUS_PARAM";

    /**
     * Duration value passed to displayPopUp and dismissNewsPopup for the daily bonus popup.
     */
    public static final int EXPLOSION_ANIMATION_DURATION = 1000;

    /**
     * Null when the intent has no DAILY_BONUS_PARAM; onResume then skips the popup and calls
     * completePopup directly.
     */
    private DailyBonus mBonusData;

    private boolean renderOnlyBonusPopup;

    /**
     * Target wheel slot. doSpin multiplies it by 20 to get part of the spin's end value.
     */
    private int position;
    private MegaBonusType megaBonusType;
    /**
     * Shown on the wheel after the spin and passed to the rewards dialog.
     */
    private int amount;
    /**
     * Defaults to 1 when the extra is missing; it is only forwarded to the rewards dialog.
     */
    private int multiplier;
    private int spinIndex;
    /**
     * Set by the first onStart and reset in onCreate; nothing else in this class reads it.
     */
    boolean isStart = false;
    /**
     * Latch so completePopup, which is reachable from the popup callback, the close button and
     * onResume, runs renderWheelOrPopup at most once per instance.
     */
    boolean isComplete = false;
    /**
     * True when doFinal ran after state was saved and could not show the dialog; onResume then
     * calls doFinal again.
     */
    private boolean finalSkipped = false;
    /**
     * The spin starts from this value times 20. No code here assigns it, so spins start from 0.
     */
    private int spinCurrentPosition;
    private MegaBonusWinRo megaBonusWinRo;

    private AnalyticsProvider analyticsProvider;

    /**
     * Holds the delayed auto-spin and the delayed doFinal. doSpin clears it with
     * removeCallbacksAndMessages(null), so a pending auto-spin is dropped when the user spins by
     * hand.
     */
    Handler tempHandler = new Handler();

    /**
     * Called from onCreate only when Initialize data exists. Loads the wheel value text image by
     * graphic id and by URL; any failure is logged and sends the user to the lobby. Sizing runs in
     * nested post calls so that each step reads sizes measured after the previous requestLayout.
     */
    public void afterCreate() {
        if (Initialize.trackAndroid())
            FirebaseWrapper.get(this).track("openDlyBns", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));

        InstrumentedUtil.trackAnalytics("Wheel Spin");
        InitializationData data = Initialize.get().getData();
        String wheelImageName = data.getGraphicById("wheel_text_image_2");
        String wheelImageUrl = this.getImageUrl(data.getBonusWheelValuesImage());

        final ImageView wheelText = (ImageView) findViewById(R.id.bonus_wheel_text);
        try {
            ImageLoader loader = ImageLoader.create(getApplicationContext());
            loader.getItemById(Client.removeFolders(wheelImageName), "bonus_wheel_text").getItemByUrl(wheelImageUrl).getImage(wheelText);
        } catch (Throwable t) {
            Log.e(TAG, t.toString());
            switchActivity(LobbyActivity.class);
        }

        final ImageView wheelBackground = (ImageView) findViewById(R.id.bonus_wheel_background);

        final FrameLayout wheelHolder = (FrameLayout) findViewById(R.id.wheel_holder);
        final RelativeLayout bonusSlider = (RelativeLayout) findViewById(R.id.bonus_slider);
        final View mainHolder = findViewById(R.id.main_holder);
        mainHolder.post(() -> {
            LayoutUtils.fitFixedRatioViewToContainer(mainHolder);
            bonusSlider.post(() -> {
                wheelText.post(() -> {
                    // The slider width is 2.0723 times its measured height, so a 300 px tall
                    // slider becomes 621 px wide.
                    int width = findViewById(R.id.bonus_slider).getHeight();
                    bonusSlider.getLayoutParams().width = (int) (2.0723f * width);
                    bonusSlider.requestLayout();
                    bonusSlider.post(() -> {
                        wheelText.post(() -> {
                            // Both wheel images are made square, with the height taken from their
                            // laid-out width.
                            wheelText.getLayoutParams().height = wheelText.getWidth();
                            wheelBackground.getLayoutParams().height = wheelBackground.getWidth();
                            wheelText.requestLayout();
                        });
                        ((LinearLayout.LayoutParams) wheelHolder.getLayoutParams()).topMargin = (int) (.13f * ((RelativeLayout) wheelHolder.getParent().getParent()).getHeight());
                        wheelHolder.requestLayout();
                        ((FrameLayout.LayoutParams) bonusSlider.getLayoutParams()).leftMargin = ((FrameLayout) bonusSlider.getParent()).getWidth();
                        ((FrameLayout) bonusSlider.getParent()).setVisibility(View.VISIBLE);
                    });

                });
            });
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mega_bonus);

        int intExtra = getIntent().getIntExtra("BONUS_TYPE_ORDINAL_EXTRA", 0);
        // The ordinal extra must be a valid MegaBonusType index. A missing extra picks the first
        // constant, and an out-of-range value throws ArrayIndexOutOfBoundsException.
        megaBonusType = MegaBonusType.values()[intExtra];
        amount = getIntent().getIntExtra("BONUS_AMOUNT_EXTRA", 0);
        multiplier = getIntent().getIntExtra("BONUS_MULTIPLIER_EXTRA", 1);
        position = getIntent().getIntExtra("BONUS_POSITION_EXTRA", 0);
        mBonusData = getIntent().getParcelableExtra(DAILY_BONUS_PARAM);
        renderOnlyBonusPopup = getIntent().getBooleanExtra("RENDER_ONLY_BONUS_POPUP_EXTRA", false);
        analyticsProvider = AnalyticsProvider.get((Application) getApplicationContext());

        this.isStart = false;
        this.isComplete = false;
        // Without initialization data the activity goes to LaunchActivity and skips afterCreate,
        // which reads that data.
        if (Initialize.get() == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }
    }

    @Override
    public void logPageView() {
        ZalvoTixApplication application = (ZalvoTixApplication) getApplication();
        Tracker tracker = application.getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (isStart) {
            return;
        } else {
            isStart = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Initialize.trackAndroid())
            FirebaseWrapper.get(this).track("dlBnsRsm", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));

        // Daily bonus data from the intent gets its popup first. With
        // RENDER_ONLY_BONUS_POPUP_EXTRA the activity finishes with RESULT_OK once the popup
        // closes; otherwise closing continues to the wheel or the rewards dialog. A rewards dialog
        // skipped while the state was saved is shown now.
        if (finalSkipped) {
            // doFinal sets finalSkipped again from isStateSaved, so the flag clears once the
            // dialog can actually be shown.
            doFinal();
        } else if (mBonusData != null) {
            LobbyPopup popup = new LobbyPopup();
            popup.setImageName(mBonusData.getNewUserBonusImageName());
            popup.setAnimations(mBonusData.getNewUserAnimations());
            popup.setCampaignName("dailyBonus");
            mBonusData.setNewUserBonusImageName(null); // To avoid display popup again
            if (renderOnlyBonusPopup) {
                displayPopUp(popup, () -> {
                    setResult(RESULT_OK);
                    finish();
                }, EXPLOSION_ANIMATION_DURATION);
            } else {
                displayPopUp(popup, this::completePopup, EXPLOSION_ANIMATION_DURATION);
            }
        } else {
            completePopup();
        }
    }

    private void renderWheelOrPopup(){
        // A zero timer plays the wheel before doFinal. Any other value, or no timer at all, goes
        // straight to the rewards dialog.
        if (megaBonusTimerHasZeroValue()) {
            displaySpin();
        } else {
            doFinal();
        }
    }

    private boolean megaBonusTimerHasZeroValue(){
        // True only when Initialize data is present, the user has timers, and the mega bonus value
        // is non-null and equal to 0. The timers and the value are wrapped so that null ones drop
        // out of the stream instead of reaching the filter; a count above 0 means the single value
        // passed.
        return Stream.ofNullable(Initialize.get())
                .map(Root::getUser)
                .map(User::getTimers)
                .map(Optional::ofNullable)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(MegaBonusTimers::getMegaBonus)
                .flatMap(Stream::ofNullable)
                .filter(megaBonus -> megaBonus == 0)
                .count() > 0;
    }

    @Override
    protected void onPause() {
        if (Initialize.trackAndroid())
            FirebaseWrapper.get(this).track("dlBnsPause", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));

        super.onPause();
    }

    @Override
    public void doUpdateValues(final Constants.UpdateValuesEvents event) {
        // DO Nothing we are never within the game
    }

    public void closeDailyBonusPopup(View v) {
        // Click handler for the popup's close view. completePopup is guarded by isComplete, so a
        // second route into it does nothing.
        dismissNewsPopup(this::completePopup, EXPLOSION_ANIMATION_DURATION);
    }

    @Override
    protected void animateExplosion(DailyBonusActivity.ExplosionType mode, FrameLayout fl) {
        // Plays the shared explosion in fl, passing 750 dp converted to pixels. When the effect
        // ends it removes the effect's views from fl, leaving the holder empty for the next
        // explosion.
        StWAnimationsUtils.animateExplosion(mode, fl, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fl.removeAllViews();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }, WindowsUtils.getPixelsInDPs(this, 750));

    }


    private void completePopup() {
        if (isComplete) {
            return;
        }
        isComplete = true;

        renderWheelOrPopup();
    }

    /**
     * Slides bonus_slider left after a 1000 ms start delay and wires the spin button to doSpin.
     * The wheel sound is queued 1200 ms after the slide starts. When the slide ends, an auto-spin
     * is queued 3000 ms later unless the button has already been used.
     */
    protected void displaySpin() {

        if (Initialize.trackAndroid())
            FirebaseWrapper.get(this).track("dspSpins", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator slideAnim =
                (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.wheel_slide);
        // Runs from 0 to minus the screen width, for example 0 to -1080 on a display 1080 px wide.
        slideAnim.setFloatValues(0, -DisplayUtils.getMetrics(this).widthPixels);
        slideAnim.setTarget(findViewById(R.id.bonus_slider));
        findViewById(R.id.daily_spin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSpin();
            }
        });
        set.play(slideAnim);
        set.setStartDelay(1000);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                onlyHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.dailybonuswheel);
                    }
                }, 120 * 10);

                if (Initialize.trackAndroid())
                    FirebaseWrapper.get(MegaBonusActivity.this).track("dspSpnsAnimStrt", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (Initialize.trackAndroid())
                    FirebaseWrapper.get(MegaBonusActivity.this).track("dspSpnsAnimEnd", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        doSpin();
                    }
                };
                // Only if the button was not tapped during the slide.
                if (findViewById(R.id.daily_spin_button).isClickable()) {
                    tempHandler.postDelayed(myRunnable, 3000);
                }
            }


            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();
    }

    /**
     * Entered either from the button or from the auto-spin. Clearing tempHandler first cancels a
     * queued auto-spin. Making the button unclickable blocks further taps and stops the slide-end
     * check from queuing another spin.
     */
    protected void doSpin() {

        if (Initialize.trackAndroid())
            FirebaseWrapper.get(MegaBonusActivity.this).track("doSpins", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));

        tempHandler.removeCallbacksAndMessages(null);
        findViewById(R.id.daily_spin_button).setClickable(false);

        ObjectAnimator spinAnim =
                (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.wheel_spin);

        // The end value is position times 20 plus a fixed 3600. With position 5 and
        // spinCurrentPosition 0, the animator runs from 0 to 3700.
        spinAnim.setFloatValues(spinCurrentPosition * 20, (position * 20) + (180 * 20));
        spinAnim.setTarget(findViewById(R.id.wheel_spinner));

        spinAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The click sound repeats for the whole spin. Its stream id is kept in
                // clickSoundStream so that onAnimationEnd can stop it.
                clickSoundStream = Sounds.getInstance(getApplicationContext()).tryRepeatSound(R.raw.wheelclick);

                if (Initialize.trackAndroid())
                    FirebaseWrapper.get(MegaBonusActivity.this).track("doSpinsStrt", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));


                tempHandler.removeCallbacksAndMessages(null);
            }

            int clickSoundStream;

            @Override
            public void onAnimationEnd(Animator animator) {

                if (Initialize.trackAndroid())
                    FirebaseWrapper.get(MegaBonusActivity.this).track("doSpinsEnd", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));

                Sounds.getInstance(getApplicationContext()).tryStopStream(clickSoundStream);
                Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.dailybonustokens);
                animateExplosion(DailyBonusActivity.ExplosionType.SPARKLE, (FrameLayout) findViewById(R.id.frame_holder_popup));

                AutoResizeTextView spinView = ((AutoResizeTextView) findViewById(R.id.prizewheel_result));
                // Animate Result
                spinView.setText(NumberUtils.commaSeparatedNumber(amount));

                findViewById(R.id.prizewheel_result).requestLayout();
                findViewById(R.id.prizewheel_result).invalidate();

                // Fades the result text in over 500 ms. doFinal follows 1000 ms after the spin
                // ends, posted through tempHandler.
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(500);
                findViewById(R.id.prizewheel_result).setAnimation(animation);

                tempHandler.postDelayed(() -> doFinal(), 1000);
            }


            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        spinAnim.start();
    }

    /**
     * Reached from the spin's end, directly from renderWheelOrPopup, or from onResume after a
     * skipped call. Each call plays the sparkle sound and sends the claim event before deciding on
     * the dialog, so the deferred path sends the event a second time.
     */
    public void doFinal(){

        if (Initialize.trackAndroid())
            FirebaseWrapper.get(MegaBonusActivity.this).track("doFnl", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now())));

        Sounds.getInstance(getApplicationContext()).tryPlaySound(R.raw.sparkle);

        Date currentDate = new Date();
        // Formats the current time as yyyy-MM-dd HH:mm:ss in the America/New_York zone, whatever
        // the device zone is. The same string goes into both the event and the user attribute.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        String currentDateFormatted = sdf.format(currentDate);

        Map<String, Object> properties = new HashMap<>();
        properties.put("Date", currentDateFormatted);
        properties.put("userId", DataModule.provideRepo().userId());
        analyticsProvider.track("Last_Daily_Bonus_Claimed", properties);
        analyticsProvider.setCustomUserAttribute("Last Daily Bonus Claimed Date", currentDateFormatted);

        // Shows the rewards dialog at most once, since doFinal is reached from the wheel or
        // directly; a dialog already under this tag is left alone. After state is saved the dialog
        // waits for onResume. The tag must match the one the dialog is shown with.
        finalSkipped = isStateSaved();
        if (getSupportFragmentManager().findFragmentByTag("DailyBonusRewardsDialog") == null && !finalSkipped) {
            Bundle args = new Bundle();
            args.putInt("BONUS_AMOUNT_EXTRA", amount);
            args.putInt("BONUS_MULTIPLIER_EXTRA", multiplier);

            MegaBonusRewardsDialog.showDailyBonusRewardsDialog(getSupportFragmentManager(), args);
        }
    }

    @Override
    public void onMegaBonusRewardPopupDialogClosed() {
        setResult(RESULT_OK);
        finish();
    }
}
