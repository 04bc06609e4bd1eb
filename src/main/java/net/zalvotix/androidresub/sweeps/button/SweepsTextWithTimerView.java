/*
 * Shows a placeholder text and a countdown that ticks once per second in hours, minutes and
 * seconds. bindTimer replaces any running countdown. When it ends, the view hides itself and emits
 * a signal through completeSubject. bindDecorProvider restyles the placeholder per bonus kind. The
 * countdown is cancelled when the view leaves the window.
 */
package net.zalvotix.androidresub.sweeps.button;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.megabonus.data.MegaBonusProvider;

public class SweepsTextWithTimerView extends FrameLayout {
    private static final long TICK_DURATION_MS = 1000;
    private static final String FORMAT = "%02d:%02d:%02d";
    private CountDownTimer countDownTimer;
    /**
     * Serialized so onNext may be called from any thread. Being a PublishSubject, only subscribers
     * present at the finish receive the signal.
     */
    private Subject<Object> onFinishSignal = PublishSubject.create().toSerialized();
    private Decorator viewDecorator = new Decorator();
    private TextView placeholderTextView;
    private TextView timerView;


    public SweepsTextWithTimerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.sweep_slot_machine_view, this);
        placeholderTextView = findViewById(R.id.sweep_slot_machine_view_text);
        timerView = findViewById(R.id.sweep_slot_machine_view_timer);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Cancels the previous countdown so only one timer writes to the view. CountDownTimer with
     * millis of zero or less calls onFinish right away; otherwise the first onTick shows the full
     * value at start.
     */
    public void bindTimer(final long millis) {
        setVisibility(VISIBLE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        countDownTimer = new CountDownTimer(millis, TICK_DURATION_MS) {

            public void onTick(long millisUntilFinished) {
                timerView.setText(applyFormatHHmm(millisUntilFinished));
            }

            public void onFinish() {
                timerView.setText(null);
                // Hides the view before signalling, so subscribers see it already gone.
                setVisibility(GONE);
                onFinishSignal.onNext(new Object());
            }
        }.start();
    }

    public Observable<Object> completeSubject() {
        return onFinishSignal;
    }

    /**
     * Shows hours:minutes:seconds. For example, 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and
     * 3725 % 60 = 5 seconds, so "01:02:05".
     */
    private String applyFormatHHmm(final long millisUntilFinished) {
        // Hours are not wrapped at 24, so 90,000,000 ms shows "25:00:00".
        return String.format(Locale.getDefault(),
                FORMAT,
                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1)
        );
    }

    /**
     * Only the placeholder text is restyled; the timer keeps its layout style. SWEEPSTAKES_NON_IW
     * and any other kind get the casual style.
     */
    public void bindDecorProvider(final MegaBonusProvider provider) {
        switch (provider) {
            case SWEEPSTAKES_PREMIUM:
                viewDecorator.premium(placeholderTextView);
                break;
            case SWEEPSTAKES_CLASSIC:
                viewDecorator.classic(placeholderTextView);
                break;
            case SWEEPSTAKES_NON_IW:
            default:
                viewDecorator.casual(placeholderTextView);
                break;
        }
    }

    /**
     * Each method applies one fixed text appearance style to the given TextView.
     */
    public static class Decorator {
        public void premium(final TextView messageView) {
            TextViewCompat.setTextAppearance(messageView, R.style.PremiumEnterSweep);
        }

        public void classic(final TextView messageView) {
            TextViewCompat.setTextAppearance(messageView, R.style.ClassicEnterSweep);
        }

        public void casual(final TextView messageView) {
            TextViewCompat.setTextAppearance(messageView, R.style.CasualEnterSweep);
        }
    }
}
