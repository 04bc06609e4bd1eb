/*
 * A two-faced prize card: a ViewFlipper holds a front image and an info image, both loaded with
 * Glide from URLs looked up by id in the initialization data. Tapping either face, unless locked,
 * plays a 400 ms animator that drives setSplashAlpha from 0 to 255 and back, washing the card
 * white. When that animator ends it flips to the other face, but only if the bound entity is
 * turnable. setPrizeBundle binds a PrizeEntity: it switches which labels show, picks the enabled
 * or coming-soon background and restarts a countdown timer whose ticks rewrite the time label.
 * Detaching from the window cancels that timer.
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

public class YearlyBundleWidget extends PercentFrameLayout {

    /**
     * Image ids passed to getImageUrlById: the front face, the back face, and the background used
     * when the entity is not enabled.
     */
    public static final String SUPER_ID = "super_10000";
    public static final String SUPER_INFO_ID = "super_10000_info";
    public static final String SUPER_COMING_SOON_ID = "super_coming_soon";

    private ViewFlipper mFlipper;
    private View mainFrame;
    private ImageView mainFrameBackground;
    private ImageView secondFrame;
    private ImageView mLockIcon;

    private TextView mEntries;
    private ImageView mIcon;
    private ImageView mCommingSoonIcon;
    private PrizeEntity mSupremeEntity;
    private NextPrizeCountdownTimer mNextWeeklyTimeCountdownTimer;
    private TextView mWeeklyTimeValue;
    private int mCurrentTextColor;
    /**
     * When true, taps are ignored; setPrizeBundle sets it from its argument and forces it to true
     * for a disabled entity.
     */
    private boolean isLocked;

    /**
     * The timer reports milliseconds but the label takes whole seconds, so 90500 ms left becomes
     * 90; on finish the label shows a zero countdown.
     */
    private NextPrizeCountdownTimer.Listener mWeeklyTimeListener = new NextPrizeCountdownTimer.Listener() {
        @Override
        public void onTick(long timeLeft) {
            updateLabel(mWeeklyTimeValue, timeLeft / 1000);
        }

        @Override
        public void onFinish() {
            updateLabel(mWeeklyTimeValue, 0);
        }
    };

    /**
     * Puts the countdown text into the bonus_bucket_format resource and renders the result as
     * HTML, so the format string may carry markup.
     */
    private void updateLabel(TextView textView, long timeLeft) {
        String timerText = getResources().getString(R.string.bonus_bucket_format);
        timerText = String.format(timerText, TimeUtils.getCountDownString(timeLeft));
        textView.setText(Html.fromHtml(timerText));
    }

    private Animator.AnimatorListener mListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The null check covers taps that arrive before setPrizeBundle binds an entity;
            // isLocked starts as false, so the animation can already run then.
            if (mSupremeEntity != null && mSupremeEntity.isTurnable()) {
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

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isLocked) return;
            // ObjectAnimator finds setSplashAlpha by reflection from this property name, so
            // renaming that method stops the effect without an error. The value peaks at 255 at
            // 200 ms and ends at 0, where a fully transparent white filter leaves the images
            // unchanged.
            PropertyValuesHolder pvh = PropertyValuesHolder
                .ofInt("splashAlpha", 0, 255, 0);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(YearlyBundleWidget.this, pvh);
            animator.setDuration(400);
            animator.addListener(mListener);
            animator.start();
            Sounds.getInstance(getContext())
                .tryPlaySound(R.raw.window_appear2);
        }
    };
    private final InitializationData data;

    public YearlyBundleWidget(Context context) {
        this(context, null);
    }

    public YearlyBundleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before init, which reads data to load both images.
        data = Initialize.get().getData();
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.yearly_bundle_widget, this);
        mFlipper = findViewById(R.id.state_flipper);
        mainFrame = findViewById(R.id.main_frame);
        mainFrameBackground = findViewById(R.id.main_frame_background);
        mLockIcon = findViewById(R.id.lock_image);
        mWeeklyTimeValue = findViewById(R.id.drawing_line_value);
        mainFrame.setOnClickListener(mOnClickListener);
        secondFrame = findViewById(R.id.second_frame);
        secondFrame.setOnClickListener(mOnClickListener);
        mEntries = findViewById(R.id.entries);
        mCommingSoonIcon = findViewById(R.id.comming_soon);
        // Captured before any splash, so setSplashAlpha can fade the entries text from its
        // original color.
        mCurrentTextColor = mEntries.getCurrentTextColor();
        mIcon = findViewById(R.id.ticket_icon);
        Glide.with(getContext())
            .load(data.getImageUrlById(getContext(), SUPER_ID))
            .into(mainFrameBackground);

        // The info image goes to a custom target instead of straight into secondFrame, with the
        // memory cache skipped; only the drawable's current frame is shown.
        Glide.with(context)
            .load(data.getImageUrlById(getContext(), SUPER_INFO_ID))
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    if (resource != null) {
                        secondFrame.setImageDrawable(resource.getCurrent());
                        secondFrame.invalidate();
                    }
                }
            });
    }

    public void setPrizeBundle(boolean isLocked, PrizeEntity entity) {
        this.isLocked = isLocked;
        mSupremeEntity = entity;
        // isShowInfo swaps the coming-soon badge for the entries, the timer and the ticket icon;
        // the icon uses INVISIBLE so it keeps its space, while the others collapse.
        mCommingSoonIcon.setVisibility(entity.isShowInfo() ? View.GONE : View.VISIBLE);
        mEntries.setVisibility(entity.isShowInfo() ? View.VISIBLE : View.GONE);
        mWeeklyTimeValue.setVisibility(entity.isShowInfo() ? View.VISIBLE : View.GONE);
        mIcon.setVisibility(entity.isShowInfo() ? View.VISIBLE : View.INVISIBLE);
        mLockIcon.setVisibility(isLocked ? View.VISIBLE : View.INVISIBLE);

        if (entity.isEnabled()) {
            Glide.with(getContext())
                .load(data.getImageUrlById(getContext(), SUPER_ID))
                .into(mainFrameBackground);
        } else {
            // A disabled entity overrides the isLocked argument, so taps do nothing.
            this.isLocked = true;
            Glide.with(getContext())
                .load(data
                    .getImageUrlById(getContext(), SUPER_COMING_SOON_ID))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mainFrameBackground);
        }

        if (mSupremeEntity.isShowInfo()) {
            // Turns the relative time left into an absolute deadline: 60000 ms left gives now plus
            // one minute.
            Date nextDrawingTime = new Date(System.currentTimeMillis() + mSupremeEntity.getTimeLeft());

            // Cancels the previous timer so that repeated binds do not leave two timers writing to
            // the same label.
            if (mNextWeeklyTimeCountdownTimer != null) {
                mNextWeeklyTimeCountdownTimer.cancel();
            }

            mNextWeeklyTimeCountdownTimer = new NextPrizeCountdownTimer (nextDrawingTime, mWeeklyTimeListener);
            mNextWeeklyTimeCountdownTimer.start();
        }

        mEntries.setText(NumberUtils.commaSeparatedNumber(mSupremeEntity.getEntries()));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so its callbacks no longer update this view after detach; a later
        // setPrizeBundle starts a new one.
        if (mNextWeeklyTimeCountdownTimer != null) {
            mNextWeeklyTimeCountdownTimer.cancel();
            mNextWeeklyTimeCountdownTimer = null;
        }

        super.onDetachedFromWindow();
    }

    public void setSplashAlpha(int splashAlpha) {
        // Builds white with splashAlpha in the top byte: 128 gives 0x80FFFFFF and 255 gives
        // 0xFFFFFFFF, since the shift into the sign bit keeps the bit pattern. SRC_ATOP paints
        // this white only where the target already has pixels.
        int color = (0xFFFFFF) + (splashAlpha << 24);
        mEntries.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mLockIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // Text fades the opposite way: splashAlpha 200 leaves a text alpha of 55.
        mEntries.setTextColor(ColorUtils.setAlphaComponent(mCurrentTextColor, 0xFF - splashAlpha));
        // Glide may not have delivered the images yet, so each drawable can still be null.
        if (mainFrameBackground.getDrawable() != null) {
            mainFrameBackground.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        if (secondFrame.getDrawable() != null) {
            secondFrame.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        invalidate();
    }
}
