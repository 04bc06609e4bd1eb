/*
 * Loads season rank data for one screen and exposes it to the UI as LiveData. refreshUi fetches
 * the season dashboard and the unclaimed count for the screen given at construction, turning the
 * dashboard into a SeasonViewState through mapper. claimNow claims a rank, posts the result for a
 * reward dialog, then fetches and publishes the dashboard again while switching the progress flag.
 * Each chain is composed with bindUntilEvent on the PAUSE activity event and delivers its values
 * through postValue.
 */
package net.zalvotix.androidresub.season;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import net.zalvotix.androidresub.core.BaseRxViewModel;
import net.zalvotix.androidresub.model.common.UserRank;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.season.model.ClaimDataRo;
import net.zalvotix.androidresub.season.model.ClaimRewardRo;
import net.zalvotix.androidresub.season.model.RankRo;
import net.zalvotix.androidresub.season.model.SeasonDashboardRo;
import net.zalvotix.androidresub.season.model.SeasonRo;
import net.zalvotix.androidresub.season.model.SeasonUnclaimedRo;
import net.zalvotix.androidresub.season.remote.SeasonService;
import net.zalvotix.androidresub.util.RxLogger;

import org.joda.time.DateTime;

public class SeasonViewModel extends BaseRxViewModel {

    private MutableLiveData<RankBonusV2DialogFragment.RankBonusV2Model> claimedViewState;
    private MutableLiveData<SeasonViewState> viewState;
    private MutableLiveData<UnclaimedViewState> unclaimedViewState;
    private MutableLiveData<Boolean> progressViewState;
    /**
     * Receives a signal from onCounterUpdated.
     */
    private PublishSubject<Unit> counterSubject;

    /**
     * Subscribed to in onResume; each emission may trigger the tutorial.
     */
    private PublishSubject<Unit> leaderBoardSubject;

    private final SeasonScreen seasonScreen;
    private final SeasonService seasonService;

    /**
     * Posted with the leaderboard signal when the last unclaimed count was above zero.
     */
    private MutableLiveData<Unit> renderTutorialLiveData;


    SeasonViewModel(SeasonScreen seasonScreen, SeasonService seasonService, Scheduler io, Scheduler ui) {
        this.claimedViewState = new MutableLiveData<>();
        this.viewState = new MutableLiveData<>();
        this.unclaimedViewState = new MutableLiveData<>();
        this.progressViewState = new MutableLiveData<>();


        this.counterSubject = PublishSubject.create();
        this.leaderBoardSubject = PublishSubject.create();

        this.renderTutorialLiveData = new MutableLiveData<>();
        this.seasonScreen = seasonScreen;
        this.seasonService = seasonService;
    }


    void claimNow(int rankId) {

        // Progress turns true on subscribe and false on success or completion. Any error from the
        // claim, the fetch or the mapping is replaced by an empty Maybe and ends as a plain
        // completion, which clears progress and leaves viewState unchanged.
        seasonService.claim(rankId)
            .doOnSuccess(ro -> {
                // The dialog model combines the claimed rank and reward with the next rank, its
                // reward and its two open flags.
                final ClaimDataRo data = ro.getData();
                final ClaimRewardRo currentReward = data.getCurrentReward();
                final ClaimRewardRo nextReward = data.getNextReward();
                final long currentRank = data.getCurrentRank();
                final long nextRank = data.getNextRank();
                final boolean nextOpenMulti = data.isNextOpenMulti();
                final boolean nextOpenPremium = data.isNextOpenPremium();
                final RankBonusV2DialogFragment.RankBonusV2Model model = new RankBonusV2DialogFragment.RankBonusV2Model(currentRank, currentReward, nextRank, nextReward, nextOpenMulti, nextOpenPremium);
                // Posted before the refresh begins, so the dialog still gets its data if the
                // follow-up fetch fails.
                claimedViewState.postValue(model);
            })
            .flatMap(ro -> fetchSeasonByType(seasonScreen))
            .map(this::mapper)
            .onErrorResumeNext(Maybe.empty())
            .compose(bindUntilEvent(ActivityEvent.PAUSE))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> progressViewState.postValue(true))
            .doOnError(e -> progressViewState.postValue(false))
            .doOnComplete(() -> progressViewState.postValue(false))
            .doOnSuccess(state -> progressViewState.postValue(false))
            .subscribe(state -> viewState.postValue(state), RxLogger.throwable());
    }


    MutableLiveData<RankBonusV2DialogFragment.RankBonusV2Model> getClaimedViewState() {
        return claimedViewState;
    }

    /**
     * Runs two separate requests. The dashboard request swallows errors, while errors from the
     * unclaimed request reach RxLogger and leave the unclaimed state unchanged.
     */
    public void refreshUi() {

        fetchSeasonByType(seasonScreen)
                .map(this::mapper)
                .onErrorResumeNext(Maybe.empty())
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(viewState::postValue, RxLogger.throwable());


        // Only the unclaimed count is kept from the response.
        fetchUnclaimedByType(seasonScreen)
            .map(SeasonUnclaimedRo::getData)
            .map(UnclaimedViewState::new)
            .compose(bindUntilEvent(ActivityEvent.PAUSE))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(unclaimedViewState::postValue, RxLogger.throwable());

    }

    public LiveData<Boolean> getProgressState() {
        return progressViewState;
    }

    public LiveData<SeasonViewState> getViewState() {
        return viewState;
    }

    public LiveData<UnclaimedViewState> getUnclaimedViewState() {
        return unclaimedViewState;
    }

    /**
     * For ANY this throws at once. Called from refreshUi, the exception leaves refreshUi itself.
     * Called inside claimNow's flatMap, it becomes a stream error that is swallowed.
     */
    private Maybe<SeasonRo> fetchSeasonByType(SeasonScreen seasonScreen) {
        switch (seasonScreen) {
            case SWEEPS_CENTER:
                return seasonService.fetchSweeps();
            case LOBBY: {
                return seasonService.fetchSpintowin();
            }
            default: {
                throw new IllegalStateException("Unexpected value: " + seasonScreen);
            }
        }
    }

    private Maybe<SeasonUnclaimedRo> fetchUnclaimedByType(SeasonScreen seasonScreen) {
        switch (seasonScreen) {
            case SWEEPS_CENTER:
                return seasonService.unclaimedSweep();
            case LOBBY:
                return seasonService.unclaimedSpintowin();
            default: {
                throw new IllegalStateException("Unexpected value: " + seasonScreen);
            }
        }
    }



    /**
     * Keeps only unclaimed ranks. For example, response ranks claimed as false, true, false give
     * two RankItems, each keeping its rank, icon and flags. A null dashboard or null rank list
     * gives an empty list, since Stream.ofNullable treats null as empty.
     */
    private SeasonViewState mapper(SeasonRo it) {
        // The rank and progress come from the globally initialized user, not from the response; a
        // null user rank gives 0 and 0.
        final UserRank userRank = Initialize.get().getUser().getUserRank();
        List<RankItem> ranks = Stream.ofNullable(it.getData() != null ? it.getData().getRanks() : Collections.<RankRo>emptyList())
                .filter(ro -> !ro.isClaimed())
                .map(ro -> new RankItem(
                                ro.getRank(),
                                ro.getRewardIcon(),
                                ro.isClaimed(),
                                ro.isAvailable()
                        )
                )
                .collect(Collectors.toList());

        SeasonDashboardRo data = it.getData();
        if (data != null) {
            String seasonName = it.getData().getSeasonName();
            DateTime dateTime = new DateTime(data.getStart());
            DateTime e = new DateTime(data.getEnd());
            // The season name becomes the title, and the start-to-end range in the pattern
            // weekday, month abbreviation, two-digit day (default locale) becomes the subtitle.
            String title = (new SimpleDateFormat("EEE, MMM dd")).format(dateTime.toDate())
                    + " - "
                    + (new SimpleDateFormat("EEE, MMM dd")).format(e.toDate());
            final long rankValue = userRank != null ? userRank.getRank() : 0;
            final int progress = userRank != null ? userRank.calculateUserProgress() : 0;
            return new SeasonViewState(rankValue, progress, ranks, seasonName, title);
        }

        // Without dashboard data the state is empty, with zero rank and progress and blank texts.
        return new SeasonViewState(0, 0, Collections.emptyList(), "", "");
    }

    public void onCounterUpdated() {
        counterSubject.onNext(Unit.INSTANCE);
    }

    @Override
    public void onResume() {
        super.onResume();

        leaderBoardSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> {
                    // The tutorial is posted only when the latest unclaimed count is positive.
                    if (unclaimedViewState.getValue().getCount() > 0) {
                        renderTutorialLiveData.postValue(unit);
                    }
                }, Throwable::printStackTrace);
    }
}
