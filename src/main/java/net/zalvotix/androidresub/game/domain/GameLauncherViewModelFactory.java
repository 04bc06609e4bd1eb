/*
 * Lets the lifecycle library build GameLauncherViewModel, whose package-private constructor needs
 * a service and two schedulers.
 */
package net.zalvotix.androidresub.game.domain;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Scheduler;

public class GameLauncherViewModelFactory implements ViewModelProvider.Factory {

    private final Scheduler ui;
    private final Scheduler io;
    private final Match16Service match16Service;

    public GameLauncherViewModelFactory(final Match16Service match16Service, final Scheduler io, final Scheduler ui) {
        this.match16Service = match16Service;
        this.io = io;
        this.ui = ui;
    }

    @Override
    public <T extends ViewModel> T create(final Class<T> modelClass) {
        // modelClass is ignored and the cast is unchecked, so any requested class gets a
        // GameLauncherViewModel.
        return (T) new GameLauncherViewModel(match16Service, io, ui);
    }
}
