/*
 * Lets ViewModelProvider build a SeasonViewModel from the screen, service and schedulers that
 * SeasonModule supplies. create ignores the requested class and builds a new SeasonViewModel from
 * the stored values each time the provider calls it.
 */
package net.zalvotix.androidresub.season;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Scheduler;

import net.zalvotix.androidresub.season.remote.SeasonService;

/**
 * A factory creates {@link SeasonViewModel}'s
 */
public final class SeasonViewModelFactory implements ViewModelProvider.Factory {

    private final SeasonService seasonService;
    private final Scheduler io;
    private final Scheduler ui;

    private final SeasonScreen seasonScreen;

    SeasonViewModelFactory(SeasonScreen seasonScreen,
                                   final SeasonService seasonService,
                                   final Scheduler io,
                                   final Scheduler ui) {
        this.seasonScreen = seasonScreen;
        this.seasonService = seasonService;
        this.io = io;
        this.ui = ui;
    }

    @Override
    public <T extends ViewModel> T create(final Class<T> modelClass) {
        // Unchecked cast; SeasonModule always requests SeasonViewModel.class.
        return (T) new SeasonViewModel(seasonScreen, seasonService, io, ui);
    }
}
