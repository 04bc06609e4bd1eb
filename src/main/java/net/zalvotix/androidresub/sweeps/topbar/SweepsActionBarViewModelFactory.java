/*
 * Builds SweepsActionBarViewModel from a User and two schedulers held at construction.
 */
package net.zalvotix.androidresub.sweeps.topbar;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.Scheduler;

import net.zalvotix.androidresub.model.common.User;

public class SweepsActionBarViewModelFactory implements ViewModelProvider.Factory {

  private final User user;
  private final Scheduler io;
  private final Scheduler ui;

  public SweepsActionBarViewModelFactory(User user, Scheduler io, Scheduler ui) {
    this.user = user;
    this.io = io;
    this.ui = ui;
  }

  /**
   * Ignores modelClass and always builds the action bar view model, so the unchecked cast holds
   * only when that type, or a supertype of it, is requested.
   */
  @SuppressWarnings("unchecked") @Override public <T extends ViewModel> T create(Class<T> modelClass) {
    return (T) new SweepsActionBarViewModel(user, io, ui);
  }
}
