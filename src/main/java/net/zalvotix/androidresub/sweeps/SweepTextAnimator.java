/*
 * Wraps view animations and a countdown as RxJava Completables so callers can chain them in order.
 * Most helpers create a CompletableSubject, start the animation in doOnSubscribe so nothing moves
 * until subscription, and complete the subject from the animation's end action. timerAnimation
 * instead uses Completable.create around an Android CountDownTimer. The timer updates the text
 * each second, plays a tick sound near the end, and recolors and pulses the last second, and a
 * registered cancellable stops all of it. Views are touched from these callbacks, so subscribe on
 * the main thread.
 */
package net.zalvotix.androidresub.sweeps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.hanks.htextview.base.HTextView;

import io.reactivex.Completable;
import io.reactivex.subjects.CompletableSubject;

import java.util.concurrent.TimeUnit;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.util.NumberUtils;

public final class SweepTextAnimator {

	/**
	 * Tick interval of the countdown, and also the threshold for the last-second styling below.
	 */
	private static final int TICK_DURATION_MS = 1000;
	/**
	 * Tick sounds play only while 11000 ms or less remain, which is roughly the last eleven ticks.
	 */
	private static final int ANIMATION_WITH_TICK_SOUND_MS = 11000;

	private SweepTextAnimator() {
	}

	public static Completable slideDownViewAnimation(final View view) {
		final CompletableSubject subject = CompletableSubject.create();
		return subject.doOnSubscribe(disposable -> {
			// Starts one full height above its resting position; a view not yet laid out has
			// height 0 and simply appears in place.
			view.setTranslationY(-view.getHeight());
			view.setVisibility(View.VISIBLE);
			view.animate()
					.withLayer()
					.translationY(0)
					.setDuration(1200)
					.setInterpolator(new LinearOutSlowInInterpolator())
					.withEndAction(subject::onComplete)
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {

						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					})
					.start();
		});
	}

	public static Completable slideUpViewAnimation(final View view) {
		final CompletableSubject subject = CompletableSubject.create();
		return subject.doOnSubscribe(disposable -> view.animate()
				.withLayer()
				.translationY(-view.getHeight())
				.setInterpolator(new LinearOutSlowInInterpolator())
				.setDuration(1200)
				.withEndAction(subject::onComplete)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				})
				.start());
	}

	public static Completable typerAnimation(final HTextView view, final String text) {
		final CompletableSubject subject = CompletableSubject.create();
		return subject.doOnSubscribe(disposable -> {
			// The listener is set before the text starts animating so the end is caught, and
			// clearing the text first makes the typing start from empty.
			view.setAnimationListener(animatedView -> subject.onComplete());
			view.setText("");
			view.animateText(text);
		});
	}

	public static Completable emptyAnimation() {
		final CompletableSubject subject = CompletableSubject.create();
		// The subject completes as soon as it is subscribed, so the delay turns this into a fixed
		// 2000 ms pause whose completion arrives on RxJava's computation scheduler.
		return subject.delay(2000, TimeUnit.MILLISECONDS).doOnSubscribe(disposable -> subject.onComplete());
	}

	public static Completable hideAnimation(final View view) {
		final CompletableSubject subject = CompletableSubject.create();
		return subject.doOnSubscribe(disposable -> view.animate()
				.withLayer()
				.alpha(0f)
				.setDuration(300)
				.withEndAction(subject::onComplete)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// This listener stays on the view's shared animator, so a later animate()
						// call on the same view that sets no listener of its own will also hide
						// the view when it ends.
						view.setVisibility(View.GONE);
						view.setAlpha(0.f);
					}
				})
				.start());
	}


	public static Completable showAnimation(final View view) {
		final CompletableSubject subject = CompletableSubject.create();
		// Visibility becomes VISIBLE only when the fade ends, so a GONE or INVISIBLE view shows
		// nothing during the 500 ms and then appears at full alpha.
		return subject.doOnSubscribe(disposable -> view.animate()
				.withLayer()
				.alpha(1f)
				.setDuration(500)
				.withEndAction(subject::onComplete)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						view.setVisibility(View.VISIBLE);
						view.setAlpha(1.f);
					}
				})
				.start());
	}

	public static Completable scaleAnimation(final View view) {
		final CompletableSubject subject = CompletableSubject.create();
		return subject.doOnSubscribe(disposable -> view.animate()
				.withLayer()
				.scaleX(1.3f)
				.scaleY(1.3f)
				.setDuration(250)
				.withEndAction(subject::onComplete)
				.start());
	}

	public static Completable bounceAnimation(final View view) {
		final CompletableSubject completableSubject = CompletableSubject.create();
		return completableSubject
				.doOnSubscribe(disposable ->
						StWAnimationsUtils.onClickWithAnimation(view, new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								completableSubject.onComplete();
							}
						}));
	}

	public static Completable timerAnimation(final TextView view,
	                                         final int normalTimeColor,
	                                         final int lastSecondsColor,
	                                         final long initialMillis,
	                                         final boolean soundEffectsEnabled,
	                                         final boolean holdEndValue,
	                                         final boolean scaleAnimation) {
		return Completable.create(emitter -> {
			view.setTextColor(normalTimeColor);
			view.setText(view.getContext().getString(R.string.sweep_timer_placeholder));
			view.setVisibility(View.VISIBLE);
			view.setAlpha(1.0f);
			// The hardware layer is released in onAnimationEnd, and also directly in onFinish and
			// on dispose in case the pulse never started.
			view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			final ObjectAnimator scaleAnimation2 = ObjectAnimator.ofPropertyValuesHolder(view,
					PropertyValuesHolder.ofFloat(View.SCALE_X, 1.15f),
					PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.15f));
			scaleAnimation2.setDuration(200);
			scaleAnimation2.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					view.setLayerType(View.LAYER_TYPE_NONE, null);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			scaleAnimation2.setRepeatCount(ValueAnimator.INFINITE);
			scaleAnimation2.setRepeatMode(ValueAnimator.REVERSE);
			// Under one full tick the Completable completes at once. That disposes the emitter, so
			// the setCancellable call further down runs its cleanup immediately and cancels the
			// timer just started.
			if (initialMillis < TICK_DURATION_MS) {
				if (!emitter.isDisposed()) {
					emitter.onComplete();
				}
			}
			// A one-element array lets the anonymous timer and the cancellable share and update
			// the latest tick stream id; it stays 0 until the first tick sound plays.
			final int[] soundId = new int[]{0};
			final CountDownTimer timer = new CountDownTimer(initialMillis, TICK_DURATION_MS) {
				@Override
				public void onTick(long millisUntilFinished) {
					try {
						if (millisUntilFinished <= ANIMATION_WITH_TICK_SOUND_MS && soundEffectsEnabled) {
							soundId[0] = Sounds.getInstance(view.getContext())
									.tryPlaySound(R.raw.sweep_timer);
						}

						// True when under 2000 ms remain. With 30000 ms, the tick at about 1990 ms
						// gives 990 < 1000, which switches to the last-seconds color and starts
						// the pulse once; the 2990 ms tick keeps the normal color.
						if (millisUntilFinished - TICK_DURATION_MS < TICK_DURATION_MS) {
							view.setTextColor(lastSecondsColor);
							if (!scaleAnimation2.isStarted() && scaleAnimation) {
								scaleAnimation2.start();
							}
						} else {
							view.setTextColor(normalTimeColor);
						}
						// toSeconds truncates, so 1990 ms is shown as 1 second.
						view.setText(NumberUtils.secondsToReadable(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
					} catch (Exception e) {
						if (!emitter.isDisposed()) {
							emitter.onComplete();
						}
					}
				}

				@Override
				public void onFinish() {
					view.setText(NumberUtils.secondsToReadable(TimeUnit.MILLISECONDS.toSeconds(0)));
					if (!holdEndValue) {
						view.setVisibility(View.GONE);
					}

					if (soundEffectsEnabled) {
						Sounds.getInstance(view.getContext()).tryStopStream(soundId[0]);
					}

					scaleAnimation2.cancel();
					view.setLayerType(View.LAYER_TYPE_NONE, null);
					// Completing also runs the cancellable, which repeats the stop and cleanup
					// done just above.
					if (!emitter.isDisposed()) {
						emitter.onComplete();
					}
				}
			};

			timer.start();
			// Disposing stops the last tick sound, the timer and the pulse, so no later callback
			// touches the view.
			emitter.setCancellable(() -> {
				if (soundEffectsEnabled) {
					Sounds.getInstance(view.getContext()).tryStopStream(soundId[0]);
				}
				timer.cancel();
				scaleAnimation2.cancel();
				view.setLayerType(View.LAYER_TYPE_NONE, null);
			});
		});
	}
}
