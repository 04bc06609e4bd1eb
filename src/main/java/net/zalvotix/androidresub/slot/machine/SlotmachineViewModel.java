/*
 * Holds the slot machine screen's sweep state and fills its LiveData from two RxJava chains that
 * share one Disposable, so starting either chain ends the other. onResume waits, loads the player
 * and the sweep schedule, then runs a timer that signals the more-sweeps popup. enterAllSweeps
 * enters the sweeps that are due, one after another, then posts the refreshed list and a progress
 * signal. Both chains run on ioScheduler, stop at the PAUSE activity event and publish with
 * postValue.
 */
package net.zalvotix.androidresub.slot.machine;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.black.sweepcenter.SweepCenterItemRo;
import net.zalvotix.androidresub.black.sweepcenter.SweepScheduleService;
import net.zalvotix.androidresub.core.BaseRxViewModel;
import net.zalvotix.androidresub.megabonus.data.MegaBonusDataRo;
import net.zalvotix.androidresub.megabonus.data.MegaBonusRo;
import net.zalvotix.androidresub.megabonus.network.MegaBonusMoreCoinsService;
import net.zalvotix.androidresub.tutorial.di.TutorialModule;
import net.zalvotix.androidresub.ui.util.Wrap;
import net.zalvotix.androidresub.util.RxLogger;

public class SlotmachineViewModel extends BaseRxViewModel {

  /**
   * Receives a Unit each time the more-sweeps popup should show; only the timer chain in onResume
   * posts here.
   */
  private MutableLiveData<Unit> moreSweepsPopupViewState;

  private final SweepScheduleService sweepScheduleService;
  private final MegaBonusMoreCoinsService megabonusMoreCoinsService;
  private final Scheduler ioScheduler;
  /**
   * Receives a Unit when an enterAllSweeps run finishes, whether or not it posted a new list.
   */
  private MutableLiveData<Unit> progressViewState;
  private MutableLiveData<List<SweepCenterItemRo>> sweepCenterItemRoViewState;

  /**
   * The one chain in flight; onResume and enterAllSweeps each dispose it before replacing it, so
   * at most one of their chains runs at a time.
   */
  private Disposable disposable;

  SlotmachineViewModel(
    final SweepScheduleService sweepScheduleService,
    final MegaBonusMoreCoinsService megabonusMoreCoinsService,
    final Scheduler ioScheduler
  ) {
    moreSweepsPopupViewState = new MutableLiveData<>();
    progressViewState = new MutableLiveData<>();
    sweepCenterItemRoViewState = new MutableLiveData<>();
    // Starts as an empty Disposable, so the first dispose() call has nothing to end.
    disposable = Disposables.empty();
    this.sweepScheduleService = sweepScheduleService;
    this.megabonusMoreCoinsService = megabonusMoreCoinsService;
    this.ioScheduler = ioScheduler;
  }

  /**
   * If getUser or the schedule load fails, both errors become empty Optionals that the filters
   * drop, and no popup follows. Example: visible timers 30000 and 5000, plus a hidden one at 1000,
   * give 5000. With tutorial prefs not disabled the timer is 20000 ms, started once both loads
   * finish after the 10 s subscription delay. A null list, or no visible non-negative timer, gives
   * 0.
   */
  @Override
  public void onResume() {
    super.onResume();

    // Ends the previous chain first, including an enterAllSweeps run still entering sweeps;
    // without this, two timers could post the popup twice.
    disposable.dispose();

    // Shows the popup once the nearest visible sweep timer has run out
    disposable = megabonusMoreCoinsService
      .getUser()
      .delaySubscription(10000L, TimeUnit.MILLISECONDS)
      .map(Optional::of)
      .onErrorResumeNext(Maybe.just(Optional.empty()))
      .filter(Optional::isPresent)
      .map(Optional::get)
      .compose(Wrap.updateUserInfoTransformer())
      .flatMap(
        ignored ->
          sweepScheduleService
            .getSweepsSchedule()
            .compose(this::wrapToResult)
            .subscribeOn(ioScheduler)
      )
      .filter(Optional::isPresent)
      .map(Optional::get)
      .map(ro -> ro.data)
      .map(
        data ->
          Stream
            .ofNullable(data)
            .filter(sweep -> !sweep.hidden)
            .filter(sweep -> sweep.timerLeft >= 0)
            .map(sweep -> sweep.timerLeft)
            .min(Functions.naturalOrder())
            .orElse(0L)
      )
      .toObservable()
      .concatMap(
        timerLeft ->
          Observable
            .timer(
              TutorialModule.providePrefs(ZalvoTixApplication.APP).isDisabled()
                ? timerLeft
                : timerLeft + 15000L,
              TimeUnit.MILLISECONDS,
              Schedulers.computation()
            )
            .subscribeOn(ioScheduler)
      )
      .subscribeOn(ioScheduler)
      .observeOn(ioScheduler)
      .compose(this.bindUntilEvent(ActivityEvent.PAUSE))
      .subscribe(
        ignored -> renderPopup(moreSweepsPopupViewState),
        RxLogger.throwable()
      );
  }

  /**
   * postValue accepts calls from any thread, which these chains need because they observe on the
   * injected ioScheduler.
   */
  private void renderPopup(MutableLiveData<Unit> moreSweepsPopupViewState) {
    moreSweepsPopupViewState.postValue(Unit.INSTANCE);
  }

  /**
   * Enters every visible sweep whose timer is exactly 0, one at a time. After each entry it
   * reloads the schedule; the last reload posts the visible sweeps with a non-negative timer and
   * entries above 0. A failed entry still triggers the reload, because wrapToResult turns it into
   * an empty Optional.
   */
  void enterAllSweeps() {
    // This also cancels a pending popup timer from onResume, and the popup is not scheduled again
    // until the next resume.
    disposable.dispose();

    // If getUser or the first schedule load fails, or no sweep is due, the stream stays empty and
    // lastElement completes with no list. Each entry call goes through wrapToResult, so a failure
    // gives an empty Optional and doOnNext skips the user update.
    disposable =
      megabonusMoreCoinsService
        .getUser()
        .map(Optional::of)
        .onErrorResumeNext(Maybe.just(Optional.empty()))
        .filter(Optional::isPresent)
        .map(Optional::get)
        .compose(Wrap.updateUserInfoTransformer())
        .flatMap(
          ignored ->
            sweepScheduleService
              .getSweepsSchedule()
              .compose(this::wrapToResult)
              .subscribeOn(ioScheduler)
        )
        .filter(Optional::isPresent)
        .map(Optional::get)
        .map(ro -> ro.data)
        .map(
          data ->
            Stream
              .ofNullable(data)
              .filter(sweep -> !sweep.hidden)
              .filter(sweep -> sweep.timerLeft == 0)
              .collect(Collectors.toList())
        )
        .map(
          data -> {
            // Keeps every classic or premium sweep that is due, in schedule order.
            List<SweepCenterItemRo> vipSweeps = Stream
              .ofNullable(data)
              .filter(sweep -> sweep.isIWPremium() || sweep.isIWClassic())
              .collect(Collectors.toList());

            // Only the first remaining sweep is added after them. Example: due sweeps [A, B
            // classic, C, D premium] become [B, D, A], and C is not entered in this run.
            Stream
              .ofNullable(data)
              .filter(sweep -> !sweep.isIWPremium() && !sweep.isIWClassic())
              .findFirst()
              .ifPresent(vipSweeps::add);

            return vipSweeps;
          }
        )
        .toObservable()
        .flatMapIterable(data -> data)
        .concatMapMaybe(
          sweep -> {
            // Classic is checked before premium, so a sweep that reports both uses sweepsClassic.
            if (sweep.isIWClassic()) return megabonusMoreCoinsService
              .sweepsClassic()
              .compose(this::wrapToResult)
              .subscribeOn(ioScheduler);
            if (sweep.isIWPremium()) return megabonusMoreCoinsService
              .sweepsPremium()
              .compose(this::wrapToResult)
              .subscribeOn(ioScheduler); else return megabonusMoreCoinsService
              .sweeps()
              .compose(this::wrapToResult)
              .subscribeOn(ioScheduler);
          }
        )
        // The entering reply carries the player with the new entries.
        .doOnNext(ro -> ro.map(MegaBonusRo::getData).map(MegaBonusDataRo::getUser).ifPresent(InitializeUtil::updateUser))
        .concatMapMaybe(
          ignored ->
            sweepScheduleService
              .getSweepsSchedule()
              .compose(this::wrapToResult)
              .subscribeOn(ioScheduler)
        )
        .filter(Optional::isPresent)
        .map(Optional::get)
        .map(ro -> ro.data)
        .map(
          data ->
            Stream
              .ofNullable(data)
              .filter(sweep -> !sweep.hidden)
              .filter(sweep -> sweep.timerLeft >= 0)
              .filter(sweep -> sweep.entries > 0)
              .collect(Collectors.toList())
        )
        // Posting before the last entry would restart onResume()'s chain, which disposes this one.
        .lastElement()
        .subscribeOn(ioScheduler)
        .observeOn(ioScheduler)
        .doOnComplete(() -> renderPopup(progressViewState))
        .compose(this.bindUntilEvent(ActivityEvent.PAUSE))
        .subscribe(
          items -> {
            // If lastElement completes empty, this callback is skipped and the doOnComplete above
            // posts progressViewState instead. A run that ends with or without a list therefore
            // posts it once.
            this.sweepCenterItemRoViewState.postValue(items);
            // Fires once, after the last sweep entered.
            renderPopup(progressViewState);
          },
          RxLogger.throwable()
        );
  }

  /**
   * Read-only view of the list posted at the end of enterAllSweeps.
   */
  LiveData<List<SweepCenterItemRo>> sweepsViewState() {
    return this.sweepCenterItemRoViewState;
  }

  /**
   * Turns a value into a present Optional and any error into an empty one; an empty Maybe stays
   * empty. The callers' filter(Optional::isPresent) then drops both failures and empties.
   */
  private <T> MaybeSource<Optional<T>> wrapToResult(
    final Maybe<T> upstream
  ) {
    return upstream
      .map(Optional::of)
      .onErrorResumeNext(Maybe.just(Optional.empty()));
  }

  LiveData<Unit> moreSweepsPopupViewState() {
    return this.moreSweepsPopupViewState;
  }

  MutableLiveData<Unit> progressViewState() {
    return this.progressViewState;
  }
}
