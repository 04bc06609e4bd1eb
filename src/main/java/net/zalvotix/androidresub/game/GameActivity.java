/*
 * Runs one memory-matching round on a RecyclerView grid and reacts to the game view model's
 * LiveData streams. onCreate wires observers for move limits, rank, end-of-round dialogs and table
 * changes, then asks the view model for a table using the launch intent extra; each table is
 * rendered by createPlayTable, which replaces the adapter and grid layout. Taps flow from
 * GameAdapter into onClicks, which opens up to two cards, counts a move and, after
 * ANIMATION_DELAY_MS, marks the pair matched or closes it, with skipClickEvents blocking input
 * meanwhile. The dialog callbacks restart, advance, exit or buy hearts, and a successful in-app
 * purchase refreshes the user and reopens the constructor dialog.
 */
package net.zalvotix.androidresub.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.annimon.stream.Optional;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.ads.AdBridge;
import net.zalvotix.androidresub.ads.ApplovinBridge;
import net.zalvotix.androidresub.ads.ApplovinInterstitialAdBridge;
import net.zalvotix.androidresub.ads.InterstitialAdBridge;
import net.zalvotix.androidresub.billing.BillingModule;
import net.zalvotix.androidresub.billing.BillingViewModel;
import net.zalvotix.androidresub.game.di.GameModule;
import net.zalvotix.androidresub.game.domain.Congrats;
import net.zalvotix.androidresub.game.domain.Construct;
import net.zalvotix.androidresub.game.domain.GameViewModel;
import net.zalvotix.androidresub.game.domain.Table;
import net.zalvotix.androidresub.game.network.Match16UserDataRo;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.iap.PurchaseSource;
import net.zalvotix.androidresub.megabonus.MegaBonusModule;
import net.zalvotix.androidresub.service.actions.SendStWAnaliticsActionOneShot;
import net.zalvotix.androidresub.ui.RxBaseSlotsActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.dialogs.AlertDialogFragment;
import net.zalvotix.androidresub.ui.util.Wrap;
import net.zalvotix.androidresub.util.RxLogger;

public class GameActivity extends RxBaseSlotsActivity implements
        GameOverDialogFragment.Callback,
        GameOopsDialogFragment.Callback,
        GameConstructorDialogFragment.Callback,
        GameCongratsDialogFragment.Callback,
        LetsStartDialogFragment.Callback,
        MoreHeartsDialogFragment.Callback {

    /**
     * Time a pair stays face up before matched or unmatched applies its MATCH or CLOSE state; taps
     * are ignored for this whole window.
     */
    private static final long ANIMATION_DELAY_MS = 450L;
    public static final String TABLE_TYPE_EXTRA = "table_type_extra";

    /**
     * True from the second card of a pair until its delayed update runs, so onClicks ignores taps
     * while two cards are showing.
     */
    private boolean skipClickEvents;
    /**
     * Last runnable posted by matched or unmatched, kept so the next one can remove it from the
     * RecyclerView's queue before posting.
     */
    private Runnable pendingCardUpdate;
    private RecyclerView recyclerView;
    private GameAdapter adapter;
    /**
     * Positions face up in the current move; a set, so tapping the same open card twice leaves its
     * size at 1 and does not complete a move.
     */
    private Set<Integer> openedCards = new HashSet<>();
    /**
     * Positions already matched; onClicks ignores them and their count decides when the board is
     * finished.
     */
    private Set<Integer> processedCard = new HashSet<>();
    private GameMovesView movesView;
    private GameRankView rankView;
    /**
     * Board side length used for the grid span, for isCellReached and for the congratulations
     * dialog; saved across recreation under the table_type key.
     */
    private int tableType;
    /**
     * Moves made in the current round; reset by playAgain and playNextGame.
     */
    private int moves;


    private GameViewModel viewModel;
    private GamePrefs prefs;
    private CompositeDisposable rewardedCompositeDisposable = new CompositeDisposable();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private ApplovinBridge adBridge;
    private ApplovinInterstitialAdBridge interstitialAdBridge;
    private BillingViewModel billingInAppViewModel;
    private View progressContainer;
    /**
     * Pending user refresh started after a purchase; replaced on each OK billing result and
     * disposed in onDestroy.
     */
    private Disposable purchase = Disposables.empty();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        viewModel = GameModule.provideViewModel();
        prefs = GameModule.providePrefs(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        billingInAppViewModel = BillingModule.provideInAppBillingViewModelGame(this, getLifecycle());
        billingInAppViewModel.billingSubject().observe(this, this::updateStateAfterPurchases);
        // Restores the board size after recreation; the onRestoreInstanceState overload with a
        // PersistableBundle also writes it.
        if (savedInstanceState != null) {
            tableType = savedInstanceState.getInt("table_type");
        }
        progressContainer = findViewById(R.id.progress_container);
        // A placeholder 3x3 table only sets up the adapter and grid; none of its cells are shown
        // because the adapter is filled with an empty list, and the playable board arrives later
        // through createPlayTable.
        Table table = TableFactory.create3x3();
        adapter = new GameAdapter(table.getTableType(), this::onClicks);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, table.getTableType(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        adapter.swap(Collections.emptyList());

        findViewById(R.id.back_button).setOnClickListener(view -> viewModel.backpressed());
        movesView = findViewById(R.id.game_moves);
        rankView = findViewById(R.id.game_ranks);

        ZalvoTixApplication.sendActionToService(new SendStWAnaliticsActionOneShot("ENTER_MATCH_GAME", ""));

        // Only state code 0 resets the moves display; the start dialog appears just when a
        // positive move limit exists, and the limit is applied 150 ms after the counter is zeroed.
        viewModel.viewState().observe(this, state -> {
            final int maxMoves = state.getMaxMoves();
            if (state.gameState() == 0) {
                if (maxMoves > 0) {
                    LetsStartDialogFragment
                            .newInstance(maxMoves)
                            .show(getSupportFragmentManager(), "LetsStartDialogFragment");
                }
                movesView.setMoves(0);
                movesView.postDelayed(() -> movesView.setMovesLimit(maxMoves), 150L);
                movesView.placeholderVisible(state.movesLessThenMax());
            }
        });

        // Rank is applied on the next frame and progress 150 ms later, so the two updates land in
        // that order.
        viewModel.ranksViewState().observe(this, state -> {
            rankView.post(() -> rankView.setRank(state.getRank()));
            rankView.postDelayed(() -> rankView.setProgress(state.getProgress()), 150L);
        });

        // Maps each end-of-round state to its dialog; EmptyState closes the activity and OopsState
        // first dismisses any open dialogs.
        viewModel.playState().observe(this, state -> {
            if (state instanceof GameDialogViewState.GameOverState) {
                GameDialogViewState.GameOverState gameOverState = (GameDialogViewState.GameOverState) state;
                GameOverDialogFragment
                        .newInstance(gameOverState.getMaxMoves())
                        .show(getSupportFragmentManager(), "GameOverDialogFragment");
            } else if (state instanceof GameDialogViewState.WonState) {
                GameDialogViewState.WonState wonState = (GameDialogViewState.WonState) state;
                Match16UserDataRo userMatch16 = wonState.getUserMatch16();
                // Congratulation data combines the server's score and bonuses with the local
                // tableType and the rating points carried by the win state.
                GameCongratsDialogFragment
                        .newInstance(new Congrats(
                                userMatch16.getDefaultScore(),
                                tableType,
                                userMatch16.getTimerBonus(),
                                userMatch16.getTileBonus(),
                                wonState.getRatingPoints()))
                        .show(getSupportFragmentManager(), "GameCongratsDialogFragment");
            } else if (state instanceof GameDialogViewState.InterruptState) {
                GameOverDialogFragment
                        .newInstanceGameInterrupt()
                        .show(getSupportFragmentManager(), "GameOverDialogFragment");
            } else if (state instanceof GameDialogViewState.EmptyState) {
                finish();
            } else if (state instanceof GameDialogViewState.OopsState) {
                SlotsActivity.dismissAllDialogs(getSupportFragmentManager());
                GameOopsDialogFragment.newInstance()
                        .show(getSupportFragmentManager(), "GameOopsDialogFragment");
            }
        });

        progressContainer.setVisibility(View.GONE);

        // ConstructorState lets the player build a board, while TableState records the new size
        // and rebuilds the grid with a fresh deal.
        viewModel.gameViewState().observe(this, state -> {
            if (state instanceof GameViewState.ConstructorState) {
                progressContainer.setVisibility(View.GONE);
                GameConstructorDialogFragment
                        .newInstance()
                        .show(getSupportFragmentManager(), "GameConstructorDialogFragment");
            } else if (state instanceof GameViewState.TableState) {
                progressContainer.setVisibility(View.GONE);
                GameViewState.TableState tableState = (GameViewState.TableState) state;
                tableType = tableState.getTableType();
                Table table1 = TableFactory.create(tableType);
                createPlayTable(table1);
            }
        });

        // Board size requested at launch, -1 when the intent carries no extra; the value goes to
        // the view model as is.
        int extra = getIntent().getIntExtra(TABLE_TYPE_EXTRA, -1);
        viewModel.updateGameTable(extra);
    }

    /**
     * Records the current time as the last interstitial moment; onNextClicked calls this just
     * before playing the ad.
     */
    private void subscribeToInterstitialAdsWinOrLoose() {
        prefs.updateInterstitialTimestamp(System.currentTimeMillis());
        compositeDisposable.clear();

        compositeDisposable.addAll();
    }

    private void showRewardedNotAvailable() {
        FragmentManager fm = getSupportFragmentManager();

        // Looks the dialog up by tag first so a repeat call does not stack a second copy; showNow
        // commits at once, so the next lookup finds it.
        AlertDialogFragment dialog = (AlertDialogFragment) fm.findFragmentByTag("REWARDED_VIDEO_NOT_AVAILABLE");
        if (dialog == null) {
            dialog = AlertDialogFragment.newInstance(R.string.rewarded_video_not_available, R.string.no_videos_are_available_at_this_time);
            dialog.showNow(fm, "REWARDED_VIDEO_NOT_AVAILABLE");
        }
    }

    private void subscribeToRewardedVideo() {
        rewardedCompositeDisposable.clear();

        rewardedCompositeDisposable.addAll();
    }

    /**
     * Restarts with the same tableType: clears per-round state, deals a new table locally, then
     * tells the view model the game is played again.
     */
    private void playAgain() {
        movesView.placeholderVisible(true);
        movesView.setMoves(0);
        openedCards.clear();
        processedCard.clear();
        moves = 0;
        Table table = TableFactory.create(tableType);
        createPlayTable(table);
        viewModel.playGame();
    }

    /**
     * Handles a tap from the adapter. Guards run in order: the view model must allow play, no pair
     * update may be pending, and matched cards are ignored. For example, tapping position 2 (ic_3)
     * then 5 (ic_3) fills openedCards to two, counts one move and calls matched; tapping 2 then 7
     * with different images calls unmatched.
     */
    private void onClicks(int position) {
        if (!viewModel.isAvailable()) {
            return;
        }
        if (skipClickEvents) {
            return;
        }
        if (processedCard.contains(position)) {
            return;
        }
        // A card already open is not redrawn; adding it again below leaves the set unchanged.
        if (!openedCards.contains(position)) {
            adapter.getItems().get(position).state = GameState.OPEN;
            adapter.notifyItemChanged(position);
        }
        openedCards.add(position);
        // opening 2nd element
        if (openedCards.size() == 2) {
            moveCounter();
            // Copied out of the HashSet, whose iteration order is unspecified; the equality check
            // below does not depend on which card comes first.
            List<Integer> selectedPosition = new ArrayList<>(openedCards);
            if (adapter.getItems().get(selectedPosition.get(0)).drawableResId == adapter.getItems().get(selectedPosition.get(1)).drawableResId) {
                // matched
                matched();
            } else {
                // unmatched
                unmatched();
            }
        }
    }

    /**
     * Pre-increments the field so the view and the view model both receive the new total, 1 after
     * the first completed pair.
     */
    private void moveCounter() {
        int moves = ++this.moves;
        movesView.setMoves(moves);
        viewModel.onMovesChanged(this.moves);
    }

    /**
     * Blocks taps, then after ANIMATION_DELAY_MS marks both cards MATCH, records them as
     * processed, reopens input and checks whether the board is complete.
     */
    private void matched() {
        logger("matched");
        disable();
        // Cancels any earlier pending card update, so only the delayed update posted below stays
        // pending.
        recyclerView.removeCallbacks(pendingCardUpdate);

        recyclerView.postDelayed(pendingCardUpdate = () -> {
            List<Integer> selected = new ArrayList<>(openedCards);
            adapter.getItems().get(selected.get(0)).state = GameState.MATCH;
            adapter.notifyItemChanged(selected.get(0));
            adapter.getItems().get(selected.get(1)).state = GameState.MATCH;
            adapter.notifyItemChanged(selected.get(1));
            processedCard.add(selected.get(0));
            processedCard.add(selected.get(1));
            enable();
            openedCards.clear();

            // The win check and the finish analytics event run inside the delayed update, so the
            // last pair is already marked and counted when they fire.
            if (isCellReached(processedCard.size(), adapter.getItemCount())) {
                viewModel.checkWinState();

                ZalvoTixApplication.sendActionToService(new SendStWAnaliticsActionOneShot("FINISH_MATCH_GAME", ""));
            }
        }, ANIMATION_DELAY_MS);
    }

    // 3x3 and 5x5 tables contain one extra non-playable cell
    private boolean isCellReached(int passed, int cellsCount) {
        // For example, a 3x3 board has 9 cells, so the round ends once 8 are processed; 5x5 needs
        // 24 of 25, and 4x4 all 16 of 16.
        if (tableType == 3 || tableType == 5) {
            return passed == cellsCount - 1;
        } else {
            return passed == cellsCount;
        }
    }

    private void logger(String s) {
        Log.d("BrainGame", s);
    }

    /**
     * After ANIMATION_DELAY_MS turns both cards back to CLOSE, then clears the selection and
     * reopens input; the move was already counted in onClicks.
     */
    private void unmatched() {
        disable();
        recyclerView.removeCallbacks(pendingCardUpdate);
        recyclerView.postDelayed(pendingCardUpdate = () -> {
            List<Integer> selected = new ArrayList<>(openedCards);
            adapter.getItems().get(selected.get(0)).state = GameState.CLOSE;
            adapter.notifyItemChanged(selected.get(0));
            adapter.getItems().get(selected.get(1)).state = GameState.CLOSE;
            adapter.notifyItemChanged(selected.get(1));
            openedCards.clear();
            enable();
        }, ANIMATION_DELAY_MS);
    }

    private void disable() {
        logger("disable");
        skipClickEvents = true;
    }

    private void enable() {
        logger("enable");
        skipClickEvents = false;
    }

    @Override
    public void onPlayAgainClicked() {
        // Open dialogs are dismissed before the board is rebuilt.
        SlotsActivity.dismissAllDialogs(getSupportFragmentManager());
        playAgain();
    }

    @Override
    public void onExitTheGameClicked() {
        // Tells the view model the match is over before leaving through the back action.
        viewModel.finishMatch();
        onBackPressed();
    }

    @Override
    public void onMainMenuClicked() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter and layout manager from the RecyclerView, then disposes a pending
        // user refresh before the activity is torn down.
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        purchaseSafeDispose();
        super.onDestroy();
    }

    @Override
    public void onFinishGameClicked() {
        finish();
    }

    @Override
    public void onMoreHearsClicked() {
        // Clears earlier rewarded subscriptions, builds the rewarded bridge on first use, and
        // shows it keyed to the current user id; its listener only logs outcomes.
        SlotsActivity.dismissAllDialogs(getSupportFragmentManager());
        subscribeToRewardedVideo();
        if (adBridge == null) {
            adBridge = new ApplovinBridge(this, ZalvoTixApplication.APPLOVIN_REWARDED_AD_UNIT);
            adBridge.setListener(new AdBridge.Listener() {
                @Override
                public void onAddNotAvailable() {
                    Log.d("GameLauncher", "Reward onAddNotAvailable");
                }

                @Override
                public void onAvailable() {
                    Log.d("GameLauncher", "Reward onAvailable");
                }

                @Override
                public void onCanceled() {
                    Log.d("GameLauncher", "Reward OnCancel");
                }

                @Override
                public void onCompleted() {
                    Log.d("GameLauncher", "Reward onCompleted");
                }
            });
        }
        adBridge.show(InitializeUtil.getUserId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.refreshUser();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void createPlayTable(Table table) {
        // A new adapter is made for every table because its column count is fixed at construction;
        // the grid span gets the same value, e.g. 4 columns for a 4x4 table of 16 cells.
        adapter = new GameAdapter(table.getTableType(), this::onClicks);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, table.getTableType(), LinearLayoutManager.VERTICAL, false));
        adapter.swap(table.getCells());
    }

    @Override
    public void onConstructedAndPlayClicked(Construct construct) {
        SlotsActivity.dismissAllDialogs(getSupportFragmentManager());
        // Board size comes from the constructed field and is stored so isCellReached and the win
        // dialog use it.
        Table table = TableFactory.create(construct.getField());
        tableType = construct.getField();
        createPlayTable(table);
        viewModel.startMatchWithConstruct(construct);
    }

    @Override
    public void onCloseClicked() {
        finish();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key read back in onCreate.
        outState.putInt("table_type", tableType);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt("table_type", tableType);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        tableType = savedInstanceState.getInt("table_type");
    }

    @Override
    public void onMenuClicked() {
        finish();
    }

    @Override
    public void onNextClicked() {
        // With prefs disabled the interstitial is skipped and the next game starts at once.
        if (!prefs.enabled()) {
            progressContainer.setVisibility(View.GONE);
            playNextGame();
            return;
        }
        compositeDisposable.clear();
        subscribeToInterstitialAdsWinOrLoose();
        // The interstitial bridge is created once; either an unavailable ad or a completed one
        // leads to playNextGame.
        if (interstitialAdBridge == null) {
            interstitialAdBridge = new ApplovinInterstitialAdBridge(this, "YOUR_APPLOVIN_INTERSTITIAL_AD_UNIT");
            interstitialAdBridge.setListener(new InterstitialAdBridge.Listener() {
                @Override
                public void onAdNotAvailable() {
                    progressContainer.setVisibility(View.GONE);
                    playNextGame();
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onCompleted() {
                    progressContainer.setVisibility(View.GONE);
                    playNextGame();
                }
            });
        }
        final String TAG = "MYTAG";
        Log.d(TAG, "*** AD Lobby adsSwitcherConsumer");
        interstitialAdBridge.play();
    }

    /**
     * Resets per-round state like playAgain, but leaves creating the next table to the view model
     * instead of dealing one here.
     */
    public void playNextGame() {
        movesView.placeholderVisible(true);
        movesView.setMoves(0);
        openedCards.clear();
        processedCard.clear();
        moves = 0;
        viewModel.createTableAndStartMatch();
    }

    @Override
    public void onGotItClicked() {
        SlotsActivity.dismissAllDialogs(getSupportFragmentManager());
    }

    @Override
    public void onLeftProductClicked() {
        // Both product buttons start the store purchase flow with a STORE payload; the result
        // comes back through billingSubject to updateStateAfterPurchases.
        billingInAppViewModel.initiatePurchaseFlow("m16_hearts_7.99", new DeveloperPayload(PurchaseSource.STORE));
    }

    @Override
    public void onRightProductClicked() {
        billingInAppViewModel.initiatePurchaseFlow("m16_hearts_4.99", new DeveloperPayload(PurchaseSource.STORE));
    }

    @Override
    public void onBuyHeartsClicked() {
        MoreHeartsDialogFragment.newInstance().show(getSupportFragmentManager(), "PurchaseDialogFragment");
    }

    /**
     * Acts only on an OK billing response. The prior refresh is disposed, the user is fetched on
     * the io scheduler, and an error becomes an empty Optional that the filter drops, so a failed
     * fetch ends without showing anything. A fetched user passes through both update transformers
     * before, on the main thread, dialogs are dismissed and the constructor dialog is reopened.
     */
    private void updateStateAfterPurchases(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            purchaseSafeDispose();
            purchase = MegaBonusModule.provideApiService()
                    .getUser()
                    .map(Optional::of)
                    .onErrorResumeNext(Maybe.just(Optional.empty()))
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .compose(Wrap.updateUserInfoTransformer(prefs))
                    .compose(Wrap.updateUserInfoTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(userRo -> {
                        SlotsActivity.dismissAllDialogs(getSupportFragmentManager());
                        GameConstructorDialogFragment
                                .newInstance()
                                .show(getSupportFragmentManager(), "GameConstructorDialogFragment");
                    }, RxLogger.throwable());
        }
    }

    /**
     * Nulls the field after disposing, which is why the null check is needed on a later call.
     */
    private void purchaseSafeDispose() {
        if (purchase != null && !purchase.isDisposed()) {
            purchase.dispose();
            purchase = null;
        }
    }

}
