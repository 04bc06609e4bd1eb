/*
 * Hands the shared service and schedulers to each MegaBonusViewModel that a ViewModelProvider asks
 * this factory for.
 */
package net.zalvotix.androidresub.megabonus.ui;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Scheduler;

import net.zalvotix.androidresub.megabonus.network.MegaBonusMoreCoinsService;

public class MegaBonusViewModelFactory implements ViewModelProvider.Factory {

    private final Scheduler io;
    private final Scheduler ui;

    private final MegaBonusMoreCoinsService coinsService;

    public MegaBonusViewModelFactory(final MegaBonusMoreCoinsService coinsService,
                                     final Scheduler io,
                                     final Scheduler ui) {

        this.coinsService = coinsService;
        this.io = io;
        this.ui = ui;
    }


    @Override public <T extends ViewModel> T create(final Class<T> modelClass) {
        // modelClass is not checked, so any requested class receives a new MegaBonusViewModel
        // through an unchecked cast, built from the same service and the same two schedulers.
        return (T) new MegaBonusViewModel(coinsService, io, ui);
    }
}
