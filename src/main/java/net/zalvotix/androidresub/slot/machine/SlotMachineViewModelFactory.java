/*
 * Builds the slot machine view model for a ViewModelProvider from three dependencies held since
 * construction.
 */
package net.zalvotix.androidresub.slot.machine;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Scheduler;

import net.zalvotix.androidresub.black.sweepcenter.SweepScheduleService;
import net.zalvotix.androidresub.megabonus.network.MegaBonusMoreCoinsService;

public class SlotMachineViewModelFactory implements ViewModelProvider.Factory {
    private final SweepScheduleService sweepScheduleService;
    private final MegaBonusMoreCoinsService megabonusMoreCoinsService;
    private final Scheduler io;

    /**
     * Package-private, and every view model it creates gets these same three instances.
     */
    SlotMachineViewModelFactory(final SweepScheduleService sweepScheduleService,
                                final MegaBonusMoreCoinsService megabonusMoreCoinsService,
                                final Scheduler io) {
        this.sweepScheduleService = sweepScheduleService;
        this.megabonusMoreCoinsService = megabonusMoreCoinsService;
        this.io = io;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull final Class<T> modelClass) {
        // Ignores modelClass and constructs a new SlotmachineViewModel on each call; the cast to T
        // is unchecked, so callers are expected to ask for that class.
        return (T) new SlotmachineViewModel(
                sweepScheduleService,
                megabonusMoreCoinsService,
                io);
    }
}
