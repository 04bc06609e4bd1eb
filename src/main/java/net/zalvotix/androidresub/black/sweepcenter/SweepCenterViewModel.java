/*
 * Turns two triggers, a clicked sweep item and a refresh request, into fetches of the sweeps
 * schedule, and publishes the result as a top/bottom pair of row lists through LiveData. A click
 * picks an endpoint by item kind, stores the returned user, runs the prize bundle call and then
 * fetches the schedule. A refresh fetches the user first and fetches the schedule only if that
 * succeeded. Both paths emit an Optional into one published stream: a present value is grouped and
 * becomes Result.data, and an empty one becomes Result.error. Pending clicks can be stored with
 * setDefferedClick and replayed later by consumeDefferedClick.
 */
package net.zalvotix.androidresub.black.sweepcenter;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.core.BaseRxViewModel;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.megabonus.MegaBonusModule;
import net.zalvotix.androidresub.megabonus.data.MegaBonusDataRo;
import net.zalvotix.androidresub.megabonus.data.MegaBonusRo;
import net.zalvotix.androidresub.megabonus.data.UserRo;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.network.JacksonMapperFactory;
import net.zalvotix.androidresub.network.api.GetPrizesBoundlesApiCall;
import net.zalvotix.androidresub.network.model.PrizeEntity;
import net.zalvotix.androidresub.ui.util.Wrap;
import net.zalvotix.androidresub.util.Result;
import net.zalvotix.androidresub.util.RxLogger;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class SweepCenterViewModel extends BaseRxViewModel {

	/**
	 * Written only inside init's subscribers; callers get the read-only liveData view below.
	 */
	private final MutableLiveData<Result<Pair<List<SweepRow>, List<SweepRow>>>> _liveData = new MutableLiveData<>();
	private final LiveData<Result<Pair<List<SweepRow>, List<SweepRow>>>> liveData = _liveData;
	/**
	 * toSerialized lets onNext arrive from different threads without overlapping emissions; events
	 * sent before init subscribes are dropped by the PublishSubject.
	 */
	private final Subject<SweepCenterItem> selectedItemSubject = PublishSubject.<SweepCenterItem>create().toSerialized();
	private final Subject<Runnable> scratchItemSubject = PublishSubject.<Runnable>create().toSerialized();
	private final Subject<Object> refreshSubject = PublishSubject.create().toSerialized();
	private final MutableLiveData<Boolean> progress = new MutableLiveData<>();
	/**
	 * Built per view model instance; the RxJava2 call adapter is what lets SweepsScheduleApi
	 * return a Maybe.
	 */
	private final Retrofit retrofit = new Retrofit.Builder()
		.baseUrl(Client.host("https://api.example"))
		.client(ZalvoTixApplication.APP.getOkHttpClient().provideOkHttpClient())
		.addConverterFactory(JacksonConverterFactory.create(JacksonMapperFactory.create()))
		.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
		.build();
	private final SweepsScheduleApi scheduleApi = retrofit.create(SweepsScheduleApi.class);
	private final SweepScheduleService scheduleService = new SweepScheduleService.Impl(scheduleApi, Schedulers.io());
	private final MutableLiveData<Unit> errorSubject = new MutableLiveData<>();

	/**
	 * Pending click saved by setDefferedClick and replayed, then cleared, by consumeRowItemClick.
	 */
	@Nullable
	private SweepCenterItem rowItem;
	@Nullable
	private Runnable action;

	public LiveData<Result<Pair<List<SweepRow>, List<SweepRow>>>> observeViewState() {
		return liveData;
	}

	public SweepCenterViewModel() {
	}

	/**
	 * Must run once before clicks or refreshes can have any effect, since nothing subscribes to
	 * the subjects until here.
	 */
	public void init() {
		// Inner failures are already mapped to Optional.empty; the outer onErrorResumeNext turns
		// any remaining error into one empty value, after which the stream completes.
		final ConnectableObservable<Optional<SweepCenterRo>> upstream = Observable.<Optional<SweepCenterRo>>merge(
			selectedItemSubject
				.switchMapMaybe(this::routeEndpoint)
				.doOnNext(roOptional -> roOptional.ifPresent(ro -> Optional.ofNullable(ro.getData())
					.map(MegaBonusDataRo::getUser)
					.ifPresent(user -> Initialize.get().setUser(user))))
				.concatMapMaybe(ignored -> creteMaybePrizeBounds())
				.concatMapMaybe(ignored -> scheduleService.getSweepsSchedule()
					.compose(this::optionalWrapper)),
			refreshSubject
				.switchMapMaybe(ignored -> MegaBonusModule.provideApiService().getUser()
					.compose(Wrap.updateUserInfoTransformer())
					.map(UserRo::getUser)
					.map(user -> Optional.of(user))
					.onErrorResumeNext(Maybe.just(Optional.empty()))
					.subscribeOn(Schedulers.io()))
				.concatMapMaybe(userOptional -> {
					if (!userOptional.isPresent()) {
						return Maybe.<Optional<SweepCenterRo>>just(Optional.empty());
					}
					return scheduleService.getSweepsSchedule()
						.compose(this::optionalWrapper);
				})
				.share()
		)
			.onErrorResumeNext(Observable.just(Optional.empty()))
			.publish();
		final Observable<Optional<SweepCenterRo>> filter = upstream.filter(Optional::isPresent);
		filter
			.map(Optional::get)
			.<Pair<List<SweepRow>, List<SweepRow>>>compose(ro -> ro
				.compose(this::groupByName)
				.map(itemsByName -> {
					// Takes only the "group" bucket and sorts it by cash, highest first: cash 500,
					// 200, 900 becomes 900, 500, 200.
					final List<SweepCenterItem> collect = Stream.ofNullable(itemsByName)
						.filter(SweepCenterViewModel::isTypeGroup)
						.map(Map.Entry::getValue)
						.flatMap(Stream::ofNullable)
						.sorted((ro1, ro2) -> Long.compare(ro2.cash, ro1.cash))
						.map(ro1 -> new SweepCenterItem(
							ro1.start, ro1.end, ro1.name,
							ro1.entries, ro1.cash,
							ro1.timerLeft, ro1.hidden,
							ro1.hiddenMessage
						))
						.collect(Collectors.toList());
					return createTopAndBottomPair(itemsByName, collect);
				}))
			.map(Result::data)
			.compose(this.bindUntilEvent(ActivityEvent.DESTROY))
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(_liveData::postValue, RxLogger.throwable());
		// Each empty Optional, whether from a failed call or from the outer error fallback, posts
		// an error Result.
		upstream
			.filter(Optional::isEmpty)
			.map(ignored -> Result.<Pair<List<SweepRow>, List<SweepRow>>>error(new RuntimeException()))
			.compose(this.bindUntilEvent(ActivityEvent.DESTROY))
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(_liveData::postValue, RxLogger.throwable());
		upstream.connect();
	}

	/**
	 * top holds, in order: one NestedRow with the visible items other than "superly" (when there
	 * is any), then one HiddenRow per hidden item, then a Row for the first "superly" item if
	 * there is one. bottom holds every item outside the "group" bucket.
	 */
	private Pair<List<SweepRow>, List<SweepRow>> createTopAndBottomPair(final Map<String, List<SweepCenterItemRo>> itemsByName, final List<SweepCenterItem> sorted) {
		final List<SweepRow> top = new ArrayList<>();
		// Visible non-"superly" items keep the descending cash order from init.
		final List<SweepCenterItem> nested = Stream.ofNullable(sorted).filter(item -> !item.hidden && !"superly".equals(item.name)).collect(Collectors.toList());
		if (!nested.isEmpty()) {
			top.add(new SweepRow.NestedRow(nested));
		}
		Stream.ofNullable(sorted).filter(item -> item.hidden).forEach(item -> top.add(new SweepRow.HiddenRow(item)));
		// This check ignores hidden, so a hidden "superly" item lands both in a HiddenRow and in
		// this Row.
		Stream.ofNullable(sorted).filter(item -> "superly".equals(item.name)).findFirst().ifPresent(item -> top.add(new SweepRow.Row(item)));
		// Every name outside the top set forms its own bucket, so each bucket here holds the items
		// sharing that name.
		final List<SweepRow> bottom = Stream.ofNullable(itemsByName)
			.filter(entry -> entry.getKey().intern() != "group")
			.map(Map.Entry::getValue)
			.flatMap(Stream::ofNullable)
			.map(ro -> new SweepCenterItem(
				ro.start, ro.end, ro.name,
				ro.entries, ro.cash,
				ro.timerLeft, ro.hidden,
				ro.hiddenMessage
			))
			.map(sweepCenterItem -> {
				// Hidden takes precedence over classic; only classic visible items get decor set
				// to true.
				if (sweepCenterItem.hidden) {
					return new SweepRow.HiddenRow(sweepCenterItem);
				}
				if (sweepCenterItem.isIWClassic()) {
					return new SweepRow.Row(sweepCenterItem, true);
				}
				return new SweepRow.Row(sweepCenterItem);
			})
			.collect(Collectors.toList());
		return new Pair<>(top, bottom);
	}

	private Maybe<Optional<List<PrizeEntity>>> creteMaybePrizeBounds() {
		// Maybe.fromCallable completes empty when the call returns null and emits an error when it
		// throws; the error is then turned into Optional.empty.
		return Maybe.fromCallable(() -> new GetPrizesBoundlesApiCall(ZalvoTixApplication.APP.getApplicationContext(), DataModule.provideRepo().userId()).getPrizeBoundlesList())
			.map(Optional::of)
			.onErrorResumeNext(Maybe.just(Optional.empty()));
	}

	/**
	 * A new Object is emitted each time, so repeated refreshes are never merged.
	 */
	public void refreshUi() {
		refreshSubject.onNext(new Object());
	}

	public void onButtonClicked(SweepCenterItem item) {
		// Progress is raised before the click is queued.
		progress.postValue(true);
		selectedItemSubject.onNext(item);
	}

	public MutableLiveData<Boolean> getProgress() {
		return progress;
	}

	/**
	 * Classic is checked before premium, so an item matching both goes to sweepsClassic; any other
	 * item uses sweeps. Errors become Optional.empty.
	 */
	private Maybe<Optional<MegaBonusRo>> routeEndpoint(final SweepCenterItem item) {
		if (item.isIWClassic()) {
			return MegaBonusModule.provideApiService()
				.sweepsClassic()
				.map(Optional::of)
				.onErrorResumeNext(Maybe.just(Optional.empty()));
		}
		if (item.isIWPremium()) {
			return MegaBonusModule.provideApiService()
				.sweepsPremium()
				.map(Optional::of)
				.onErrorResumeNext(Maybe.just(Optional.empty()));
		}
		return MegaBonusModule.provideApiService()
			.sweeps()
			.map(Optional::of)
			.onErrorResumeNext(Maybe.just(Optional.empty()));
	}

	/**
	 * Names from the top set collapse under the key "group"; for example daily, weekly and gold
	 * give {group: [daily, weekly], gold: [gold]}.
	 */
	private Observable<Map<String, List<SweepCenterItemRo>>> groupByName(final Observable<SweepCenterRo> upstream) {
		return upstream
			.map(ro -> ro.data)
			.map(list -> Stream.ofNullable(list)
				.collect(Collectors.groupingBy(it -> inTopGroup(it.name) ? "group" : it.name))
			);
	}

	/**
	 * Exact, case-sensitive match; a null name throws while the method reference is created.
	 */
	private boolean inTopGroup(final String name) {
		return Stream.of("primetime", "weekly", "daily", "multi", "superly")
			.anyMatch(name::equals);
	}

	private static boolean isTypeGroup(final Map.Entry<String, List<SweepCenterItemRo>> o) {
		// Identity comparison is enough because intern returns the same canonical instance as the
		// "group" literal.
		return o.getKey().intern() == "group";
	}

	/**
	 * Maps a schedule Maybe to an Optional, turning errors into empty and subscribing on the io
	 * scheduler.
	 */
	private MaybeSource<Optional<SweepCenterRo>> optionalWrapper(final Maybe<SweepCenterRo> upstream) {
		return upstream
			.map(Optional::of)
			.onErrorResumeNext(Maybe.just(Optional.empty()))
			.subscribeOn(Schedulers.io());
	}

	/**
	 * A later call replaces any item that has not been consumed yet.
	 */
	public void setDefferedClick(final SweepCenterItem it) {
		this.rowItem = it;
	}

	public void setDefferedClick(final Runnable action) {
		this.action = action;
	}

	public void consumeDefferedClick() {
		// The item is replayed before the action; each is cleared after use, so a second call does
		// nothing.
		consumeRowItemClick();
		consumeActionClick();
	}

	/**
	 * Consumers subscribe here to receive replayed actions; emissions happen only through
	 * consumeActionClick.
	 */
	public Subject<Runnable> getScratchItemSubject() {
		return scratchItemSubject;
	}

	private void consumeRowItemClick() {
		if (rowItem == null) {
			return;
		}
		// Going through onButtonClicked also raises progress, as a direct click does.
		onButtonClicked(rowItem);
		this.rowItem = null;
	}

	private void consumeActionClick() {
		if (action == null) {
			return;
		}
		scratchItemSubject.onNext(action);
		this.action = null;
	}

	public LiveData errorSubject() {
		return errorSubject;
	}
}
