/*
 * Shows the season rank screen as a full-screen dialog for either the lobby or the sweeps center,
 * chosen by a screen name in the arguments. onViewCreated picks the matching view model, wires the
 * rank list adapter and header, and observes three LiveData streams bound to the view's lifecycle.
 * These streams carry screen state, loading state and claim results. A non-null claim result opens
 * RankBonusV2DialogFragment as a child dialog. Two boolean arguments control two separate tutorial
 * overlays.
 */
package net.zalvotix.androidresub.season;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Optional;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.helpshift.support.Support;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.common.UserRank;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.season.ui.SeasonIndicatorGlideTransformer;
import net.zalvotix.androidresub.tutorial.di.TutorialModule;
import net.zalvotix.androidresub.ui.tooltip.TooltipItemsFactory;

public class SeasonDialogFragment extends DialogFragment {
	public static final String TAG = "SeasonDialogFragment";
	/**
	 * Despite its name, this key holds the SeasonScreen name for every factory, not only the
	 * sweeps-center one.
	 */
	private static final String TYPE_SWEEPCENTER_EXTRA = "type_extra";
	private static final String TYPE_TUTORIAL_EXTRA = "type_tutorial_extra";
	private static final String TYPE_TUTORIAL_LOBBY_EXTRA = "type_tutorial_lobby_extra";
	private SeasonViewModel viewModel;
	private RecyclerView    recyclerView;
	private SeasonAdapter   adapter;
	private Group           tutorial2Group;

	@Deprecated
	public static SeasonDialogFragment newInstanceAsSweeps(boolean with2Tutorial) {
		Bundle args = new Bundle();
		args.putString(TYPE_SWEEPCENTER_EXTRA, SeasonScreen.SWEEPS_CENTER.name());
		// TYPE_TUTORIAL_EXTRA makes onViewCreated call renderTutorialView.
		// TYPE_TUTORIAL_LOBBY_EXTRA instead controls whether tutorial2Group is visible.
		args.putBoolean(TYPE_TUTORIAL_EXTRA, with2Tutorial);
		args.putBoolean(TYPE_TUTORIAL_LOBBY_EXTRA, false);
		SeasonDialogFragment fragment = new SeasonDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static SeasonDialogFragment newInstanceAsLobby(boolean with2Tutorial) {
		Bundle args = new Bundle();
		args.putString(TYPE_SWEEPCENTER_EXTRA, SeasonScreen.LOBBY.name());
		args.putBoolean(TYPE_TUTORIAL_EXTRA, with2Tutorial);
		args.putBoolean(TYPE_TUTORIAL_LOBBY_EXTRA, false);
		SeasonDialogFragment fragment = new SeasonDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static SeasonDialogFragment newInstanceAsLobbyWithTutorial(boolean with2Tutorial) {
		Bundle args = new Bundle();
		args.putString(TYPE_SWEEPCENTER_EXTRA, SeasonScreen.LOBBY.name());
		// This variant routes the flag to the lobby overlay group instead of renderTutorialView.
		args.putBoolean(TYPE_TUTORIAL_EXTRA, false);
		args.putBoolean(TYPE_TUTORIAL_LOBBY_EXTRA, with2Tutorial);
		SeasonDialogFragment fragment = new SeasonDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.season_fragment, container, false);
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		final SeasonScreen seasonScreen = getSeasonScreenType();
		// The view model depends on the screen, and it must be assigned before the adapter and
		// observers below use it. Only LOBBY and SWEEPS_CENTER are handled here.
		switch (seasonScreen) {
			case LOBBY:
				this.viewModel = SeasonModule.provideViewModelOnLobby(this);
				break;
			case SWEEPS_CENTER:
				this.viewModel = SeasonModule.provideViewModelOnSweepsCenter(this);
				break;
		}
		super.onViewCreated(view, savedInstanceState);
		final View progressBar = view.findViewById(R.id.progress);
		bindHeaderImage(view);

		tutorial2Group = view.findViewById(R.id.tutorial_2_group);
		Bundle args = getArguments();
		if (null != args) {
			boolean show2Tutorial = args.getBoolean(TYPE_TUTORIAL_LOBBY_EXTRA, false);
			// The overlay text is set whenever arguments exist; only the group's visibility
			// depends on the flag.
			tutorial2Group.setVisibility(show2Tutorial? View.VISIBLE : View.GONE);
			TextView text = view.findViewById(R.id.tutorial_2_text);
			// The lazy pattern matches each brace-delimited segment on its own rather than one
			// span from the first brace to the last.
			text.setText(TooltipItemsFactory.tutorialTextDecorator(getString(R.string.tutorial_season_fragment), "\\{.*?\\}"));
		}


		recyclerView = view.findViewById(R.id.season_fragment_recycler);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		adapter = new SeasonAdapter(viewModel, seasonScreen);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		TextView rankTv = view.findViewById(R.id.season_fragment_rank);
		ImageView levelIv = view.findViewById(R.id.rank_level);
		TextView headerTv = view.findViewById(R.id.season_fragment_header);
		TextView subHeaderTv = view.findViewById(R.id.season_fragment_sub_header);
		TextView progressTv = view.findViewById(R.id.season_rank_next_rank_percent);
		// Observing with the view lifecycle owner detaches these observers in onDestroyView, so a
		// recreated view never gets duplicate callbacks.
		viewModel.getViewState().observe(getViewLifecycleOwner(), state -> {
			progressBar.setVisibility(View.GONE);
			progressTv.setText(state.getProgressFormatted());
			// The fill drawable is looked up by name at runtime and redrawn through the
			// transformer with the current progress and 100. Skipping the memory cache makes each
			// new state render fresh.
			Glide.with(getContext())
					.load(getDrawable(requireContext(), "progress_fill"))
					.bitmapTransform(new SeasonIndicatorGlideTransformer(getContext(), state.getProgress(), 100L))
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.skipMemoryCache(true)
					.into(levelIv);
			headerTv.setText(state.getTitle());
			subHeaderTv.setText(state.getSubTitle());
			rankTv.setText(state.getRank());
			adapter.swap(state.getRanks());
		});
		viewModel.getProgressState().observe(getViewLifecycleOwner(), isLoading -> {
			progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		});
		// A null value is ignored. Any other emission shows a bonus dialog in the child fragment
		// manager, tagged with RankBonusV2DialogFragment.TAG.
		viewModel.getClaimedViewState().observe(getViewLifecycleOwner(), rankBonusModel -> {
			if (rankBonusModel == null) {
				return;
			}
			RankBonusV2DialogFragment
					.newInstance(rankBonusModel, seasonScreen)
					.show(getChildFragmentManager(), RankBonusV2DialogFragment.TAG);
		});

		view.findViewById(R.id.season_fragment_close).setOnClickListener(v -> dismiss());
		View icInfoIci = view.findViewById(R.id.ic_season_info);
		icInfoIci.setOnClickListener(v -> {
			Support.showSingleFAQ(getActivity(), "86");
		});
		// Arguments are read again here; the earlier null check covered only the overlay block.
		args = getArguments();
		if (null != args) {
			boolean with2Tutorial = args.getBoolean(TYPE_TUTORIAL_EXTRA);
			if (with2Tutorial) {
				renderTutorialView(view);
			}
		}
	}

	private void renderTutorialView(View view) {
		// The tutorial text is filled only until the season-claim-popup tutorial is marked
		// complete, which showing it once does.
		if (TutorialModule.providePrefs(ZalvoTixApplication.APP).isTutorial2SeasonClaimPopupCompleted()) {
			return;
		}
		TutorialModule.providePrefs(ZalvoTixApplication.APP).tutorial2SeasonClaimPopupCompleted();
		TextView tutorialText = view.findViewById(R.id.tutorial_text);
		// A null at any step of the chain, or a missing Initialize result, falls back to rank 1.
		long rank = Optional.ofNullable(Initialize.get())
				.map(Root::getUser)
				.map(User::getUserRank)
				.map(UserRank::getRank)
				.orElse(1L);
		tutorialText.setText(TooltipItemsFactory.tutorialTextDecorator(
				getString(R.string.tutorial_2_season_rectangle, rank),
				"\\{.*?\\}"));
	}

	private SeasonScreen getSeasonScreenType() {
		// Throws if the arguments or the stored name are missing, or if the name is not a
		// SeasonScreen constant.
		return SeasonScreen.valueOf(getArguments().getString(TYPE_SWEEPCENTER_EXTRA));
	}

	private void bindHeaderImage(View view) {
		if (getArguments() == null) {
			throw new RuntimeException("Did you forgot setup TYPE_SWEEPCENTER_EXTRA ?");
		}

		final ImageView headerIv = view.findViewById(R.id.season_gragment_title);
		// Every screen other than SWEEPS_CENTER gets the second header image.
		headerIv.setImageResource(getSeasonScreenType() == SeasonScreen.SWEEPS_CENTER
				? R.drawable.sweeps_rewards_header
				: R.drawable.s_2_w_rewards_header);
	}


	/**
	 * Resolves a drawable id by name in the app's own package; Resources.getIdentifier returns 0
	 * when no such drawable exists.
	 */
	public int getDrawable(Context context, String name) {
		return context.getResources().
				getIdentifier(name, "drawable", context.getPackageName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Screen data is re-requested every time the dialog resumes, not only on first creation.
		viewModel.refreshUi();
	}

	@Override
	public void onDestroyView() {
		// Detaching the adapter and layout manager before super releases the list's holders along
		// with the view. Glide's memory cache is cleared as well.
		recyclerView.setAdapter(null);
		recyclerView.setLayoutManager(null);
		recyclerView = null;
		Glide.get(getContext()).clearMemory();
		super.onDestroyView();
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		final FragmentActivity activity = getActivity();
		// The dismissal is forwarded to the host activity only if it implements OnDismissListener;
		// otherwise nothing more happens.
		if (activity instanceof DialogInterface.OnDismissListener) {
			((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
		}
	}
}
