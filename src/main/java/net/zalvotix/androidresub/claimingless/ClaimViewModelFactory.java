/*
 * ViewModelProvider factory that carries the claim dependencies into every ClaimPrizeViewModel it
 * creates.
 */
package net.zalvotix.androidresub.claimingless;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Scheduler;

public class ClaimViewModelFactory implements ViewModelProvider.Factory {

    private final ClaimPrizeUiCommander updateEmailAndClaimPrizeCommander;
    private final ClaimPrizeService claimPrizeService;
    private final Scheduler io;
    private final Scheduler ui;

    ClaimViewModelFactory(final ClaimPrizeUiCommander updateEmailAndClaimPrizeCommander,
                          final ClaimPrizeService claimPrizeService,
                          final Scheduler io,
                          final Scheduler ui) {
        this.updateEmailAndClaimPrizeCommander = updateEmailAndClaimPrizeCommander;
        this.claimPrizeService = claimPrizeService;
        this.io = io;
        this.ui = ui;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull final Class<T> modelClass) {
        // modelClass is ignored, so requesting any other ViewModel type gets a ClaimPrizeViewModel
        // and fails with ClassCastException where the result is used; each call shares the same
        // commander and service.
        return (T) new ClaimPrizeViewModel(updateEmailAndClaimPrizeCommander, claimPrizeService, io, ui);
    }
}
