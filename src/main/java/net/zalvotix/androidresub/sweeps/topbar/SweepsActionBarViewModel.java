/*
 * Holds the bar's entries, coins and level counters and turns each change into a
 * previous-and-current pair for the view. Each counter is a BehaviorSubject seeded from the User.
 * Its stream drops repeated values, pairs each value with the one before it, and posts the pair to
 * its own LiveData, which views read through the getters. The update methods push new values, and
 * onCleared ends all three streams.
 */
package net.zalvotix.androidresub.sweeps.topbar;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.util.RxLogger;

public class SweepsActionBarViewModel extends ViewModel {

  private static final String TAG = "ActionBarViewModel";

  private final MutableLiveData<SweepsActionBarViewState> _viewStateLiveData =
      new MutableLiveData<>();
  private final LiveData<SweepsActionBarViewState> viewStateLiveData = _viewStateLiveData;

  private final CompositeDisposable compositeDisposable = new CompositeDisposable();
  /**
   * Emitted in onCleared, and every counter stream ends through takeUntil on it.
   */
  private final Subject<Boolean> stopSignal = PublishSubject.create();

  private final User user;
  private final Scheduler io;
  private final Scheduler ui;

  private final Subject<Long> entriesSubject;
  private final MutableLiveData<Pair<Long, Long>> _entriesLiveData = new MutableLiveData<>();
  private final LiveData<Pair<Long, Long>> entriesLiveData = _entriesLiveData;

  private final Subject<Long> coinsSubject;
  private final MutableLiveData<Pair<Long, Long>> _coinsLiveData = new MutableLiveData<>();
  private final LiveData<Pair<Long, Long>> coinsLiveData = _coinsLiveData;

  private final Subject<Integer> levelSubject;
  private final MutableLiveData<Pair<Integer, Integer>> _levelLiveData = new MutableLiveData<>();
  private final LiveData<Pair<Integer, Integer>> levelLiveData = _levelLiveData;

  /**
   * Each subject is seeded from the user and subscribe runs last, so each stream sees its seed at
   * once.
   */
  SweepsActionBarViewModel(User user, Scheduler io, Scheduler ui) {
    this.user = user;
    this.io = io;
    this.ui = ui;
    entriesSubject = BehaviorSubject.createDefault(user.getNextDrawingEntries());
    coinsSubject = BehaviorSubject.createDefault(user.getTokens());
    levelSubject = BehaviorSubject.createDefault(user.getLevel());
    subscribe();
  }

  public LiveData<Pair<Long, Long>> getEntriesLiveData() {
    return entriesLiveData;
  }

  public LiveData<Pair<Long, Long>> getCoinsLiveData() {
    return coinsLiveData;
  }

  public LiveData<Pair<Integer, Integer>> getLevelLiveData() {
    return levelLiveData;
  }

  /**
   * Ends the three streams through stopSignal before clearing and disposing the composite.
   */
  @Override protected void onCleared() {
    super.onCleared();

    stopSignal.onNext(true);
    compositeDisposable.clear();
    compositeDisposable.dispose();
  }

  /**
   * A value equal to the previous one is dropped by distinctUntilChanged further down.
   */
  public void updateEntries(long entries) {
    entriesSubject.onNext(entries);
  }

  public void updateCoins(long coins) {
    coinsSubject.onNext(coins);
  }

  public void updateLevel(int level) {
    levelSubject.onNext(level);
  }

  /**
   * For each counter, repeats are dropped, each value is paired with the one before it starting
   * from (0, 0), and the pair is posted. With 100 tokens the coins LiveData gets (0, 0) and then
   * (0, 100). updateCoins(150) then posts (100, 150), and a second 150 posts nothing.
   */
  private void subscribe() {
    entriesSubject
        .distinctUntilChanged()
        .scan(new Pair<>(0L, 0L), (pair, value) -> new Pair<>(pair.second, value))
        .takeUntil(stopSignal)
        .subscribeOn(ui)
        .observeOn(ui)
        .subscribe(_entriesLiveData::postValue, RxLogger.throwable());

    coinsSubject
        .distinctUntilChanged()
        .scan(new Pair<>(0L, 0L), (pair, value) -> new Pair<>(pair.second, value))
        .takeUntil(stopSignal)
        .subscribeOn(ui)
        .observeOn(ui)
        .subscribe(_coinsLiveData::postValue, RxLogger.throwable());

    // Level uses Integer pairs but follows the same previous-and-current scheme.
    levelSubject
        .distinctUntilChanged()
        .scan(new Pair<>(0, 0), (pair, value) -> new Pair<>(pair.second, value))
        .takeUntil(stopSignal)
        .subscribeOn(ui)
        .observeOn(ui)
        .subscribe(_levelLiveData::postValue, RxLogger.throwable());
  }
}
