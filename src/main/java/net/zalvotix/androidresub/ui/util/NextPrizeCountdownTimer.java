/*
 * Counts down to a given moment, ticking once a second, and forwards each tick and the finish to a
 * listener it holds only weakly. The finish also sets a flag that callers can poll, and the target
 * is kept as epoch milliseconds.
 */
package net.zalvotix.androidresub.ui.util;

import android.os.CountDownTimer;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class NextPrizeCountdownTimer extends CountDownTimer {

    private final AtomicBoolean mIsFinished = new AtomicBoolean();
    /**
     * A weak reference means the timer does not keep the listener alive; once it is collected,
     * callbacks are skipped.
     */
    private final WeakReference<Listener> mListenerRef;
    private final long mNextBonusTime;

    public NextPrizeCountdownTimer(final Date nextBonus, final Listener listener) {
        // The duration is the target minus the current time, so a target in the past gives zero or
        // less.
        super(nextBonus.getTime() - System.currentTimeMillis(), 1000);
        mListenerRef = new WeakReference<>(listener);
        mNextBonusTime = nextBonus.getTime();
    }

    @Override
    public void onTick(final long millisUntilFinished) {

        final Listener listener = mListenerRef.get();

        if (listener != null) {
            listener.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        mIsFinished.set(true);

        final Listener listener = mListenerRef.get();

        if (listener != null) {
            listener.onFinish();
        }
    }

    public long getNextBonusTime() {
        return mNextBonusTime;
    }

    public boolean isFinished() {
        return mIsFinished.get();
    }

    public interface Listener {
        void onTick(final long millisUntilFinished);
        void onFinish();
    }
}
