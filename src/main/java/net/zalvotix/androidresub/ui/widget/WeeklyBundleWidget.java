/*
 * A percent-based frame widget that shows a weekly prize: a background and an info image, both
 * loaded by Glide, a lock icon, and either an entry count with a live countdown or a coming-soon
 * icon. The host passes the lock state and prize through setPrizeBundle, which also restarts the
 * countdown. When the widget is unlocked, tapping either frame runs a 400 ms white splash
 * animation that calls setSplashAlpha. When that animation ends, the ViewFlipper advances if the
 * prize is turnable. The countdown timer is cancelled when the view detaches.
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

public class WeeklyBundleWidget extends PercentFrameLayout {

    /**
     * These ids are passed to getImageUrlById to pick the URLs of the main background image and
     * the second-frame info image.
     */
    public static final String WEEKLY_ID = "weekly_1000";
    public static final String WEEKLY_INFO_ID = "weekly_1000_info";

    private View mainFrame;
    private ImageView mainFrameBackground;
    private ImageView secondFrame;
    private TextView mEntries;
    private ImageView mIcon;
    private ImageView mLockIcon;
    private TextView mWeeklyTimeValue;

    /**
     * Taken once after inflation, so setSplashAlpha can fade the layout's own text color and
     * restore it.
     */
    private int mCurrentTextColor;
    private ImageView mCommingSoonIcon;

    private PrizeEntity mWeeklyEntity;
    private NextPrizeCountdownTimer mNextWeeklyTimeCountdownTimer;

    private ViewFlipper mFlipper;
    private boolean isLocked;

    /**
     * Integer division truncates to whole seconds, so 90500 ms shows as 90 seconds; onFinish
     * forces the label to zero.
     */
    private NextPrizeCountdownTimer.Listener mWeeklyTimeListener = new NextPrizeCountdownTimer.Listener() {

        @Override
        public void onTick(long millisUntilFinished) {
            updateLabel(mWeeklyTimeValue, millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            updateLabel(mWeeklyTimeValue, 0);
        }
    };

    /**
     * Puts the countdown string into the bonus_bucket_format resource and parses the result as
     * HTML, so markup in that format renders as styled text.
     */
    private void updateLabel(TextView countdownTag, long sec) {
        countdownTag.setText(Html.fromHtml(String.format(getResources().getString(R.string.bonus_bucket_format), TimeUtils.getCountDownString(sec))));
    }

    private final InitializationData data;

    public WeeklyBundleWidget(Context context) {
        this(context, null);
    }

    public WeeklyBundleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must be assigned before init runs, because init uses data to look up both image URLs.
        data = Initialize.get().getData();

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attaches the layout to this view; every findViewById call below depends on this step.
        inflate(context, R.layout.weekly_bundle_widget, this);

        mFlipper = (ViewFlipper) findViewById(R.id.state_flipper);
        mainFrame = findViewById(R.id.main_frame);

        mainFrameBackground = (ImageView) findViewById(R.id.main_frame_background);

        mLockIcon = (ImageView) findViewById(R.id.lock_image);

        mWeeklyTimeValue = (TextView) findViewById(R.id.drawing_line_value);

        // Both frames share one listener, so tapping either side starts the same splash.
        mainFrame.setOnClickListener(mOnClickListener);
        secondFrame = (ImageView) findViewById(R.id.second_frame);

        secondFrame.setOnClickListener(mOnClickListener);

        mEntries = (TextView) findViewById(R.id.entries);
        mIcon = (ImageView) findViewById(R.id.ticket_icon);

        mCurrentTextColor = mEntries.getCurrentTextColor();

        mCommingSoonIcon = (ImageView) findViewById(R.id.comming_soon);

        Glide.with(getContext()).load(data.getImageUrlById(getContext(), WEEKLY_ID)).into(mainFrameBackground);
        // The info image skips the memory cache and keeps its source on disk; it goes into a
        // SimpleTarget so the current frame of the drawable can be set on secondFrame by hand.
        Glide.with(context).load(data.getImageUrlById(getContext(), WEEKLY_INFO_ID)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>() {

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                if (resource != null) {
                    secondFrame.setImageDrawable(resource.getCurrent());
                    secondFrame.invalidate();
                }
            }
        });
    }

    private Animator.AnimatorListener mListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        // The flip happens only after the splash has returned to alpha 0, so the next child
        // appears without the white overlay.
        @Override
        public void onAnimationEnd(Animator animation) {
            if (mWeeklyEntity.isTurnable()) {
                mFlipper.showNext();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    };

    /**
     * ObjectAnimator finds setSplashAlpha from the property name "splashAlpha", so renaming that
     * method stops the splash. The values 0→255→0 over 400 ms peak in full white at about 200 ms.
     * Each click builds a new animator.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isLocked) {
                return;
            }
            PropertyValuesHolder splashHolder = PropertyValuesHolder.ofInt(
                    "splashAlpha", 0, 255, 0);
            ObjectAnimator mInOutObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    WeeklyBundleWidget.this, splashHolder);
            mInOutObjectAnimator.setDuration(400);
            mInOutObjectAnimator.addListener(mListener);
            mInOutObjectAnimator.start();
            Sounds.getInstance(getContext())
                    .tryPlaySound(R.raw.window_appear2);
        }
    };

    /**
     * A locked bundle keeps the lock icon visible and makes clicks do nothing; INVISIBLE rather
     * than GONE keeps the layout from shifting.
     */
    public void setPrizeBundle(boolean isLocked, PrizeEntity weekly) {
        this.isLocked = isLocked;
        mWeeklyEntity = weekly;

        mLockIcon.setVisibility(isLocked ? View.VISIBLE : View.INVISIBLE);

        // getTimeLeft is added to the current time as milliseconds to give an end date; for
        // example, 60000 gives a date one minute ahead. It is computed even when the info is
        // hidden.
        Date weeklyTime = new Date(System.currentTimeMillis() + mWeeklyEntity.getTimeLeft());

        if (weekly.isShowInfo()) {
            mIcon.setVisibility(VISIBLE);
            mEntries.setVisibility(VISIBLE);
            mWeeklyTimeValue.setVisibility(VISIBLE);

            mEntries.setText(NumberUtils.commaSeparatedNumber(mWeeklyEntity.getEntries()));
            mCommingSoonIcon.setVisibility(GONE);
            // Cancelling the old timer keeps repeated calls from leaving two timers writing the
            // same label.
            if (mNextWeeklyTimeCountdownTimer != null) {
                mNextWeeklyTimeCountdownTimer.cancel();
            }
            mNextWeeklyTimeCountdownTimer = new NextPrizeCountdownTimer(weeklyTime, mWeeklyTimeListener);
            mNextWeeklyTimeCountdownTimer.start();
        } else {
            // The icon stays INVISIBLE so it keeps its space, while the entries and time views
            // collapse.
            mIcon.setVisibility(INVISIBLE);
            mEntries.setVisibility(GONE);
            mWeeklyTimeValue.setVisibility(GONE);
            mCommingSoonIcon.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticks from reaching a detached view; a later setPrizeBundle creates a new timer.
        if (mNextWeeklyTimeCountdownTimer != null) {
            mNextWeeklyTimeCountdownTimer.cancel();
            mNextWeeklyTimeCountdownTimer = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * The alpha moves into the top byte and the low 24 bits are set to white, so alpha 128 gives
     * 0x80FFFFFF. SRC_ATOP tints only the non-transparent pixels of each target.
     */
    public void setSplashAlpha(int alpha) {
        // White overlay whose alpha is the splash value
        int color = alpha << 24;
        color += 0x00FFFFFF;
        mEntries.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The text alpha runs opposite to the overlay: at 255 the text is fully transparent, and
        // at 0 it has its original color again.
        mEntries.setTextColor(ColorUtils.setAlphaComponent(mCurrentTextColor, 255 - alpha));
        mLockIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The Glide images load asynchronously, so their drawables may still be null during a
        // splash.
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
