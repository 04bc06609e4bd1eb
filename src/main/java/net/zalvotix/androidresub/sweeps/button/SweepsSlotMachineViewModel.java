/*
 * Decides which sweepstakes bonus kind applies to a game and publishes its starting timer.
 * bindGame sorts the game into premium IW, classic IW or non-IW and stores that in
 * bonusProviderRef. It reads the matching timer list from the user in Initialize and posts a
 * ViewState with the first value, or 0, together with the provider. sweepsEndpointProvider chooses
 * its service call from the same stored provider, so it yields an empty Maybe until bindGame has
 * run.
 */
package net.zalvotix.androidresub.sweeps.button;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.zalvotix.androidresub.megabonus.data.MegaBonusProvider;
import net.zalvotix.androidresub.megabonus.data.MegaBonusRo;
import net.zalvotix.androidresub.megabonus.data.MegaBonusTimers;
import net.zalvotix.androidresub.megabonus.network.MegaBonusMoreCoinsService;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.Initialize;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SweepsSlotMachineViewModel extends ViewModel {
    private final static String TAG = "SweepsSlotMachineViewModel";

    /**
     * Pairs the timer value with the bonus kind it belongs to. bindGame always sets the throwable
     * to null.
     */
    public static class ViewState {
        private final MegaBonusProvider bonusProvider;
        private final Optional<Long> millis;
        private final Throwable throwable;

        ViewState(Optional<Long> millis, MegaBonusProvider bonusProvider, Throwable throwable) {
            this.millis = millis;
            this.bonusProvider = bonusProvider;
            this.throwable = throwable;
        }

        public MegaBonusProvider getBonusProvider() { return bonusProvider; }

        public Optional<Long> getMillis() {return millis;}

        public Throwable getThrowable() { return throwable; }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ViewState viewState = (ViewState) o;

            return new EqualsBuilder()
                    .append(millis, viewState.millis)
                    .append(bonusProvider, viewState.bonusProvider)
                    .append(throwable, viewState.throwable)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37)
                    .append(millis)
                    .append(bonusProvider)
                    .append(throwable)
                    .toHashCode();
        }
    }

    private final MutableLiveData<ViewState> _viewStateLiveData = new MutableLiveData<>();
    /**
     * Read-only view of the same live data, so outside code can observe it but not post to it.
     */
    private final LiveData<ViewState> viewStateLiveData = _viewStateLiveData;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final Scheduler io;
    private final Scheduler ui;
    private final MegaBonusMoreCoinsService moreCoinsService;
    /**
     * Null until bindGame runs. It is shared by bindGame and sweepsEndpointProvider.
     */
    private AtomicReference<MegaBonusProvider> bonusProviderRef = new AtomicReference<>();

    SweepsSlotMachineViewModel(final MegaBonusMoreCoinsService moreCoinsService,
                               final Scheduler io, final Scheduler ui) {
        this.moreCoinsService = moreCoinsService;
        this.io = io;
        this.ui = ui;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        compositeDisposable.clear();
        compositeDisposable.dispose();
    }

    public LiveData<ViewState> getViewState() {
        return viewStateLiveData;
    }

    /**
     * Maps the bound bonus kind to its service call. SWEEPSTAKES_NON_IW and any other value fall
     * through to sweeps().
     */
    private Maybe<MegaBonusRo> sweepsEndpointProvider() {
        if (null == bonusProviderRef.get()) {
            return Maybe.empty();
        }

        switch (bonusProviderRef.get()) {
            case SWEEPSTAKES_PREMIUM:
                return moreCoinsService.sweepsPremium();
            case SWEEPSTAKES_CLASSIC:
                return moreCoinsService.sweepsClassic();
            case SWEEPSTAKES_NON_IW:
            default:
                return moreCoinsService.sweeps();
        }
    }

    /**
     * Each missing link (no Initialize, user or timers) falls back to 0. Otherwise it takes the
     * first element of the selected list: for [90000, 120000] it returns 90000, and for an empty
     * or null list it returns 0.
     */
    private Long findTimerValueBySelector(Function<MegaBonusTimers, List<Long>> selector) {
        return Optional.ofNullable(Initialize.get())
                .map(Root::getUser)
                .map(User::getTimers)
                .map(selector)
                .stream().flatMap(Stream::ofNullable)
                .findFirst()
                .orElse(0L);
    }

    /**
     * postValue lets this run off the main thread, and observers get the value later on it. The
     * timer falls back to 0, so the posted Optional is filled even when the user has no timers.
     */
    public void bindGame(final Game game) {
        if (Initialize.isIWGame(game)) {
            if (Initialize.isIwPremiumGame(Initialize.get(), game)) {
                bonusProviderRef.set(MegaBonusProvider.SWEEPSTAKES_PREMIUM);
                Long p_timer = findTimerValueBySelector(provideTimerSelectorByProvider(MegaBonusProvider.SWEEPSTAKES_PREMIUM));
                _viewStateLiveData.postValue(new ViewState(Optional.ofNullable(p_timer), bonusProviderRef.get(), null));
            } else {
                bonusProviderRef.set(MegaBonusProvider.SWEEPSTAKES_CLASSIC);
                Long c_timer = findTimerValueBySelector(provideTimerSelectorByProvider(MegaBonusProvider.SWEEPSTAKES_CLASSIC));
                _viewStateLiveData.postValue(new ViewState(Optional.ofNullable(c_timer), bonusProviderRef.get(), null));
            }
        } else {
            bonusProviderRef.set(MegaBonusProvider.SWEEPSTAKES_NON_IW);
            Long timerValue = findTimerValueBySelector(provideTimerSelectorByProvider(MegaBonusProvider.SWEEPSTAKES_NON_IW));
            _viewStateLiveData.postValue(new ViewState(Optional.ofNullable(timerValue), bonusProviderRef.get(), null));
        }
    }

    /**
     * A null timers object gives an empty list, which findTimerValueBySelector turns into 0.
     * SWEEPSTAKES_NON_IW and unknown values read the non-IW list.
     */
    private Function<MegaBonusTimers, List<Long>> provideTimerSelectorByProvider(final MegaBonusProvider bonusProvider) {
        return megaBonusTimers -> {
            if (null == megaBonusTimers) {
                return Collections.emptyList();
            }

            switch (bonusProvider) {
                case SWEEPSTAKES_PREMIUM:
                    return megaBonusTimers.getSweepPremium();
                case SWEEPSTAKES_CLASSIC:
                    return megaBonusTimers.getSweepClassic();
                case SWEEPSTAKES_NON_IW:
                default:
                    return megaBonusTimers.getSweepNonIw();
            }

        };
    }

    public void refreshTimers() {
    }
}
