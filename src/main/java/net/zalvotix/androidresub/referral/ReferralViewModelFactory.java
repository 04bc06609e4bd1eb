/*
 * ViewModelProvider factory that builds a ReferralViewModel from the repository, referral service
 * and scheduler passed to its constructor. That view model has no no-arg constructor, so the
 * default factory cannot create it.
 */
package net.zalvotix.androidresub.referral;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Scheduler;

import net.zalvotix.androidresub.data.Repository;

public class ReferralViewModelFactory implements ViewModelProvider.Factory {
    private final Repository repository;
    private final ReferralService referralService;
    private final Scheduler io;

    public ReferralViewModelFactory(
            final Repository repository,
            final ReferralService referralService, final Scheduler scheduler
    ) {
        this.repository = repository;
        this.referralService = referralService;
        this.io = scheduler;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull final Class<T> modelClass) {
        // Ignores modelClass and always returns a ReferralViewModel, so the unchecked cast fails
        // at the call site if a different class is requested.
        return (T) new ReferralViewModel(repository, referralService, io);
    }
}
