/*
 * Runs a six-cell scratch board built from a card entity passed in through the arguments, routing
 * touches on the root or the grid to the cells and checking for a win each time a cell's callback
 * reports it scratched. When three scratched cells match the card's winning element id, the rest
 * are forced open, every cell bounces together, and when that animation ends a finish task reports
 * the card id. The task's completion updates the host activity's scratch count, chooses the next
 * card type from the user's remaining scratches and asks the parent fragment to show the reward
 * confirmation. The host activity must implement IScratchCardListener and the parent fragment must
 * be a SweepScratchCardMainFragment, since both are cast.
 */
package net.zalvotix.androidresub.scratch_cards.sweeps;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.apis.RequestScratchCardResponseEntity;
import net.zalvotix.androidresub.model.apis.ScratchCardElement;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.scratch_cards.FinishScratchCardAsyncTask;
import net.zalvotix.androidresub.scratch_cards.IScratchCardListener;
import net.zalvotix.androidresub.scratch_cards.ScratchCardType;
import net.zalvotix.androidresub.scratch_cards.ScratchView;
import net.zalvotix.androidresub.sounds.Sounds;
import net.zalvotix.androidresub.ui.animation.AnimationUtil;
import net.zalvotix.androidresub.ui.animation.AnimatorEndListener;
import net.zalvotix.androidresub.ui.util.StWAnimationsUtils;

import org.joda.time.LocalDateTime;

public class SweepScratchCardsFragment extends Fragment {

	public static final String TAG = "ScratchCardsDialog";

	/**
	 * Argument keys written by showScratchCardFragment and read back in onViewCreated.
	 */
	private static final String KEY_TYPE_ID = "KEY_TYPE_ID";
	private static final String KEY_SCRATCH_CARD_INFO = "KEY_SCRATCH_CARD_INFO";

	/**
	 * Set from the host activity in onAttach and cleared in onDetach; used to push the new scratch
	 * total after a finished card.
	 */
	private IScratchCardListener mListener;
	private View mRootView;

	/**
	 * Slots are filled from each grid child's tag minus one, so tag "1" lands in slot 0 and a tag
	 * above 6 would overflow the array.
	 */
	private ScratchView mScratchViews[] = new ScratchView[6];
	private View mBaseView;
	private GridLayout gridView;

	/**
	 * Card data from the arguments; its winning element id decides wins and its id is sent by the
	 * finish task.
	 */
	private RequestScratchCardResponseEntity mScratchCardEntity;
	/**
	 * Kept so onDestroyView can cancel a finish request still in flight.
	 */
	private FinishScratchCardAsyncTask task;
	private ScratchCardType cardType;
	
	/**
	 * Number of scratched cells whose id matches the winning element; reset to 0 whenever the
	 * board is built.
	 */
	private int counterWin = 0;

	/**
	 * Cells already counted or forced open, used both to find unopened cells and as the set that
	 * bounces at the end.
	 */
	private List<View> mScratchedList = new ArrayList<>();

	/**
	 * Plays the reveal sound and runs a 400 ms bounce, scale 1.0 to 0.9 to 1.1 to 1.0 with
	 * splashAlpha 0 to 255 to 0, then checks for a win at once rather than after the animation.
	 */
	private ScratchView.Callback mScratchCardCallback = new ScratchView.Callback() {
		@Override
		public void scratched(View view) {
			Sounds.getInstance(getContext()).tryPlaySound(R.raw.andoird_scratch_icon_reveal);
			final PropertyValuesHolder bounceX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.9f, 1.1f, 1.0f);
			final PropertyValuesHolder bounceY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.9f, 1.1f, 1.0f);
			final PropertyValuesHolder splash = PropertyValuesHolder.ofInt("splashAlpha", 0, 255, 0);
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, splash, bounceX, bounceY);
			animator.setDuration(400);
			animator.start();
			tryFinishCard(view);
		}
	};

	/**
	 * Builds the fragment with the card type stored as Serializable and the card entity as
	 * Parcelable in its arguments.
	 */
	public static SweepScratchCardsFragment showScratchCardFragment(ScratchCardType typeId, RequestScratchCardResponseEntity scratchCard) {

		SweepScratchCardsFragment f = new SweepScratchCardsFragment();

		Bundle b = new Bundle();
		b.putParcelable(KEY_SCRATCH_CARD_INFO, scratchCard);
		b.putSerializable(KEY_TYPE_ID, typeId);

		f.setArguments(b);
		return f;
	}

	/**
	 * False once the fragment is detached or its state is saved; late animation and task callbacks
	 * return early on false.
	 */
	public boolean isAvailable(){
		return getActivity() != null && this.isAdded() && !this.isStateSaved();
	}

	/**
	 * Counts a scratched cell toward the win; only cells whose id equals the winning element id,
	 * ignoring case, change any state here.
	 */
	private void tryFinishCard(View view) {
		ScratchView scratchView = (ScratchView) view;
		scratchView.stopScratchSounds();
		String idElementView = scratchView.getIdView();

		if (mScratchCardEntity.getWinElement().equalsIgnoreCase(idElementView) ) {
			counterWin ++;
			mScratchedList.add(view);

			// The third matching cell resolves the board: with two matches so far, one more makes
			// counterWin 3 and this branch runs.
			if (counterWin >= 3) {
				for (ScratchView scratchViewNotOpened : mScratchViews) {
					if (!mScratchedList.contains(scratchViewNotOpened)){
						// Forced cells are added to the list so they bounce with the matched ones
						// and are not opened again in this loop.
						scratchViewNotOpened.forceOpeningCard();
						mScratchedList.add(scratchViewNotOpened);
					}
				}

				AnimatorSet set = new AnimatorSet();

				List<Animator> animators = new ArrayList<Animator>();
				for (View v : mScratchedList) {
					final PropertyValuesHolder bounceX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.9f, 1.1f, 1.0f);
					final PropertyValuesHolder bounceY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.9f, 1.1f, 1.0f);
					ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v, bounceX, bounceY);
					objectAnimator.setDuration(400);
					animators.add(objectAnimator);
				}

				set.addListener(new AnimatorEndListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The animation can end after the fragment has left the screen, so nothing
						// is tracked or sent in that case.
						if(!isAvailable()) {
							return;
						}

						if (Initialize.trackAndroid()) {
							LocalDateTime now = LocalDateTime.now();
							FirebaseWrapper.get(getContext()).track("fnshScrtch", AnalyticsProvider.mapOf(
									"time", String.valueOf(now)
							));
						}

						task = new FinishScratchCardAsyncTask(getActivity(), new FinishScratchCardAsyncTask.Listener() {
									@Override
									public void onPostExecute() {

										// This cast throws if the parent is any other fragment
										// type.
										SweepScratchCardMainFragment parentFrag = (SweepScratchCardMainFragment) getParentFragment();

										// The user is read again after the finish request, so the
										// counts below reflect any update made during it.
										User user = Initialize.get().getUser();

										if (user != null) {

											if (Initialize.trackAndroid()) {
												LocalDateTime now = LocalDateTime.now();
												FirebaseWrapper.get(getContext()).track("fnshScrtch", AnalyticsProvider.mapOf(
														"balance", String.valueOf(user.getTokens()),
														"time", String.valueOf(now)
												));
											}

											Map<String, String> eventParameters = new HashMap<String, String>();
											eventParameters.put("prop", "sweeps");
											AdjustEvent adjustEvent = new AdjustEvent("ADJUST_EVENT_TOKEN");
											Adjust.trackEvent(adjustEvent);
										}

										// Rewards are shown only with a user and a parent that can
										// still take fragment changes.
										if (user != null && parentFrag != null && parentFrag.isAvailable()) {

											mListener.updateScratchCardValue(user.getScratchesBonus() + user.getScratchesRegular());

											Sounds.getInstance(getContext()).tryPlaySound(R.raw.window_appear2);
											// Keeps the same card type while the user still has
											// scratches of it, otherwise NONE; a SWEEP card with
											// getScratchesSweep() of 0 gives NONE.
											ScratchCardType nextCardType = cardType == ScratchCardType.REGULAR && Initialize.get().getUser().getScratchesRegular() > 0 ? ScratchCardType.REGULAR :
													cardType == ScratchCardType.BONUS && Initialize.get().getUser().getScratchesBonus() > 0 ? ScratchCardType.BONUS :
															cardType == ScratchCardType.SWEEP && Initialize.get().getUser().getScratchesSweep() > 0 ? ScratchCardType.SWEEP : ScratchCardType.NONE;
											parentFrag.showRewardsConfirmation(mScratchCardEntity.getType(), 
													mScratchCardEntity.getArgument(), nextCardType);

											Animator end = AnimationUtil.createEndAnimator(mRootView);
											end.start();
										}
									}
								}
						);
						task.execute(mScratchCardEntity.getId());
					}
				});
				// All cell bounces start together and each lasts 400 ms, so the finish request
				// starts about 400 ms after the win.
				set.playTogether(animators);
				set.start();
			}
		}
	}

	/**
	 * Turns a host that does not implement IScratchCardListener into a ClassCastException with a
	 * readable message at attach time.
	 */
	private void attachListener(Context context) {
		try {
			mListener = (IScratchCardListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement IScratchCardListener");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		attachListener(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mListener != null) {
			mListener = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.sweep_fragment_scratch_cards, container, false);

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mRootView.findViewById(R.id.close_btn).setOnClickListener(mOnClickListener);
		mBaseView = mRootView.findViewById(R.id.base_view);
		gridView = mRootView.findViewById(R.id.scratch_grid);

		// Translate root coordinates into the grid's coordinate space
		mRootView.setOnTouchListener((v, event) -> {
			// Touches on the root are shifted by the grid's and base view's offsets, so both
			// listeners pass cells events in the same coordinate space.
			event.offsetLocation(-gridView.getLeft() - mBaseView.getLeft(), -gridView.getTop() - mBaseView.getTop());
			return processTouchEvent(event);
		});

		// Touches on the grid are already in its coordinates and go straight to the cells.
		gridView.setOnTouchListener((v, event) -> processTouchEvent(event));

		// Maps each tagged child into its slot; untagged children are skipped, so all six tags
		// must be present for the touch loop to find every cell.
		for (int i = 0; i < gridView.getChildCount(); i++) {
			View child = gridView.getChildAt(i);
			String objectId =  (String)child.getTag();
			if(objectId != null) {
				int id = Integer.parseInt(objectId);
				ScratchView scratchView = (ScratchView) child;
				mScratchViews[id - 1] = scratchView;
				scratchView.setTag(null);
			}
		}

		Bundle args = getArguments();

		// Without arguments the board is not built and mScratchCardEntity stays null.
		if (args != null) {
			cardType = (ScratchCardType) args.getSerializable(KEY_TYPE_ID);
			mScratchCardEntity = args.getParcelable(KEY_SCRATCH_CARD_INFO);
			initScratchBoard();
		}
	}

	/**
	 * The first cell whose tryScrap accepts the event takes it; every later cell is not asked and,
	 * like any cell that refused, has its scratch sound stopped. Returning true always consumes
	 * the event stream.
	 */
	private boolean processTouchEvent(MotionEvent event) {
		boolean processed = false;
		for (ScratchView scratchView : mScratchViews) {
			boolean accepted = !processed && scratchView.tryScrap(event);
			processed |= accepted;
			if (!accepted)
				scratchView.stopScratchSounds();
		}

		return true;
	}


	/**
	 * Leaves the screen through the activity's back handling once the close button's click
	 * animation ends.
	 */
	private Animator.AnimatorListener mAnimatorListener = new AnimatorEndListener() {
		@Override
		public void onAnimationEnd(Animator animation) {

			if(isAvailable()) {
				getActivity().onBackPressed();
			}
		}
	};

	private View.OnClickListener mOnClickListener = view -> {
		int id = view.getId();
		switch (id) {
			case R.id.close_btn:
				StWAnimationsUtils.animateButtonClick(view, mAnimatorListener);
				break;
		}
	};


	@Override
	public void onDestroyView() {
		// Cancels a finish request still running when the view goes away.
		if(task != null && !task.isCancelled()) {
			task.cancel(true);
		}
		super.onDestroyView();
	}

	@Override
	public android.animation.Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		if (enter) {
			return AnimationUtil.createRotateAndScaleAnimator(mRootView);
		} else {
			return AnimationUtil.createEndAnimator(mRootView);
		}
	}

	/**
	 * Element i is drawn into cell i, so more than six elements overflow the array and fewer leave
	 * the trailing cells without an id or callback. Each cell layers the shared back image under
	 * the element's two images and gets its own scratch overlay drawable built from the same path.
	 */
	private void initScratchBoard() {
		List<ScratchCardElement> elements = mScratchCardEntity.getElements();
		String scratchImage = mScratchCardEntity.getScratchImage();
		String scratchBackImage = mScratchCardEntity.getScratchBackImage();
		String boardImage = mScratchCardEntity.getBackgroundImage();
		counterWin = 0;

		for (int i = 0; i < elements.size(); i++) {
			ScratchCardElement element = elements.get(i);

			Drawable image[] = new Drawable[3];
			// This BitmapDrawable constructor loads the bitmap from a file path, so these entity
			// strings are paths to image files.
			image[0] = new BitmapDrawable(getResources(), scratchBackImage);
			image[1] = new BitmapDrawable(getResources(), element.getImage1());
			image[2] = new BitmapDrawable(getResources(), element.getImage2());

			LayerDrawable layerDrawable = new LayerDrawable(image);
			mScratchViews[i].setImageDrawable(layerDrawable);
			mScratchViews[i].setIdView(element.getId());

			BitmapDrawable scratchDrawable = new BitmapDrawable(getResources(), scratchImage);
			mScratchViews[i].reInitScratch(scratchDrawable);
			mScratchViews[i].setCallback(mScratchCardCallback);
		}

		// The board background goes on the base view, whose offset is also used when translating
		// root touches.
		BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), boardImage);
		mBaseView.setBackground(backgroundDrawable);

	}
}
