/*
 * Backs the game launcher screen. It loads the game user from Match16Service and turns the reply
 * into a GameLauncherViewState holding diamond counts, timers, ad availability and the next table
 * type, then posts it to LiveData. init loads once, while refreshUser polls twice and also reports
 * its progress through a second LiveData. Every subscription goes into one CompositeDisposable,
 * which is cleared when the view model is cleared. Values are posted from background threads with
 * postValue, so observers receive them on the main thread.
 */
package net.zalvotix.androidresub.game.domain;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.annimon.stream.Optional;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import net.zalvotix.androidresub.game.GameLauncherViewState;
import net.zalvotix.androidresub.game.network.Match16UserRo;
import net.zalvotix.androidresub.megabonus.MegaBonusModule;
import net.zalvotix.androidresub.ui.util.Wrap;
import net.zalvotix.androidresub.util.RxLogger;

public class GameLauncherViewModel extends ViewModel {
    private final Scheduler ui;
    private final Scheduler io;
    private final Match16Service match16Service;
    /**
     * Holds every subscription from init and refreshUser so onCleared can cancel them together.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private final MutableLiveData<GameLauncherViewState> viewState = new MutableLiveData<>();
    private final MutableLiveData<GameLauncherRewardedViewState> rewardedViewState =
            new MutableLiveData<>();

    GameLauncherViewModel(final Match16Service match16Service, final Scheduler io,
            final Scheduler ui) {
        this.match16Service = match16Service;
        this.io = io;
        this.ui = ui;
    }

    public LiveData<GameLauncherViewState> viewState() {
        return viewState;
    }

    public LiveData<GameLauncherRewardedViewState> rewardedViewState() {
        return rewardedViewState;
    }

    /**
     * Loads the game user once on the IO scheduler. If the reply is empty, viewState is left
     * untouched; if the call fails, viewState is also untouched and the error goes to the logger.
     */
    public void init() {
        disposable.add(
                match16Service
                        .getUser()
                        .subscribeOn(io)
                        .observeOn(io)
                        .map(Match16UserRo::getData)
                        .map(
                                match16UserDataRo ->
                                        new GameLauncherViewState(
                                                match16UserDataRo.getDiamonds(),
                                                match16UserDataRo.getNextDiamondInMillis(),
                                                match16UserDataRo.getCostDiamonds(),
                                                match16UserDataRo.getMaxCapDiamonds(),
                                                match16UserDataRo.getRewardedVideoDiamonds(),
                                                match16UserDataRo.getTimerAddDiamonds(),
                                                match16UserDataRo.isAdsAvailable(),
                                                Table.fromNetwork(
                                                        match16UserDataRo.getNextStartGame())))
                        .subscribe(viewState::postValue, RxLogger.throwable()));
    }

    /**
     * Polls twice, once at once and once five seconds later, running fetchApi on each tick; a tick
     * that yields nothing is skipped. inProgress is posted on subscribe. isCompleted is posted
     * only after both ticks finish normally; an error goes to the logger instead and ends the
     * polling without the completed state.
     */
    public void refreshUser() {
        disposable.add(
                Observable.interval(0, 5, TimeUnit.SECONDS)
                        .take(2)
                        .flatMapMaybe(this::fetchApi)
                        .subscribeOn(io)
                        .observeOn(io)
                        .map(Match16UserRo::getData)
                        .map(
                                match16UserDataRo ->
                                        new GameLauncherViewState(
                                                match16UserDataRo.getDiamonds(),
                                                match16UserDataRo.getNextDiamondInMillis(),
                                                match16UserDataRo.getCostDiamonds(),
                                                match16UserDataRo.getMaxCapDiamonds(),
                                                match16UserDataRo.getRewardedVideoDiamonds(),
                                                match16UserDataRo.getTimerAddDiamonds(),
                                                match16UserDataRo.isAdsAvailable(),
                                                Table.fromNetwork(
                                                        match16UserDataRo.getNextStartGame())))
                        .doOnSubscribe(
                                disposable ->
                                        rewardedViewState.postValue(
                                                GameLauncherRewardedViewState.inProgress()))
                        .doOnComplete(
                                () ->
                                        rewardedViewState.postValue(
                                                GameLauncherRewardedViewState.isCompleted()))
                        .subscribe(viewState::postValue, RxLogger.throwable()));
    }

    // Refreshes the general user info (errors are swallowed), then loads the game user
    private MaybeSource<? extends Match16UserRo> fetchApi(final Long tick) {
        // A failed general-user call becomes an empty Optional that the filter drops, so the Maybe
        // completes empty and the game user is not loaded on that tick. Only a successful reply
        // passes through Wrap's transformer before match16Service.getUser is called.
        return MegaBonusModule.provideApiService()
                .getUser()
                .map(Optional::of)
                .onErrorResumeNext(Maybe.just(Optional.empty()))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .compose(Wrap.updateUserInfoTransformer())
                .flatMap(userRo -> match16Service.getUser().subscribeOn(io))
                .subscribeOn(io);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels pending loads and polling so nothing posts into viewState after the model is
        // cleared.
        disposable.clear();
    }
}
