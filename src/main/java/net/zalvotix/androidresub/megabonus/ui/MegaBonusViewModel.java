/*
 * Runs the mega bonus requests on the io scheduler, switches results to the ui scheduler and
 * publishes them through two LiveData streams that the screen reads via megaBonusSubject and
 * miniBonusSubject. The free spin and mini bonus clicks both feed the same mini stream. The mega
 * wheel requests pair the user's UpdateValues with an optional mega bonus that is fetched only
 * when one of the user's mega bonus timers has reached zero. Each subscription is bound to the
 * DESTROY event through bindUntilEvent, and failures only print a stack trace, so no value is
 * posted on error.
 */
package net.zalvotix.androidresub.megabonus.ui;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.core.BaseRxViewModel;
import net.zalvotix.androidresub.megabonus.data.MegaBonusRo;
import net.zalvotix.androidresub.megabonus.data.MegaBonusTimers;
import net.zalvotix.androidresub.megabonus.network.MegaBonusMoreCoinsService;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.apis.UpdateValues;
import net.zalvotix.androidresub.model.common.User;

public class MegaBonusViewModel extends BaseRxViewModel {

    private final Scheduler io;
    private final Scheduler ui;

    private final MegaBonusMoreCoinsService coinsService;

    /**
     * Writable source kept private; miniLiveData exposes the same object as read-only LiveData.
     */
    private MutableLiveData<MegaBonusRo> _miniLiveData = new MutableLiveData<>();
    private LiveData<MegaBonusRo> miniLiveData = _miniLiveData;

    private MutableLiveData<Pair<UpdateValues, Optional<MegaBonusRo>>> _updateValuesLiveData = new MutableLiveData<>();
    private LiveData<Pair<UpdateValues, Optional<MegaBonusRo>>> updateValuesLiveData =
            _updateValuesLiveData;

    MegaBonusViewModel(final MegaBonusMoreCoinsService megaBonusMoreCoinsService,
                       final Scheduler io,
                       final Scheduler ui) {

        this.coinsService = megaBonusMoreCoinsService;
        this.io = io;
        this.ui = ui;
    }

    public void freeSpinsClicked() {

        coinsService.getFreespin()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(io)
                .observeOn(ui)
                .subscribe((megaBonusRo) -> _miniLiveData.postValue(megaBonusRo), Throwable::printStackTrace);
    }

    public void miniBonusClicked() {
        coinsService.getMini()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(io)
                .observeOn(ui)
                .subscribe((megaBonusRo) -> _miniLiveData.postValue(megaBonusRo), Throwable::printStackTrace);
    }

    public void megaWheelRequest() {

        // The observable is subscribed twice, once by combineLatest and once inside
        // zeroTimerObservable; share plus cacheWithInitialCapacity(1) make the update call run
        // once and replay its result to both.
        Observable<UpdateValues> rawUpdateValuesObservable =
                Observable.fromCallable(() -> UpdateValues.updateValues(ZalvoTixApplication.APP, Constants.UpdateValuesEvents.LOBBY_RETURN.toString()))
                        .subscribeOn(io)
                        .share()
                        .cacheWithInitialCapacity(1);

        // combineLatest yields a pair only after both the UpdateValues and the timer check with
        // its optional mega fetch have emitted.
        Observable.combineLatest(
                rawUpdateValuesObservable,
                getRawMegaCoin(zeroTimerObservable(rawUpdateValuesObservable)),
                Pair::new
        )
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(io)
                .observeOn(ui)
                .subscribe((pair) -> _updateValuesLiveData.postValue(pair), Throwable::printStackTrace);
    }

    /**
     * Same pipeline as megaWheelRequest, but it starts from UpdateValues the caller already has,
     * so no update call is made.
     */
    public void megaWheelRequestWithMegaBonus(final UpdateValues updateValues) {
        Observable<UpdateValues> rawUpdateValuesObservable =
                Observable.fromCallable(() -> updateValues)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribeOn(io)
                        .share()
                        .cacheWithInitialCapacity(1);

        Observable.combineLatest(
                rawUpdateValuesObservable,
                getRawMegaCoin(zeroTimerObservable(rawUpdateValuesObservable)),
                Pair::new
        )
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(io)
                .observeOn(ui)
                .subscribe((pair) -> _updateValuesLiveData.postValue(pair), Throwable::printStackTrace);
    }

    private Observable<Optional<MegaBonusRo>> getRawMegaCoin(Observable<Boolean> zeroTimerIsPresent) {
        // A true value triggers one getMega call whose result is wrapped in an Optional; false
        // skips the network and emits Optional.empty().
        return zeroTimerIsPresent.flatMap((isZero) -> {
            if (isZero) {
                return coinsService.getMega()
                        .map(Optional::ofNullable)
                        .subscribeOn(io).toObservable();
            } else {
                return Observable.just(Optional.empty());
            }
        });
    }

    private Observable<Boolean> zeroTimerObservable(Observable<UpdateValues> rawUpdateValues) {
        return rawUpdateValues.map(Root::getUser)
                .map(User::getTimers)
                .map(MegaBonusTimers::getMegaBonus)
                .map(list ->
                        Stream.ofNullable(list)
                                .filter((it) -> it.longValue() == 0L)
                                .findFirst())
                .map(Optional::isPresent);
    }

    public LiveData<Pair<UpdateValues, Optional<MegaBonusRo>>> megaBonusSubject() {

        return updateValuesLiveData;
    }

    public LiveData<MegaBonusRo> miniBonusSubject() {
        return miniLiveData;
    }
}
