/*
 * Reports a referral to the server. createOrUpdateReferrer reads the user id from the repository,
 * picks the install or the referred endpoint based on the cached InstallState, and posts true to
 * referredLiveData once the call completes. Work is subscribed and observed on the io scheduler,
 * and errors go to RxLogger.
 */
package net.zalvotix.androidresub.referral;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;

import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.cache.InstallState;
import net.zalvotix.androidresub.core.BaseRxViewModel;
import net.zalvotix.androidresub.data.Repository;
import net.zalvotix.androidresub.util.RxLogger;

public class ReferralViewModel extends BaseRxViewModel {
    final Repository repository;
    final ReferralService reffererService;
    final Scheduler io;
    private MutableLiveData<Boolean> viewState = new MutableLiveData<>();
    /**
     * Only ever set to true, and only after a server call succeeds.
     */
    private MutableLiveData<Boolean> referredLiveData = new MutableLiveData<>();
    ReferralViewModel(final Repository repository,
                      final ReferralService reffererService,
                      final Scheduler io
                      ) {
        this.repository = repository;
        this.reffererService = reffererService;
        this.io = io;
    }

    public LiveData<Boolean> getReferredLiveData() {
        return referredLiveData;
    }

    public void createOrUpdateReferrer(final String referredId) {
        // Wrapping the repository in a Maybe defers the userId lookup until subscription, which
        // happens on io. A null user id fails the map step, and that error goes to RxLogger
        // without calling either endpoint.
        Maybe.fromCallable(() -> repository)
                        .compose(this.bindUntilEvent(ActivityEvent.PAUSE))
                        .map(Repository::userId)
                        .flatMapCompletable(uid -> {
                            InstallState installState = ZalvoTixApplication.APP.cache().get(InstallState.class);
                            // A missing InstallState counts as not installed, so the referred
                            // endpoint is used in that case.
                            final boolean isInstall = installState != null && installState.isInstalled();
                            if (isInstall) {
                                return reffererService.install(uid, new ReferralRo(uid, referredId));
                            } else {
                                return reffererService.referred(uid, new ReferralRo(uid, referredId));
                            }
                        })
                .subscribeOn(io)
                .observeOn(io)
                .subscribe(() -> {
                    // Uses postValue because completion arrives on the io thread, not on the main
                    // thread.
                    referredLiveData.postValue(true);
                }, RxLogger.throwable());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
