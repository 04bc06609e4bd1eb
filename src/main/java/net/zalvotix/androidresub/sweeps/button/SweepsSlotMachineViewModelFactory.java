/*
 * Builds a SweepsSlotMachineViewModel for ViewModelProvider from the more-coins service and the io
 * and ui schedulers given to its constructor.
 */
package net.zalvotix.androidresub.sweeps.button;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Scheduler;

import net.zalvotix.androidresub.megabonus.network.MegaBonusMoreCoinsService;

public class SweepsSlotMachineViewModelFactory implements ViewModelProvider.Factory {
    private final MegaBonusMoreCoinsService moreCoinsService;
    private final Scheduler io;
    private final Scheduler ui;

    public SweepsSlotMachineViewModelFactory(final MegaBonusMoreCoinsService moreCoinsService,
                                             final Scheduler io, final Scheduler ui) {
        this.moreCoinsService = moreCoinsService;
        this.io = io;
        this.ui = ui;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is ignored and a SweepsSlotMachineViewModel is always returned, so the
        // unchecked cast holds only when that class is requested.
        return (T) new SweepsSlotMachineViewModel(moreCoinsService, io, ui);
    }
}
