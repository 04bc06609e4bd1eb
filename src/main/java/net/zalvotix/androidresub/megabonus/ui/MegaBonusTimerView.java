/*
 * A countdown label: each setMillisec fades its text out and back in while restarting a
 * SweepTextAnimator timer for the given milliseconds. When that timer completes, true is emitted
 * on a subject that callers reach through observable(). Subscriptions live in a
 * CompositeDisposable that is cleared on each call and disposed on detach.
 */
package net.zalvotix.androidresub.megabonus.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.sweeps.SweepTextAnimator;
import net.zalvotix.androidresub.util.RxLogger;

public class MegaBonusTimerView extends FrameLayout {
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * A PublishSubject does not replay, so only observers subscribed before the timer ends see its
     * completion.
     */
    private final PublishSubject<Boolean> timerDoneSubject = PublishSubject.create();
    private TextView textView;
    private int defaultColor;

    public MegaBonusTimerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(true);
        inflate(context, R.layout.mega_bonus_timer_view, this);
        textView = findViewById(R.id.mega_bonus_timer_view_time);
        defaultColor = ContextCompat.getColor(getContext(), R.color.countdown_top_banner_widget_default);
    }

    void setMillisec(final long millisec) {
        // Fades out over 500 ms and holds the text gone at zero alpha, then shows it and fades it
        // back in over 500 ms.
        textView.animate().withLayer().alpha(0F).setStartDelay(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                textView.setVisibility(GONE);
                textView.setAlpha(0F);
            }
        }).withEndAction(() -> {
            textView.setVisibility(VISIBLE);
            textView.animate().withLayer().alpha(1F).setStartDelay(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    textView.setVisibility(VISIBLE);
                    textView.setAlpha(1F);
                }
            }).start();
        }).start();
        // Clearing first disposes the previous countdown, so a new call restarts the timer rather
        // than stacking timers.
        compositeDisposable.clear();
        // Errors are only logged through RxLogger, and in that case no completion is emitted.
        compositeDisposable.add(SweepTextAnimator.timerAnimation(textView, defaultColor, defaultColor, millisec, false, true, false)
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> timerDoneSubject.onNext(true))
                .subscribe(() -> {}, RxLogger.throwable()));

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        compositeDisposable.clear();
        // After dispose, any countdown added later is disposed at once, so setMillisec no longer
        // starts timers once the view has detached.
        compositeDisposable.dispose();
    }

    public Observable<Boolean> observable() {
        return timerDoneSubject;
    }
}
