/*
 * Drives one game screen. It picks the board size from the server's next game type, starts a match
 * through Match16Service, and counts the player's moves. At the end of a match it chooses a won or
 * game-over dialog. The match token, move limit and diamonds live in viewState, which
 * onMovesChanged, isAvailable, finishMatch and checkWinState read back, so those calls need a
 * posted match state. Rank and progress come from cached Initialize data and from polling in
 * refreshUser.
 */
package net.zalvotix.androidresub.game.domain;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.annimon.stream.Optional;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import net.zalvotix.androidresub.game.GameDialogViewState;
import net.zalvotix.androidresub.game.GameMovesViewState;
import net.zalvotix.androidresub.game.GameRankViewState;
import net.zalvotix.androidresub.game.GameViewState;
import net.zalvotix.androidresub.game.MatchViewState;
import net.zalvotix.androidresub.game.UserViewState;
import net.zalvotix.androidresub.game.network.GameTypeRo;
import net.zalvotix.androidresub.game.network.Match16FinishMatchDataRo;
import net.zalvotix.androidresub.game.network.Match16FinishMatchRo;
import net.zalvotix.androidresub.game.network.Match16StartMatchDataRo;
import net.zalvotix.androidresub.game.network.Match16StartMatchRo;
import net.zalvotix.androidresub.game.network.Match16UserDataRo;
import net.zalvotix.androidresub.game.network.Match16UserRo;
import net.zalvotix.androidresub.megabonus.MegaBonusModule;
import net.zalvotix.androidresub.megabonus.data.UserRo;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.UserRank;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.ui.util.Wrap;
import net.zalvotix.androidresub.util.RxLogger;

public class GameViewModel extends ViewModel {
    /**
     * Starts as an empty disposable so the first refreshUser can dispose it without a null check.
     */
    private Disposable refreshUserDisposable;
    /**
     * Options from the last startMatchWithConstruct call; while this is null, matches start
     * without custom options.
     */
    private Construct construct;
    private MutableLiveData<GameViewState> gameViewState = new MutableLiveData<>();
    private final MutableLiveData<GameMovesViewState> viewState = new MutableLiveData<>();
    private final MutableLiveData<GameRankViewState> ranksViewState = new MutableLiveData<>();
    private final MutableLiveData<GameDialogViewState> playState = new MutableLiveData<>();
    /**
     * Moves made in the current match. onMovesChanged sets it, and playGame and each end-of-match
     * dialog reset it to zero.
     */
    private int moves = 0;
    private MutableLiveData<MatchViewState> matchViewState = new MutableLiveData<>();
    private MutableLiveData<UserViewState> userViewState = new MutableLiveData<>();
    private final Scheduler ui;
    private final Scheduler io;
    private final Match16Service match16Service;

    GameViewModel(final Match16Service match16Service, final Scheduler io,
            final Scheduler ui) {
        this.match16Service = match16Service;
        this.io = io;
        this.ui = ui;
        this.refreshUserDisposable = Disposables.empty();
    }

    public LiveData<GameMovesViewState> viewState() {
        return viewState;
    }

    public MutableLiveData<GameRankViewState> ranksViewState() {
        return ranksViewState;
    }

    /**
     * Records the move count even when no match state exists yet, then reposts the state with
     * every other field copied. For example, with limit 20, token t and 3 diamonds,
     * onMovesChanged(5) posts moves 5, limit 20, token t and 3 diamonds, with the fifth value set
     * to 1.
     */
    public void onMovesChanged(final int moves) {
        this.moves = moves;
        final GameMovesViewState value = viewState.getValue();
        if (value == null) {
            return;
        }

        int maxMoves = value.getMaxMoves();
        final GameMovesViewState state =
                new GameMovesViewState(moves, maxMoves, value.getToken(),
                        value.getDiamonds(), 1, value.isAdsAvailable(), value.getTableType());
        viewState.postValue(state);
    }

    public LiveData<GameDialogViewState> playState() {
        return playState;
    }

    /**
     * Returns true only when a match state exists with more than zero diamonds; otherwise it also
     * posts OopsState.
     */
    public boolean isAvailable() {
        final boolean res;
        final GameMovesViewState value = viewState.getValue();
        res = (value != null && value.getDiamonds() > 0);

        if (!res) {
            playState.postValue(new GameDialogViewState.OopsState());
        }

        return res;
    }

    /**
     * A null construct selects the plain start request, since the other overload reads the
     * options.
     */
    private Maybe<Match16StartMatchRo> startMatchMaybe(final Construct construct) {
        if (construct == null) {
            return match16Service.startMatch().subscribeOn(io);
        } else {
            return match16Service.startMatch(construct).subscribeOn(io);
        }
    }

    /**
     * Resets moves first, then loads rank data and starts a match with the stored construct, which
     * may still hold options from an earlier custom game.
     */
    public void playGame() {
        this.moves = 0;
        subscribeRankViewState();
        subscribeStartMatch(construct);
    }

    /**
     * Fetches the game user and starts the match in parallel, then zips the two replies. If either
     * Maybe completes empty, nothing is emitted and viewState stays unchanged.
     */
    private void subscribeStartMatch(final Construct construct) {
        match16Service
                .getUser()
                .zipWith(
                        startMatchMaybe(construct),
                        (userRo, startMatchRo) -> new Pair<Match16UserRo, Match16StartMatchRo>(userRo, startMatchRo))
                .map(data -> {
                    Match16UserRo userRo = data.first;
                    Match16StartMatchRo startMatchRo = data.second;
                    // If either reply lacks its data, a placeholder is posted: zero moves, zero
                    // limit, empty token, zero diamonds and fifth value -1.
                    if (startMatchRo == null || startMatchRo.getData() == null
                            || userRo == null || userRo.getData() == null) {
                        return new GameMovesViewState(0, 0, "", 0, -1, true, 0);
                    }

                    Match16UserDataRo userData = userRo.getData();
                    Match16StartMatchDataRo matchData = startMatchRo.getData();

                    int newTable = Table.fromNetwork(userData.getNextStartGame());

                    // The posted diamond count is the server value plus one, so 4 diamonds show as
                    // 5. A fresh match posts 0 as the fifth value.
                    return new GameMovesViewState(0, matchData.getMaxMoves(), matchData.getToken(),
                            userData.getDiamonds() + 1, 0, userData.isAdsAvailable(), newTable);
                })
                .subscribeOn(io)
                .observeOn(ui)
                .subscribe(viewState::postValue, RxLogger.throwable());
    }

    /**
     * Reads rank and progress from the cached Initialize data in two parallel callables and zips
     * them into a GameRankViewState. A missing root, user or rank gives 0 for both.
     */
    private void subscribeRankViewState() {
        Single.zip(
                Single.fromCallable(
                        () ->
                                Optional.ofNullable(Initialize.get())
                                        .map(Root::getUser)
                                        .flatMap(user -> Optional.ofNullable(user.getUserRank()))
                                        .map(UserRank::getRank)
                                        .orElse(0L))
                        .subscribeOn(io),
                Single.fromCallable(
                        () ->
                                Optional.ofNullable(Initialize.get())
                                        .map(Root::getUser)
                                        .flatMap(user -> Optional.ofNullable(user.getUserRank()))
                                        .map(UserRank::calculateUserProgress)
                                        .orElse(0))
                        .subscribeOn(io),
                GameRankViewState::new)
                .subscribeOn(io)
                .observeOn(io)
                .subscribe(ranksViewState::postValue, RxLogger.throwable());
    }

    /**
     * Sends the moves and current token to the server and posts EmptyState on a reply; an empty
     * reply posts nothing. With no state posted yet, fromCallable returns null, which RxJava
     * reports as an error to the logger.
     */
    public void finishMatch() {
        Single.fromCallable(viewState::getValue)
                .map(GameMovesViewState::getToken)
                .flatMapMaybe(token -> match16Service.finishMatch(moves, token))
                .subscribe(
                        result -> {
                            playState.postValue(new GameDialogViewState.EmptyState());
                        }, RxLogger.throwable());
    }

    /**
     * Decides how a match ended from the stored moves and the match's limit; it does nothing when
     * no match state exists.
     */
    public void checkWinState() {
        final GameMovesViewState value = viewState.getValue();
        if (value == null) {
            return;
        }

        final int maxMoves = value.getMaxMoves();
        // A zero limit always takes the won branch, and reaching the limit exactly still wins. For
        // example, with limit 20, 18 or 20 moves give WonState and 21 moves give
        // GameOverState(20).
        if (maxMoves == 0 || moves <= maxMoves) {

            // Finishes the match for its season points while fetching fresh user data. WonState
            // needs both, so an empty reply from either posts no dialog and leaves moves
            // unchanged.
            Maybe.zip(
                    Maybe.just(viewState.getValue())
                            .map(GameMovesViewState::getToken)
                            .flatMap(token ->
                                    match16Service
                                            .finishMatch(moves, token)
                                            .map(Match16FinishMatchRo::getData)
                                            .map(Match16FinishMatchDataRo::getSeasonPoints)
                                            .subscribeOn(io)),
                    match16Service.getUser().map(Match16UserRo::getData).subscribeOn(io),
                    GameDialogViewState.WonState::new)
                    .subscribeOn(io)
                    .observeOn(ui)
                    .subscribe(result -> {
                        playState.postValue(result);
                        this.moves = 0;
                    }, RxLogger.throwable());
        } else {
            // Posts GameOverState carrying the limit, then resets moves for the next match.
            Single.fromCallable(viewState::getValue)
                    .subscribeOn(io)
                    .observeOn(ui)
                    .subscribe(result -> {
                        playState.postValue(new GameDialogViewState.GameOverState(maxMoves));
                        this.moves = 0;
                    }, RxLogger.throwable());
        }
    }

    public void backpressed() {
        playState.postValue(new GameDialogViewState.InterruptState());
    }

    /**
     * Disposes any earlier polling so two loops never run at once. It polls now and again after
     * ten seconds, turning each user reply into rank and progress with 0 defaults. An error is
     * replaced by one empty Optional that the filter drops, so the stream ends there and the
     * second tick is never fetched.
     */
    public void refreshUser() {
        refreshUserDisposable.dispose();

        refreshUserDisposable =
                Observable.interval(0, 10, TimeUnit.SECONDS, io)
                        .take(2)
                        .flatMap(l -> MegaBonusModule.provideApiService().getUser().toObservable())
                        .map(Optional::of)
                        .onErrorResumeNext(Observable.just(Optional.empty()))
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .compose(Wrap.updateUserInfoTransformerObs())
                        .map(UserRo::getUser)
                        .map(
                                user ->
                                        new GameRankViewState(
                                                Optional.ofNullable(user)
                                                        .flatMap(user1 -> Optional.ofNullable(user1.getUserRank()))
                                                        .map(UserRank::getRank)
                                                        .orElse(0L),
                                                Optional.ofNullable(user)
                                                        .flatMap(user1 -> Optional.ofNullable(user1.getUserRank()))
                                                        .map(UserRank::calculateUserProgress)
                                                        .orElse(0)))
                        .subscribeOn(io)
                        .observeOn(io)
                        .subscribe(ranksViewState::postValue, RxLogger.throwable());
    }

    /**
     * Asks the server which game comes next. CONSTRUCTOR posts ConstructorState and starts no
     * match; THREE and FOUR give tables 3 and 4; any other value, null included, gives 5. playGame
     * runs inside map, so the match start is requested on the IO thread before the table state is
     * posted.
     */
    public void createTableAndStartMatch() {
        match16Service.getUser()
                .map(Match16UserRo::getData)
                .map(match16UserDataRo -> {
                    final GameTypeRo nextStartGame = match16UserDataRo.getNextStartGame();

                    if (nextStartGame == GameTypeRo.CONSTRUCTOR) {
                        return new GameViewState.ConstructorState();
                    }

                    if (nextStartGame == GameTypeRo.THREE) {
                        playGame();
                        return new GameViewState.TableState(3);
                    } else if (nextStartGame == GameTypeRo.FOUR) {
                        playGame();
                        return new GameViewState.TableState(4);
                    } else {
                        playGame();
                        return new GameViewState.TableState(5);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(gameViewState::postValue, RxLogger.throwable());
    }

    /**
     * Maps a table code to a board: -1 and 3 give table 3, while 4 and 5 give themselves, and each
     * of these starts a match. Any other code, such as 0 or 7, posts ConstructorState and starts
     * nothing.
     */
    public void updateGameTable(final int table) {
        switch (table) {
            case -1:
            case 3:
                gameViewState.postValue(new GameViewState.TableState(3));
                playGame();
                break;
            case 4:
                gameViewState.postValue(new GameViewState.TableState(4));
                playGame();
                break;
            case 5:
                gameViewState.postValue(new GameViewState.TableState(5));
                playGame();
                break;
            default:
                gameViewState.postValue(new GameViewState.ConstructorState());
        }
    }

    public LiveData<GameViewState> gameViewState() {
        return gameViewState;
    }

    /**
     * Stores the options so restartMatch and later playGame calls reuse them. Unlike playGame, it
     * does not reset moves or load rank data.
     */
    public void startMatchWithConstruct(Construct construct) {
        this.construct = construct;
        subscribeStartMatch(construct);
    }

    /**
     * Starts a match with the stored options, or a plain one if none were set; moves are not
     * reset.
     */
    public void restartMatch() {
        subscribeStartMatch(construct);
    }
}
