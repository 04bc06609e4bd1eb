/*
 * A percent-based tile for a daily prize and a prime-time prize. It loads background and info
 * images by id through Glide, shows an entry count and two countdown labels, and switches to a
 * coming-soon icon when neither prize shows info. A tap on an unlocked tile flashes the tile white
 * through setSplashAlpha and, once the flash ends, flips the ViewFlipper when either prize is
 * turnable. setPrizeBundle must run before the first tap, because the flash-end callback reads
 * both entities. Detaching cancels both timers.
 */
package net.zalvotix.androidresub.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.graphics.ColorUtils;
import androidx.percentlayout.widget.PercentFrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.Date;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.network.model.PrizeEntity;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.util.NextPrizeCountdownTimer;
import net.zalvotix.androidresub.util.NumberUtils;
import net.zalvotix.androidresub.util.TimeUtils;

public class DailyBundleWidget extends PercentFrameLayout {
    /**
     * The four ids are lookup keys passed to getImageUrlById.
     */
    public static final String DAILY_INFO_ID = "daily_100_info";
    public static final String DAILY_ID = "daily_100";
    public static final String DAILY_PRIME_TIME = "daily_100_primetime";
    public static final String DAILY_PRIME_TIME_INFO = "daily_100_primetime_info";
    private View mainFrame;
    private ViewFlipper mFlipper;
    private ImageView mainFrameBackground;
    private ImageView secondFrame;
    private ImageView mIcon;
    private TextView mEntries;
    private int mCurrentTextColor;
    private boolean isLocked;
    private ImageView mLockIcon;
    private NextPrizeCountdownTimer mNextPrimeTimeCountdownTimer;
    private NextPrizeCountdownTimer mNextDailyTimeCountdownTimer;
    private TextView mPrimeTimeLabel;
    private TextView mPrimeTimeValue;
    private TextView mDailyTimeValue;
    private PrizeEntity mDailyEntity;
    private PrizeEntity mPrimeEntity;
    private ImageView mCommingSoonIcon;
    private SimpleTarget<GlideDrawable> mInfoTarget;

    /**
     * Resolved once at construction and used for every image URL lookup.
     */
    private final InitializationData data = Initialize.get().getData();

    public DailyBundleWidget(Context context) {
        this(context, null);
    }

    public DailyBundleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    /**
     * Field initializers run after super() and before the constructor body, so this listener and
     * the click listeners exist before init and setPrizeBundle use them.
     */
    private NextPrizeCountdownTimer.Listener mPrimeTimeListener = new NextPrizeCountdownTimer.Listener() {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 59,999 ms shows as 59 seconds.
            updateLabel(mPrimeTimeValue, millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            updateLabel(mPrimeTimeValue, 0);
        }
    };

    private NextPrizeCountdownTimer.Listener mDailyTimeListener = new NextPrizeCountdownTimer.Listener() {
        @Override
        public void onTick(long millisUntilFinished) {
            updateLabel(mDailyTimeValue, millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            updateLabel(mDailyTimeValue, 0);
        }
    };

    private void updateLabel(TextView label, long secondsUntilFinished) {
        // The format resource inserts the countdown text, and the result is rendered as HTML.
        label.setText(Html.fromHtml(String.format(getResources().getString(R.string.bonus_bucket_format), TimeUtils.getCountDownString(secondsUntilFinished))));
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.daily_bundle_widget, this);
        mFlipper = (ViewFlipper) findViewById(R.id.state_flipper);
        mainFrame = findViewById(R.id.main_frame);
        mainFrameBackground = (ImageView) findViewById(R.id.main_frame_background);
        mLockIcon = (ImageView) findViewById(R.id.lock_image);
        mPrimeTimeLabel = (TextView) findViewById(R.id.primetime_line_title);
        mPrimeTimeValue = (TextView) findViewById(R.id.primetime_line_value);
        mDailyTimeValue = (TextView) findViewById(R.id.daily_line_value);
        mainFrame.setOnClickListener(mOnClickListener);
        secondFrame = (ImageView) findViewById(R.id.second_frame);
        secondFrame.setOnClickListener(mOnClickListener);
        mEntries = (TextView) findViewById(R.id.entries);
        // The original text color is saved so setSplashAlpha can change its alpha and restore it.
        mCurrentTextColor = mEntries.getCurrentTextColor();
        mCommingSoonIcon = (ImageView) findViewById(R.id.comming_soon);
        mIcon = (ImageView) findViewById(R.id.ticket_icon);

        Glide.with(context)
                .load(data.getImageUrlById(getContext(), DAILY_ID))
                .into(mainFrameBackground);
        // The info image goes into a custom target, not straight into secondFrame, and the target
        // is kept in mInfoTarget so setPrizeBundle can cancel this load before it loads the
        // prime-time info image.
        Glide.with(context)
                .load(data.getImageUrlById(getContext(), DAILY_INFO_ID))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mInfoTarget = new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (resource != null) {
                            secondFrame.setImageDrawable(resource.getCurrent());
                            secondFrame.invalidate();
                        }
                    }
                });
    }

    /**
     * Both entities must be non-null. The daily images load first and the prime-time images
     * second, so when both prizes are enabled the prime-time images end up in the two views, since
     * a later Glide load into an ImageView replaces the earlier request. If neither prize shows
     * info, the coming-soon icon replaces the entry count.
     */
    public void setPrizeBundle(boolean isLocked, PrizeEntity dailyEntity, PrizeEntity primeTimeEntity) {
        this.isLocked = isLocked;
        this.mDailyEntity = dailyEntity;
        this.mPrimeEntity = primeTimeEntity;
        mLockIcon.setVisibility(isLocked ? VISIBLE : INVISIBLE);
        if (this.mDailyEntity.isEnabled()) {
            Glide.with(getContext())
                    .load(data.getImageUrlById(getContext(), DAILY_ID))
                    .into(mainFrameBackground);
            Glide.with(getContext())
                    .load(data.getImageUrlById(getContext(), DAILY_INFO_ID))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(secondFrame);

        }
        if (this.mDailyEntity.isShowInfo()) {
            // The entry count always comes from the daily entity, even when only prime-time info
            // is shown.
            mEntries.setText(NumberUtils.commaSeparatedNumber(this.mDailyEntity.getEntries()));
        }

        if (this.mPrimeEntity.isEnabled()) {
            Glide.with(getContext())
                    .load(data.getImageUrlById(getContext(), DAILY_PRIME_TIME))
                    .into(mainFrameBackground);
            // Cancels the init-time info load, so its late result can't overwrite the prime-time
            // image.
            Glide.clear(mInfoTarget);
            Glide.with(getContext())
                    .load(data.getImageUrlById(getContext(), DAILY_PRIME_TIME_INFO))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(secondFrame);
            mPrimeTimeLabel.setVisibility(VISIBLE);
            mPrimeTimeValue.setVisibility(VISIBLE);
        }

        if (!mDailyEntity.isShowInfo() && ! this.mPrimeEntity.isShowInfo()) {
            mEntries.setVisibility(INVISIBLE);
            mIcon.setVisibility(INVISIBLE);
            mCommingSoonIcon.setVisibility(VISIBLE);
        } else {
            if (mDailyEntity.isShowInfo()) {
                // getTimeLeft is added to the current epoch milliseconds: a value of 90,000 gives
                // a target 90 seconds from now.
                Date nextDailySpinDate = new Date(System.currentTimeMillis() + mDailyEntity.getTimeLeft());
                // Cancelling first keeps repeated calls from leaving two timers writing the same
                // label.
                if (mNextDailyTimeCountdownTimer != null) {
                    mNextDailyTimeCountdownTimer.cancel();
                }
                mNextDailyTimeCountdownTimer = new NextPrizeCountdownTimer(nextDailySpinDate, mDailyTimeListener);
                mNextDailyTimeCountdownTimer.start();
            }
            if (mPrimeEntity.isShowInfo()) {
                Date nextPrimeTimeSpinDate = new Date(System.currentTimeMillis() + mPrimeEntity.getTimeLeft());
                if (mNextPrimeTimeCountdownTimer != null) {
                    mNextPrimeTimeCountdownTimer.cancel();
                }
                mNextPrimeTimeCountdownTimer = new NextPrizeCountdownTimer(nextPrimeTimeSpinDate, mPrimeTimeListener);
                mNextPrimeTimeCountdownTimer.start();
            }
            mEntries.setVisibility(VISIBLE);
            mIcon.setVisibility(VISIBLE);
            mCommingSoonIcon.setVisibility(GONE);
        }
    }

    /**
     * Also assigned by a field initializer, so it is set before init attaches it to both frames.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A locked tile gives no flash, no sound and no flip.
            if (isLocked) {
                return;
            }
            // splashAlpha goes 0, 255, 0 over 400 ms through setSplashAlpha, found by reflection,
            // so the white overlay peaks at about 200 ms.
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofInt("splashAlpha", 0, 255, 0);
            ObjectAnimator splashAnimation = ObjectAnimator.ofPropertyValuesHolder(DailyBundleWidget.this, pvhAlpha);
            splashAnimation.setDuration(400);
            splashAnimation.addListener(mListener);
            splashAnimation.start();
            Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
        }
    };

    private Animator.AnimatorListener mListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The flip waits for the end of the flash, and it happens if at least one prize is
            // turnable.
            if (mDailyEntity.isTurnable() || mPrimeEntity.isTurnable()) {
                mFlipper.showNext();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Nulling each timer after cancelling lets setPrizeBundle see no timer left to cancel.
        if (mNextPrimeTimeCountdownTimer != null) {
            mNextPrimeTimeCountdownTimer.cancel();
            mNextPrimeTimeCountdownTimer = null;
        }
        if (mNextDailyTimeCountdownTimer != null) {
            mNextDailyTimeCountdownTimer.cancel();
            mNextDailyTimeCountdownTimer = null;
        }
        super.onDetachedFromWindow();
    }

    public void setSplashAlpha(int splashAlpha) {
        // The alpha goes in the top byte over white RGB: 128 gives 0x80FFFFFF. At 255 the shift
        // sets the sign bit, but the bits are still 0xFFFFFFFF. SRC_ATOP paints only over opaque
        // pixels, so shapes keep their outlines.
        int color = (splashAlpha << 24) + 0x00FFFFFF;
        mEntries.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The text fades against the overlay: at a splash of 255 it is fully transparent, and at 0
        // it returns to the saved color at full alpha.
        mEntries.setTextColor(ColorUtils.setAlphaComponent(mCurrentTextColor, 255 - splashAlpha));
        mLockIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The images may not have loaded yet, so their drawables can be null.
        if (mainFrameBackground.getDrawable() != null) {
            mainFrameBackground.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        if (secondFrame.getDrawable() != null) {
            secondFrame.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        mCommingSoonIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }
}
