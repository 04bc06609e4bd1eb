/*
 * Shows a user's account and entries screen: level, avatar, stats popup and three prize-bundle
 * cards, with a bar layout chosen by guest status. newInstance stores a User and a prize list as
 * arguments; onViewCreated reads them and binds views, then onActivityCreated fills in data and
 * starts the entry animation. The entry animation scales the bar layout up, then scales the daily,
 * weekly and yearly cards up in turn, each flashing and playing a sound; the close button plays
 * this in reverse and then presses back. Sweep-button clicks run network calls that refresh the
 * prize list and cards. The host activity is cast to Listener, SlotsActivity and IValuesUpdater.
 */
package net.zalvotix.androidresub.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.lobby.LobbyEnterSweepButtonController;
import net.zalvotix.androidresub.megabonus.MegaBonusModule;
import net.zalvotix.androidresub.megabonus.data.MegaBonusRo;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.network.api.GetPrizesBoundlesApiCall;
import net.zalvotix.androidresub.network.model.PrizeEntity;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.sweeps.button.SweepsTextWithTimerView;
import net.zalvotix.androidresub.ui.SlotsActivity;
import net.zalvotix.androidresub.ui.animation.SimpleAnimatorListener;
import net.zalvotix.androidresub.ui.interfaces.IValuesUpdater;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;
import net.zalvotix.androidresub.ui.widget.DailyBundleWidget;
import net.zalvotix.androidresub.ui.widget.WeeklyBundleWidget;
import net.zalvotix.androidresub.ui.widget.YearlyBundleWidget;
import net.zalvotix.androidresub.util.NumberUtils;
import net.zalvotix.androidresub.util.RxLogger;
import net.zalvotix.androidresub.util.TimeUtils;

public class MyEntriesFragment extends Fragment {
	/**
	 * Argument keys written by newInstance and read back in onViewCreated.
	 */
	private static final String KEY_USER = "KEY_USER";
	private static final String KEY_PRIZES = "KEY_PRIZES";
	public static final String TAG = "MyEntriesFragment";
	/**
	 * Passed to getScaleAnimator for both scaleX and scaleY: 0 to 1 grows a view from nothing, 1
	 * to 0 shrinks it away.
	 */
	private static final float[] SCALE_UP = new float[] {0,1};
	private static final float[] SCALE_DOWN = new float[] {1,0};

	private ViewGroup mRootView;
	private PopupWindow mPopUp;

	/**
	 * Set from the host context in onAttach and cleared in onDetach, so it is only usable while
	 * attached.
	 */
	private Listener listener;

	private DailyBundleWidget mDailyBundleWidget;
	private WeeklyBundleWidget mWeeklyBundleWidget;
	private YearlyBundleWidget mYearlyBundleWidget;

	private View mCenterLayout;

	private ImageView mTitleIcon;
	private ImageView mUserIcon;
	private TextView mUserLevel;
	/**
	 * Progress layer of the level badge background; its level runs 0 to 10000 and controls how
	 * much of the layer is drawn.
	 */
	private ClipDrawable mLevelValue;
	private User mUser;
	/**
	 * May be null, in which case reinitCards leaves the cards untouched; replaced after a
	 * successful sweep request.
	 */
	private List<PrizeEntity> mPrizeBundlesList;

	/**
	 * Values go into the arguments Bundle rather than fields, so the fragment can read them in
	 * onViewCreated after it is recreated.
	 */
	public static Fragment newInstance(User user, ArrayList<PrizeEntity> prizeBundlesList) {
		MyEntriesFragment myEntriesFragmentNew = new MyEntriesFragment();
		Bundle args = new Bundle();
		args.putParcelable(KEY_USER,user);
		args.putParcelableArrayList(KEY_PRIZES, prizeBundlesList);
		myEntriesFragmentNew.setArguments(args);
		return myEntriesFragmentNew;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host does not implement Listener.
		listener = (Listener) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	/**
	 * Runs when the bar layout's scale-up ends: reveals the center layout and then scales the
	 * three cards up one after another.
	 */
	private Animator.AnimatorListener mInputAnimatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animator) {

		}
		@Override
		public void onAnimationEnd(Animator animator) {
			// Skips the chain if the fragment was removed or hidden while the animation ran.
			if(!isAdded() || !isVisible()) {
				return;
			}
			mCenterLayout.setVisibility(View.VISIBLE);
			AnimatorSet set = new AnimatorSet();
			// When the daily scale-up ends it makes the weekly card visible, just before the set
			// starts the weekly scale-up.
			Animator daily = getScaleAnimator(mDailyBundleWidget, SCALE_UP);
			daily.setDuration(100);
			daily.addListener(new SimpleAnimatorListener(){
				@Override
				public void onAnimationEnd(Animator animator) {
					if(!isAdded() || !isVisible()) {
						return;
					}
					mWeeklyBundleWidget.setVisibility(View.VISIBLE);
					// Flash runs 0 to 255 and back to 0 over 400 ms outside the set, so it
					// overlaps the next card's 100 ms scale-up.
					PropertyValuesHolder dp = PropertyValuesHolder.ofInt("splashAlpha", 0, 255, 0);
					ObjectAnimator dailyProperyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(mDailyBundleWidget, dp);
					dailyProperyValuesHolder.setDuration(400);
					dailyProperyValuesHolder.start();
					Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
				}

				@Override
				public void end() {}
			});

			// Same pattern: at its end the yearly card is made visible before its own scale-up
			// starts.
			Animator weekly  = getScaleAnimator(mWeeklyBundleWidget, SCALE_UP);
			weekly.addListener(new SimpleAnimatorListener(){
				@Override
				public void onAnimationEnd(Animator animator) {
					if(!isAdded() || !isVisible()) {
						return;
					}
					mYearlyBundleWidget.setVisibility(View.VISIBLE);
					PropertyValuesHolder dp = PropertyValuesHolder.ofInt("splashAlpha", 0, 255, 0);
					ObjectAnimator dailyProperyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(mWeeklyBundleWidget, dp);
					dailyProperyValuesHolder.setDuration(400);
					dailyProperyValuesHolder.start();
					Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
				}

				@Override
				public void end() {}
			});
			weekly.setDuration(100);
			Animator yearly = getScaleAnimator(mYearlyBundleWidget, SCALE_UP);
			yearly.setDuration(100);
			yearly.addListener(new SimpleAnimatorListener(){
				@Override
				public void onAnimationEnd(Animator animator) {
					if(!isAdded() || !isVisible()) {
						return;
					}
					PropertyValuesHolder dp = PropertyValuesHolder.ofInt("splashAlpha", 0, 255, 0);
					ObjectAnimator dailyProperyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(mYearlyBundleWidget, dp);
					dailyProperyValuesHolder.setDuration(400);
					dailyProperyValuesHolder.start();
					Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
				}

				@Override
				public void end() {}
			});
			// Cards play in order daily, weekly, yearly at 100 ms each, 300 ms in all.
			set.playSequentially(daily, weekly, yearly);
			set.start();
		}

		@Override
		public void onAnimationCancel(Animator animator) {

		}
		@Override
		public void onAnimationRepeat(Animator animator) {

		}
	};

	/**
	 * Shared by every registered button; the default case is reached only by the avatar, which
	 * gets this listener only for non-guests.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Sounds.getInstance(getContext()).tryPlaySound(R.raw.click);
			StWAnimationsUtils.animateButtonClick(view, null);
			// Any open stats popup is closed first, so a second avatar tap replaces the popup
			// instead of stacking another.
			dismissPopUp();
			switch (view.getId()){
				case R.id.transition_btn:
					listener.showTransactions();
					break;
				case R.id.hot_it_works_btn:
					listener.showHowItWorks();
					break;
				case R.id.login_btn:
					listener.showLogIn();
					break;
				case R.id.close_btn:
					startExitAimation();
					break;
				default:
					showUserStats(view);

			}
		}
	};

	/**
	 * Reverse of the entry: yearly, weekly, daily each flash for 100 ms in sequence, and each
	 * card's own 100 ms shrink starts when its flash ends, overlapping the next flash. After the
	 * daily shrink, the bar layout shrinks over 400 ms, then back is pressed.
	 */
	private void startExitAimation() {
		AnimatorSet set = new AnimatorSet();
		// Each splash animator gets its own copy of one holder (a holder keeps the setter of the
		// widget class it was last set up on). ObjectAnimator drives it through a
		// setSplashAlpha(int) setter on each widget, fading 0 to 255 and back to 0.
		PropertyValuesHolder dp = PropertyValuesHolder.ofInt("splashAlpha", 0, 255, 0);
		Animator yearlyProperyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(mYearlyBundleWidget, dp);
		yearlyProperyValuesHolder.setDuration(100);
		yearlyProperyValuesHolder.addListener(new SimpleAnimatorListener(){
			@Override
			public void onAnimationStart(Animator animator) {
				Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if(!isAdded() || !isVisible()) {
					return;
				}
				Animator scaleAnimator = getScaleAnimator(mYearlyBundleWidget, SCALE_DOWN);
				scaleAnimator.setDuration(100);
				scaleAnimator.start();
			}

			@Override
			public void end() {}
		});

		Animator weeklyProperyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(mWeeklyBundleWidget, dp.clone());
		weeklyProperyValuesHolder.setDuration(100);
		weeklyProperyValuesHolder.addListener(new SimpleAnimatorListener(){
			@Override
			public void onAnimationStart(Animator animator) {
				Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if(!isAdded() || !isVisible()) {
					return;
				}
				Animator scaleAnimator = getScaleAnimator(mWeeklyBundleWidget, SCALE_DOWN);
				scaleAnimator.setDuration(100);
				scaleAnimator.start();

			}

			@Override
			public void end() {}
		});
		Animator dailyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(mDailyBundleWidget, dp.clone());
		dailyValuesHolder.setDuration(100);
		dailyValuesHolder.addListener(new SimpleAnimatorListener(){
			@Override
			public void onAnimationStart(Animator animator) {
				Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if(!isAdded() || !isVisible()) {
					return;
				}
				Animator scaleAnimator = getScaleAnimator(mDailyBundleWidget, SCALE_DOWN);
				scaleAnimator.setDuration(100);
				scaleAnimator.addListener(new SimpleAnimatorListener(){
					@Override
					public void onAnimationEnd(Animator animator) {
						if(!isAdded() || !isVisible()) {
							return;
						}
						Animator scaleAnimator = getScaleAnimator(mRootView.findViewById(R.id.bar_animation_layout), SCALE_DOWN);
						scaleAnimator.setDuration(400);
						scaleAnimator.addListener(new SimpleAnimatorListener(){
							@Override
							public void onAnimationEnd(Animator animator) {
								if(!isAdded() || !isVisible()) {
									return;
								}
								// Back is pressed only while an activity is attached and has not
								// yet saved its state.
								SlotsActivity activity = (SlotsActivity) getActivity();
								if (activity == null || activity.isStateSaved()){
									return;
								}
								getActivity().onBackPressed();
							}

							@Override
							public void end() {}
						});
						scaleAnimator.start();
					}

					@Override
					public void end() {}
				});
				scaleAnimator.start();
			}

			@Override
			public void end() {}
		});
		set.playSequentially(yearlyProperyValuesHolder,weeklyProperyValuesHolder,dailyValuesHolder);
		set.start();
	}

	/**
	 * Builds a fresh popup with the join date, biggest win and total won each time; does nothing
	 * once the context is gone.
	 */
	private void showUserStats(View view) {
		if(getContext() == null){
			return;
		}
		LayoutInflater inflater = (LayoutInflater)getContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup container = (ViewGroup) inflater.inflate(R.layout.my_account_data_popup, null);

		TextView date_joined = container.findViewById(R.id.date_joined);
		date_joined.setText(TimeUtils.getMMDDYYString(mUser.getDateJoined()));

		TextView biggest_coint_win = container.findViewById(R.id.biggest_coint_win);
		biggest_coint_win.setText(NumberUtils.commaSeparatedNumber(mUser.getBiggestTokenWin()));

		TextView total_coins_won = container.findViewById(R.id.total_coins_won);
		total_coins_won.setText(NumberUtils.commaSeparatedNumber(mUser.getTotalTokensWon()));

		// Size is given in pixels, 450 wide and 600 high; the previous mPopUp reference is
		// overwritten.
		mPopUp = new PopupWindow(container, 450, 600);
		// If touched anywhere outside the bounds of the popup window, dismiss it
		mPopUp.setOutsideTouchable(true);
		// Shifts the popup left by half the anchor's width, so a 120 px wide icon gives an x
		// offset of -60.
		mPopUp.showAsDropDown(view, -view.getMeasuredWidth()/2, 0);
	}

	/**
	 * Does nothing while the fragment is not added or not visible; onDestroyView dismisses the
	 * popup on its own.
	 */
	private void dismissPopUp(){
		if(!isAdded() || !isVisible()) {
			return;
		}
		if(mPopUp != null){
			mPopUp.dismiss();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		boolean guest = mUser.isGuest();
		if(!guest){
			if(mUser.getPurchaseMade() > 0) {
				mTitleIcon.setImageResource(R.drawable.my_entries);
			}
			if(InitializeUtil.isUserAuthorized()) {
				String avatarImageUrl = InitializeUtil.getAvatarImageUrl();
				// Placeholder shows until the avatar URL loads, and stays if it fails.
				Glide.with(getContext()).load(avatarImageUrl).placeholder(R.drawable.person_icon).into(mUserIcon);
			}
		}
		mUserLevel.setText(Integer.toString(mUser.getLevel()));
		// Turns a fraction into the 0 to 10000 drawable level: 0.25 gives 2500, a quarter of the
		// bar.
		mLevelValue.setLevel((int) (mUser.getPercentLevelComplete() * 10000f));
		// Cards are filled before the entry animation starts.
		reinitCards(guest);


		// 400 ms grow of the bar layout; its end starts mInputAnimatorListener.
		Animator initialAnimator  = getScaleAnimator(mRootView.findViewById(R.id.bar_animation_layout), SCALE_UP);
		initialAnimator.setDuration(400)
				.addListener(mInputAnimatorListener);
		initialAnimator.start();
	}

	/**
	 * Indexes prizes by type, so a later entry of the same type overwrites an earlier one. "daily"
	 * and "primetime" go to the daily card, "weekly" and "superly" to the others; an absent type
	 * is passed as null.
	 */
	private void reinitCards(boolean guest){
		Map<String, PrizeEntity> prizeEntityMap = new HashMap<>();
		if(mPrizeBundlesList != null){
			for (PrizeEntity prizeEntity : mPrizeBundlesList) {
				prizeEntityMap.put(prizeEntity.getType(), prizeEntity);
			}
		} else return;
		mDailyBundleWidget.setPrizeBundle(guest, prizeEntityMap.get("daily"), prizeEntityMap.get("primetime"));
		mWeeklyBundleWidget.setPrizeBundle(guest, prizeEntityMap.get("weekly"));
		mYearlyBundleWidget.setPrizeBundle(guest, prizeEntityMap.get("superly"));
	}


	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view itself.
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_my_account_dialog, container, false);
		return mRootView;
	}

	/**
	 * Bound to the sweep views in onViewCreated and disposed in onDestroyView.
	 */
	final LobbyEnterSweepButtonController enterSweepController = new LobbyEnterSweepButtonController();

	private Disposable mSweepDisposable;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Requires arguments from newInstance; without them the bundle is null.
		Bundle bundle = getArguments();
		mUser = bundle.getParcelable(KEY_USER);
		mPrizeBundlesList = bundle.getParcelableArrayList(KEY_PRIZES);

		// Returning true consumes every touch on the root, so touches do not reach views
		// underneath this screen.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Both stubs are inflated before the lookups below, so views from the chosen layouts can
		// be found.
		ViewStub bottomBar = view.findViewById(R.id.bottom_bar_stub);
		bottomBar.setLayoutResource(mUser.isGuest()
				? R.layout.my_account_guest_bottom_bar
				: R.layout.my_account_premium_bottom_bar);
		bottomBar.inflate();

		ViewStub topBar = view.findViewById(R.id.top_bar_stub);
		topBar.setLayoutResource(mUser.isGuest()
				? R.layout.my_account_guest_top_bar
				: R.layout.my_account_premium_top_bar);
		topBar.inflate();


		mCenterLayout = view.findViewById(R.id.center_layout);
		mDailyBundleWidget = view.findViewById(R.id.daily_bundle_widget);
		mWeeklyBundleWidget= view.findViewById(R.id.weekly_bundle_widget);
		mYearlyBundleWidget = view.findViewById(R.id.yearly_bundle_widget);



		mTitleIcon = view.findViewById(R.id.user_title_icon);
		mUserLevel = view.findViewById(R.id.level_value);
		mUserIcon = view.findViewById(R.id.user_profile_icon);

		view.findViewById(R.id.transition_btn).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.hot_it_works_btn).setOnClickListener(mOnClickListener);
		// Only guests get a login button wired, and only non-guests a clickable avatar.
		if(mUser.isGuest()){
			view.findViewById(R.id.login_btn).setOnClickListener(mOnClickListener);
		} else {
			mUserIcon.setOnClickListener(mOnClickListener);

		}
		view.findViewById(R.id.close_btn).setOnClickListener(mOnClickListener);

		// Requires the level badge background to be a LayerDrawable whose progress layer is a
		// ClipDrawable, or the casts throw.
		mLevelValue = (ClipDrawable) ((LayerDrawable) mUserLevel.getBackground()).findDrawableByLayerId(R.id.progress);


		FrameLayout sweepButton = view.findViewById(R.id.lobby_enter_sweep_btn);
		ImageView sweepText = view.findViewById(R.id.lobby_enter_sweep_image_text);
		SweepsTextWithTimerView sweepsTextWithTimerView = view.findViewById(R.id.lobby_sweep_timer);
		enterSweepController.bindViews(sweepButton,sweepText, sweepsTextWithTimerView );

		// Sets the sweep button's state before any click arrives.
		enterSweepController.refreshOnEntryDialog();

		// switchMapMaybe drops a pending request when a new click arrives. Any error goes to
		// RxLogger and ends this subscription.
		mSweepDisposable = enterSweepController.clicks()
				.switchMapMaybe(o -> MegaBonusModule.provideApiService().sweeps())
				.filter(it -> Status.isSuccessResult(it.getStatus()))
				.map(MegaBonusRo::getData)
				.doOnNext(it -> Initialize.get().setUser(it.getUser()))
				.switchMapMaybe(megaBonusDataRo -> Maybe.fromCallable(() -> {
					String userId = DataModule.provideRepo().userId();
					// Once the fragment is detached, getContext returns null and requireNonNull
					// turns that into a stream error.
					Context context = Objects.requireNonNull(getContext());
					return new GetPrizesBoundlesApiCall(context, userId).getPrizeBoundlesList();
				}))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext(it -> {
					// Runs on the main thread after observeOn; cards are rebuilt as non-guest, and
					// the host must implement IValuesUpdater.
					mPrizeBundlesList = it;
					reinitCards(false);
					enterSweepController.refreshOnEntryDialog();
					((IValuesUpdater) getActivity()).updateEntriesValue();
				})
				.subscribe(it -> {}, RxLogger.throwable());
	}

	/**
	 * Scales both axes with the same values; callers set the duration and listeners. The default
	 * pivot is the view's center.
	 */
	private ObjectAnimator getScaleAnimator(View view, float[] values) {
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, values);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, values);
		return ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		enterSweepController.dispose();
		if (mSweepDisposable != null) {
			mSweepDisposable.dispose();
			mSweepDisposable = null;
		}
		if (mPopUp != null) {
			mPopUp.dismiss();
			mPopUp = null;
		}
	}

	/**
	 * Implemented by the host activity; onClick dispatches the transactions, how-it-works and
	 * login buttons to it.
	 */
	public interface Listener {
		void showTransactions();
		void showHowItWorks();
		void showLogIn();
	}
}
