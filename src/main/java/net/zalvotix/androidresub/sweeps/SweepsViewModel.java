/*
 * Turns refresh requests into a stream of sweeps screen states for the UI. Each
 * requestGameDataFromNetwork call pushes a signal into refreshSubject. While the model is resumed,
 * bursts of signals are debounced and each surviving signal loads game data on the io scheduler.
 * uiReducer then folds the optional sweeps it returns into the previous SweepsViewState, and the
 * result is set on viewStateLiveData on the ui scheduler. onResume and onPause must be called in
 * pairs, because onPause clears the subscription that onResume adds.
 */
package net.zalvotix.androidresub.sweeps;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.annimon.stream.Optional;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.model.apis.GameData;
import net.zalvotix.androidresub.model.common.Sweeps;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.util.RxLogger;

public class SweepsViewModel extends ViewModel {
    private static final String TAG = "SweepsViewModel";
    /**
     * A PublishSubject only reaches current subscribers, so a refresh requested while paused, with
     * no subscription, is dropped and not replayed on the next onResume.
     */
    private final PublishSubject<Object> refreshSubject = PublishSubject.create();
    private final MutableLiveData<SweepsViewState> viewStateLiveData = new MutableLiveData<>();
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final Scheduler io;
    private final Scheduler ui;
    private final String gameId;
    private final String deviceId;

    SweepsViewModel(final String gameId, final String deviceId, final Scheduler io, final Scheduler ui) {
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.io = io;
        this.ui = ui;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        compositeDisposable.clear();
        // Disposing after clearing makes the container dispose anything added later, so after
        // onCleared a new onResume starts nothing.
        compositeDisposable.dispose();
    }

    public void onResume() {
        // Only a signal followed by 450 ms of quiet passes, so three requests 100 ms apart cause
        // one fetch 450 ms after the last. switchMap drops a fetch still running when a newer
        // signal arrives. Both startWith and the scan seed emit idle before any fetch ends. An
        // error ends this subscription and is only logged, and a fresh one needs another onResume.
        compositeDisposable.add(refreshSubject
                .debounce(450, TimeUnit.MILLISECONDS)
                .toFlowable(BackpressureStrategy.LATEST)
                .switchMap(signal -> fetchGameDataFromNetwork(gameId, deviceId))
                .scan(SweepsViewState.idle(), this::uiReducer)
                .startWith(SweepsViewState.idle())
                .subscribeOn(io).observeOn(ui)
                .subscribe(viewStateLiveData::setValue, RxLogger.throwable()));
    }

    public void onPause() {
        // Clears without disposing so the next onResume can add a new subscription to the same
        // container.
        compositeDisposable.clear();
    }

    public MutableLiveData<SweepsViewState> getViewState() {
        return viewStateLiveData;
    }

    public void requestGameDataFromNetwork() {refreshSubject.onNext(new Object());}

    /**
     * A null result from the blocking call completes the Maybe empty, so no state is produced.
     * Errors are resubscribed at most three times; once the range 1 to 3 is spent the retry
     * handler completes, and the fetch ends without an item instead of failing the outer stream.
     * The doOnNext side effect updates the stored user before the sweeps are mapped.
     */
    private Flowable<Optional<Sweeps>> fetchGameDataFromNetwork(final String gameId, final String deviceId) {
        return Maybe
                .fromCallable(() -> (GameData) new GameData()
                        .getStandardWithParams(ZalvoTixApplication.APP, true, true, gameId))
                .retryWhen(flowable -> flowable.zipWith(Flowable.range(1, 3), (e, integer) -> integer))
                .toFlowable()
                .doOnNext(data -> {
                    // For an IW game the user goes into the app's user holder. Otherwise the
                    // holder is emptied and the user is set on the Initialize singleton.
                    if (Initialize.isIWGameById(Initialize.get(), gameId)) {
                        ZalvoTixApplication.APP.provideUserHolder().set(data.getUser());
                    } else {
                        ZalvoTixApplication.APP.provideUserHolder().set(null);
                        Initialize.get().setUser(data.getUser());
                    }
                })
                .map(data -> Optional.ofNullable(data.getData().sweeps))
                .subscribeOn(io);
    }

    /**
     * Picks the next scene from the previous scene and the new sweeps. An empty result always
     * hides. From HIDE or no scene, a timer round opens TIMER and otherwise SELECTING. In TIMER
     * with the previous prize 7: a new prize 7 with timeleft 30 gives SKIP, prize 7 with timeleft
     * 0 or prize 8 gives SWEEPS_TRANSITION.
     */
    private SweepsViewState uiReducer(final SweepsViewState sweepsViewState, final Optional<Sweeps> optionalSweeps) {
        if (!optionalSweeps.isPresent()) {
            return new SweepsViewState(SweepsTransition.HIDE, Optional.empty(), AnimationType.TIMER_UP_OVAL_DOWN_WAITING);
        } else {
            final Sweeps sweeps = optionalSweeps.get();
            // init screen
            if (sweepsViewState.getTransition() == null || sweepsViewState.getTransition() == SweepsTransition.HIDE) {
                if (sweeps.isTimer()) {
                    return new SweepsViewState(SweepsTransition.TIMER, optionalSweeps, AnimationType.TIMER_DOWN);
                } else {
                    return new SweepsViewState(SweepsTransition.SELECTING, optionalSweeps, AnimationType.OVAL_DOWN_SELECTING);
                }
            } else if (sweepsViewState.getTransition() == SweepsTransition.TIMER && sweeps.isTimer()) {
                final Optional<Sweeps> maybePreviousSweeps = sweepsViewState.getSweeps();
                if (!maybePreviousSweeps.isPresent() || maybePreviousSweeps.get().getPrizeId() != sweeps.getPrizeId()) {
                    return new SweepsViewState(SweepsTransition.SWEEPS_TRANSITION, optionalSweeps, AnimationType.NEXT_ROUND);
                } else {
                    if (sweeps.getTimeleft() > 0) {
                        // SKIP keeps the previous sweeps, so the shown round data stays as it was
                        // while the same prize is still counting down.
                        return new SweepsViewState(SweepsTransition.SKIP, sweepsViewState.getSweeps(), AnimationType.SKIP);
                    } else {
                        return new SweepsViewState(SweepsTransition.SWEEPS_TRANSITION, optionalSweeps, AnimationType.NEXT_ROUND);
                    }
                }
            } else if (sweepsViewState.getTransition() == SweepsTransition.SWEEPS_TRANSITION) {
                // if timer, then back to timer scene
                if (sweeps.isTimer()) {
                    return new SweepsViewState(SweepsTransition.TIMER, optionalSweeps, AnimationType.OVAL_UP_TIMER_DOWN);
                } else {
                    // Keeps the earlier sweeps rather than the new non-timer one.
                    return new SweepsViewState(SweepsTransition.SELECTING, sweepsViewState.getSweeps(), AnimationType.TIMER_UP_OVAL_DOWN_SELECTING);
                }
            } else if (sweepsViewState.getTransition() == SweepsTransition.SELECTING) {
                //if timer, then driven back to timer scene
                if (sweeps.isTimer()) {
                    return new SweepsViewState(SweepsTransition.TIMER, optionalSweeps, AnimationType.OVAL_UP_TIMER_DOWN);
                } else {
                    return new SweepsViewState(SweepsTransition.SELECTING, sweepsViewState.getSweeps(), AnimationType.SELECTING);
                }
            } else if (sweepsViewState.getTransition() == SweepsTransition.SKIP) {
                if (sweeps.isTimer()) {
                    final Optional<Sweeps> maybePreviousSweeps = sweepsViewState.getSweeps();
                    // SKIP is left only when a timer round carries a different prize than the one
                    // kept. Any other input returns the same state object, which scan still emits.
                    if (maybePreviousSweeps.isPresent() && maybePreviousSweeps.get().getPrizeId() != sweeps.getPrizeId()) {
                        return new SweepsViewState(SweepsTransition.SWEEPS_TRANSITION, optionalSweeps, AnimationType.NEXT_ROUND);
                    }
                }
                Log.d(TAG, "uiReducer: " + sweepsViewState);
                Log.d(TAG, "sweeps: " + sweeps);

                return sweepsViewState;
            }
            // Reached for combinations with no rule, for example TIMER followed by a non-timer
            // sweeps. The prior state is kept.
            Log.d(TAG, "uiReducer: " + sweepsViewState);
            Log.d(TAG, "sweeps: " + sweeps);
            return sweepsViewState;
        }
    }
}
