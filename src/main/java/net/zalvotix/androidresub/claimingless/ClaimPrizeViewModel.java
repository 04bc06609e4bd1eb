/*
 * Holds two flows for the claim screen, each reported as a Result through LiveData:
 * claimPrizeAction runs the claim service once per call, while email text from the commander is
 * sent to the server and also triggers a user refresh. Both email pipelines share one published
 * subscription that is connected only after both subscribe, and clearing the composite in
 * onCleared tears down that connection and any claim requests.
 */
package net.zalvotix.androidresub.claimingless;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.annimon.stream.Optional;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;

import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.megabonus.MegaBonusModule;
import net.zalvotix.androidresub.ui.util.Wrap;
import net.zalvotix.androidresub.util.Result;
import net.zalvotix.androidresub.util.RxLogger;

public class ClaimPrizeViewModel extends ViewModel {
    /**
     * Mutable state stays private; claimViewState and emailViewState expose the read-only views
     * below.
     */
    private final MutableLiveData<Result> _viewStateClaimLiveData = new MutableLiveData<>();
    private final LiveData<Result> viewStateClaimLiveData = _viewStateClaimLiveData;

    private final MutableLiveData<Result> _viewStateEmailLiveData = new MutableLiveData<>();
    private final LiveData<Result> viewStateEmailLiveData = _viewStateEmailLiveData;

    private final ClaimPrizeUiCommander updateEmailAndClaimPrizeCommander;

    private final ClaimPrizeService claimPrizeService;

    private final Scheduler io;
    private final Scheduler ui;
    private CompositeDisposable disposable = new CompositeDisposable();

    ClaimPrizeViewModel(final ClaimPrizeUiCommander updateEmailAndClaimPrizeCommander,
                        final ClaimPrizeService claimPrizeService,
                        final Scheduler io, final Scheduler ui) {
        this.updateEmailAndClaimPrizeCommander = updateEmailAndClaimPrizeCommander;
        this.claimPrizeService = claimPrizeService;
        this.io = io;
        this.ui = ui;

        this.subscribeToEmailChanges(updateEmailAndClaimPrizeCommander);
    }

    public LiveData<Result> claimViewState() {
        return viewStateClaimLiveData;
    }

    public LiveData<Result> emailViewState() {
        return viewStateEmailLiveData;
    }

    public void claimPrizeAction() {
        // Every call starts a new request; if the service completes empty, for example with no
        // unclaimed prizes, no value is posted.
        disposable.add(claimPrizeService.executeClaimRequest()
            .observeOn(ui)
            .subscribe(value -> _viewStateClaimLiveData.postValue(Result.data(value)),
                throwable -> _viewStateClaimLiveData.postValue(Result.error(throwable))));
    }

    private void subscribeToEmailChanges(final ClaimPrizeUiCommander updateEmailAndClaimPrizeCommander) {
        // Runs from the constructor, so this clears an empty composite.
        disposable.clear();

        // publish shares the commander subject between both pipelines below; connecting only at
        // the end ensures neither misses the first email.
        ConnectableObservable<String> connectableObservable = updateEmailAndClaimPrizeCommander
            .observeEmailChanges()
            .publish();

        connectableObservable
            .switchMapMaybe(email ->
                MegaBonusModule.provideApiService().getUser()
                    .map(Optional::of)
                    .onErrorResumeNext(Maybe.just(Optional.empty()))
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .compose(Wrap.updateUserInfoTransformer())
                    .subscribeOn(Schedulers.io())
            )
            .observeOn(Schedulers.io())
            .subscribe(userRo1 -> {
            }, RxLogger.throwable());

        connectableObservable
            .switchMap(email -> Observable.fromCallable(() -> ZalvoTixApplication.APP.getApi().sendEmail(email))
                .map(Optional::of)
                .onErrorResumeNext(Observable.just(Optional.empty()))
                .subscribeOn(Schedulers.io())
            )
            .compose(observable -> observable
                .map(optional -> {
                    if (optional.isPresent()) {
                        return Result.data(optional.get());
                    } else {
                        // Every empty Optional is reported as the same Network Error, whatever
                        // caused it.
                        return Result.error(new RuntimeException("Network Error"));
                    }
                })
            )
            .subscribeOn(io)
            .observeOn(ui)
            .subscribe(_viewStateEmailLiveData::postValue,
                throwable -> _viewStateEmailLiveData.postValue(Result.error(throwable)));

        disposable.add(connectableObservable.connect());
    }

    @Override
    protected void onCleared() {
        disposable.clear();
        super.onCleared();
    }
}
