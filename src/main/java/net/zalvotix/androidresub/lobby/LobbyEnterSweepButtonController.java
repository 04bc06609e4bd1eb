/*
 * Drives the lobby's enter-sweeps button from the first entry of the user's sweep-non-iw timer
 * list. Zero makes the button active and clickable; any other value makes it inactive with a
 * countdown that fades in. bindViews must come before any state change, since checkViews throws
 * when a view is missing. refreshOnEntryDialog fetches the user, stores it in the cached
 * Initialize and then updates; refreshOnLobbyScreen reads only the cache. Clicks reach callers
 * through a subject.
 */
package net.zalvotix.androidresub.lobby;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.megabonus.MegaBonusModule;
import net.zalvotix.androidresub.megabonus.data.MegaBonusTimers;
import net.zalvotix.androidresub.megabonus.data.UserRo;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.sweeps.button.SweepsTextWithTimerView;
import net.zalvotix.androidresub.util.RxLogger;

public class LobbyEnterSweepButtonController {

  public static final long DURATION_MS = 250L;
  /**
   * Receives one event per click on the active button; callers read it through clicks().
   */
  private PublishSubject<Object> clickEvent = PublishSubject.create();

  private View buttonContainer;
  private ImageView imageView;
  private SweepsTextWithTimerView timerView;

  public void bindViews(
      final View buttonContainer,
      final ImageView imageView,
      final SweepsTextWithTimerView timerView
  ) {
    this.buttonContainer = buttonContainer;
    this.imageView = imageView;
    this.timerView = timerView;
  }

  public Observable<Object> clicks() {
    // The first click passes and any further clicks within 450 ms are dropped.
    return this.clickEvent.throttleFirst(450, TimeUnit.MILLISECONDS);
  }

  public void active() {
    checkViews();
    this.buttonContainer.setBackgroundResource(R.drawable.active_enter_sweeps_button);
    this.imageView.setImageResource(R.drawable.active_enter_sweeps_button_title);
    this.timerView.setVisibility(View.GONE);
    // A click hides the button and its title before the event is emitted.
    this.buttonContainer.setOnClickListener(view -> {
      this.buttonContainer.setVisibility(View.GONE);
      this.imageView.setVisibility(View.GONE);
      this.clickEvent.onNext(new Object());
    });
  }

  /**
   * Removes the click listener. Timer visibility is left to the caller.
   */
  void inactive() {
    checkViews();
    this.buttonContainer.setBackgroundResource(R.drawable.non_active_enter_sweeps_button);
    this.imageView.setImageResource(R.drawable.non_active_enter_sweeps_button_title);
    this.buttonContainer.setOnClickListener(null);
  }

  /**
   * Clears the container and image but keeps timerView, so every later state change throws until
   * bindViews runs again.
   */
  void unbindViews() {
    checkViews();
    this.buttonContainer.setOnClickListener(null);
    this.buttonContainer = null;
    this.imageView = null;
  }

  /**
   * Holds only the network refresh started by refreshOnEntryDialog.
   */
  private Disposable disposable;

  public void dispose() {
    if (this.disposable != null && !this.disposable.isDisposed()) {
      this.disposable.dispose();
      this.disposable = null;
    }
  }

  public void refreshOnEntryDialog() {
    // Cancels any refresh still running, so only the latest reply updates the views.
    if (this.disposable != null) {
      this.disposable.dispose();
    }
    this.disposable = MegaBonusModule.provideApiService()
        .getUser()
        .map(UserRo::getUser)
        .doOnSuccess(user -> Initialize.get().setUser(user))
        .map(user -> Optional.ofNullable(user.getTimers()))
        .map(timers -> timers.map(MegaBonusTimers::getSweepNonIw))
        .map(aLongs -> Stream.ofNullable(aLongs.orElse(null)).findFirst())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(optional -> optional.ifPresentOrElse(
            sweepMillisec -> {
              if (sweepMillisec == 0L) {
                this.active();
                this.timerView.setVisibility(View.GONE);
                this.buttonContainer.setVisibility(View.VISIBLE);
                this.imageView.setVisibility(View.VISIBLE);
              } else {
                this.inactive();
                // The countdown fades to full alpha over DURATION_MS and is made VISIBLE only when
                // the animation ends.
                this.timerView.bindTimer(sweepMillisec);
                this.timerView
                    .animate()
                    .alpha(1.0f)
                    .setDuration(DURATION_MS)
                    .setListener(new AnimatorListenerAdapter() {
                      @Override
                      public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        timerView.setVisibility(View.VISIBLE);
                      }
                    });
                this.buttonContainer.setVisibility(View.VISIBLE);
                this.imageView.setVisibility(View.VISIBLE);
              }
            },
            () -> this.timerView.setVisibility(View.GONE)
        ), RxLogger.throwable());
  }

  /**
   * Same logic on cached data. While counting down, the button container is hidden but the title
   * image stays visible.
   */
  void refreshOnLobbyScreen() {
    findMillisecAndUpdateTimerView(MegaBonusTimers::getSweepNonIw)
        .ifPresentOrElse(sweepMillisec -> {
          if (sweepMillisec == 0L) {
            this.active();
            this.timerView.setVisibility(View.GONE);
            this.buttonContainer.setVisibility(View.VISIBLE);
          } else {
            this.inactive();
            this.timerView.bindTimer(sweepMillisec);
            this.timerView
                .animate()
                .alpha(1.0f)
                .setDuration(DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    timerView.setVisibility(View.VISIBLE);
                  }
                });
            this.buttonContainer.setVisibility(View.GONE);
            this.imageView.setVisibility(View.VISIBLE);
          }
        }, () -> this.timerView.setVisibility(View.GONE));
  }

  /**
   * Follows cached Initialize, user, timers and the list chosen by mapper, and returns the list's
   * first element. It is empty when Initialize, the timers or the list is null.
   */
  private Optional<Long> findMillisecAndUpdateTimerView(
      Function<MegaBonusTimers, List<Long>> mapper
  ) {
    return Stream.ofNullable(Initialize.get())
        .map(Root::getUser)
        .map(User::getTimers)
        .flatMap(Stream::ofNullable)
        .map(mapper)
        .flatMap(Stream::ofNullable)
        .findFirst();
  }

  private void checkViews() {
    // Guards every state change; it runs before any view is touched.
    if (this.buttonContainer == null || this.imageView == null || this.timerView == null) {
      throw new RuntimeException("Bind View's to controller before!");
    }
  }
}
