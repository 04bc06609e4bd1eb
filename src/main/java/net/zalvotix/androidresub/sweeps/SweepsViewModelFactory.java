/*
 * Builds a SweepsViewModel for ViewModelProvider from the game id, device id and the io and ui
 * schedulers given to its constructor.
 */
package net.zalvotix.androidresub.sweeps;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Scheduler;

public class SweepsViewModelFactory implements ViewModelProvider.Factory {
    private final String gameId;
    private final String deviceId;
    private final Scheduler io;
    private final Scheduler ui;

    public SweepsViewModelFactory(final String gameId, final String deviceId, final Scheduler io, final Scheduler ui) {
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.io = io;
        this.ui = ui;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is ignored and a SweepsViewModel is always returned, so the unchecked cast
        // holds only when that class is requested.
        return (T) new SweepsViewModel(gameId, deviceId, io, ui);
    }
}
