/*
 * Shows a full-screen dialog that compares the reward for the user's current rank with the reward
 * for the next rank. newInstance packs a RankBonusV2Model and the screen's enum name into the
 * fragment arguments, and onViewCreated unpacks both. It then picks the background for that screen
 * and fills two rank titles and two reward columns through bindTitle and bindCol. bindCol builds
 * one line per positive reward count and bolds the amount at the start of each line. The nested
 * model crosses the Bundle as a Parcelable, so its parcel constructor and writeToParcel must keep
 * the same field order.
 */
package net.zalvotix.androidresub.season;

import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.season.model.ClaimRewardRo;
import net.zalvotix.androidresub.util.NumberUtils;

public class RankBonusV2DialogFragment extends DialogFragment {
	/**
	 * Argument keys written by newInstance and read back in onViewCreated; the two sides must use
	 * the same constants.
	 */
	private static final String SCREEN_TYPE = "screen_type";
	private static final String RANK_BONUS_PARAM = "RANK_BONUS";
	public static final String TAG = "RankBonusDialogFragment";
	private TextView mContentLeft;
	private View     mClaimB;
	private TextView rankLeft;
	private TextView rankRight;
	private TextView contentRight;


	/**
	 * The screen is stored by name because a Bundle has no enum slot, and onViewCreated rebuilds
	 * it with valueOf. A null screenType fails here, in name().
	 */
	public static RankBonusV2DialogFragment newInstance(RankBonusV2Model rankBonusModel,
														final SeasonScreen screenType) {
		RankBonusV2DialogFragment fragment = new RankBonusV2DialogFragment();
		Bundle args = new Bundle();
		args.putParcelable(RANK_BONUS_PARAM, rankBonusModel);
		args.putString(SCREEN_TYPE, screenType.name());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set in onCreate, before the dialog is built, for the no-title
		// full-screen theme to apply.
		setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_fragment_rank_bonus_v2, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		mClaimB = view.findViewById(R.id.rankBonusClaimB);
		// The claim button only closes the dialog; nothing else happens on tap here.
		mClaimB.setOnClickListener(v -> dismiss());
		mContentLeft = (TextView) view.findViewById(R.id.rankBonusContentTv_left);
		contentRight = (TextView) view.findViewById(R.id.rankBonusContentTv);
		rankLeft = (TextView) view.findViewById(R.id.rank_level_left);
		rankRight = (TextView) view.findViewById(R.id.rank_text_right);
		// A fragment created without newInstance has no arguments, so it fails at once instead of
		// failing later on a null model.
		if (getArguments() == null) {
			throw new IllegalStateException("Did you created arguments with a RankBonusModel?");
		}

		final ImageView bgImage = (ImageView) view.findViewById(R.id.bg);
		if (getArguments() != null) {
			// valueOf throws if the stored name is missing or matches no constant.
			final SeasonScreen screen = SeasonScreen.valueOf(getArguments().getString(SCREEN_TYPE));
			// LOBBY and ANY share one background; any other constant leaves the image as the
			// layout inflated it.
			switch (screen) {
				case LOBBY:
				case ANY:
					bgImage.setImageResource(R.drawable.bg_leaderboard_2);
					break;
				case SWEEPS_CENTER:
					bgImage.setImageResource(R.drawable.bg_rank_reward_2);
					break;
			}
		}

		final RankBonusV2Model model = (RankBonusV2Model) getArguments().getParcelable(RANK_BONUS_PARAM);
		bindTitle(model.currentRank, rankLeft);
		bindTitle(model.nextRank, rankRight);
		// The current-rank column always passes false for both flags, so only the next-rank column
		// can show the open-multi and open-premium lines.
		bindCol(model.currentReward, false, false, mContentLeft);
		bindCol(model.nextReward, model.nextOpenMulti, model.nextOpenPremium, contentRight);

		ImageView star = (ImageView) view.findViewById(R.id.dots);
		// View.getForeground exists only from API 23, so on older devices the dots stay still. The
		// cast assumes the layout gives that view an animatable foreground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			((Animatable) star.getForeground()).start();
		}
	}

	private void bindTitle(long currentRank, TextView rankLeft) {
		// Formatting with the default locale means the digits follow the device locale, for
		// example "RANK 5".
		rankLeft.setText(String.format(Locale.getDefault(), "RANK %d", currentRank));
	}

	/**
	 * Builds one newline-separated text from the reward counts, in a fixed order: gold, green,
	 * coins, entries, spins, sweeps, then the two flag lines. It records a start/end character
	 * range for each line's highlighted part and applies the bold spans only once the whole string
	 * is finished.
	 */
	private void bindCol(final ClaimRewardRo rankBonusModel,
						 final boolean nextOpenMulti,
						 final boolean nextOpenPremium,
						 TextView textView) {
		final Typeface font = ResourcesCompat.getFont(requireContext(), R.font.ptsans_bold);
		String scratchGold = null;
		String greenScratch = null;
		String coins = null;
		String entries = null;
		String freeSpins = null;
		String freeSweeps = null;

		// Only counts above zero get a "+amount" string. A zero or negative count leaves it null,
		// and TextUtils.isEmpty later skips both its line and its span.
		if (rankBonusModel.getScratchGold() > 0) {
			scratchGold = "+" + NumberUtils.commaSeparatedNumber(rankBonusModel.getScratchGold());
		}

		if (rankBonusModel.getScratchGreen() > 0) {
			greenScratch = "+" + NumberUtils.commaSeparatedNumber(rankBonusModel.getScratchGreen());
		}

		if (rankBonusModel.getCoins() > 0) {
			coins = "+" + NumberUtils.commaSeparatedNumber(rankBonusModel.getCoins());
		}

		if (rankBonusModel.getEntries() > 0) {
			entries = "+" + NumberUtils.commaSeparatedNumber(rankBonusModel.getEntries());
		}

		if (rankBonusModel.getFreeSpins() > 0) {
			freeSpins = "+" + NumberUtils.commaSeparatedNumber(rankBonusModel.getFreeSpins());
		}

		if (rankBonusModel.getScratchSweep() > 0) {
			freeSweeps = "+" + NumberUtils.commaSeparatedNumber(rankBonusModel.getScratchSweep());
		}

		// Each start/end pair is a character range in the final text, and is used only when its
		// line was added.
		int startScratchGold = 0;
		int endScratchGold = 0;
		int startGreenScratch = 0;
		int endGreenScratch = 0;
		int startCoins = 0;
		int endCoins = 0;
		int startEntries = 0;
		int endEntries = 0;
		int startSpins = 0;
		int endSpins = 0;
		int startSweeps = 0;
		int endSweeps = 0;
		int startOpenMulti = 0;
		int endOpenMulti = 0;
		int startOpenPremium = 0;
		int endOpenPremium = 0;
		String text = "";

		if (!TextUtils.isEmpty(scratchGold)) {
			// Gold is always the first line when present, so its range starts at 0.
			startScratchGold = 0;
			endScratchGold = scratchGold.length();
			text += getString(R.string.rank_bonus_golden_scratch_cards, scratchGold);
		}

		if (!TextUtils.isEmpty(greenScratch)) {
			// A separator is added only when text is already non-empty, so the result never starts
			// or ends with a newline.
			if (text.length() > 0) {
				text += "\n";
			}
			// The range starts after any newline just added. For example, a 20-character gold line
			// gives green start 21, and a value string "+5" gives end 23. The range covers the
			// amount only if the string resource places its argument first.
			startGreenScratch = text.length();
			endGreenScratch = startGreenScratch + greenScratch.length();
			text += getString(R.string.rank_bonus_green_scratch_cards, greenScratch);
		}

		if (!TextUtils.isEmpty(coins)) {
			if (text.length() > 0) {
				text += "\n";
			}
			startCoins = text.length();
			endCoins = startCoins + coins.length();
			text += getString(R.string.rank_bonus_coins, coins);
		}

		if (!TextUtils.isEmpty(entries)) {
			if (text.length() > 0) {
				text += "\n";
			}
			startEntries = text.length();
			endEntries = startEntries + entries.length();
			text += getString(R.string.rank_bonus_entries, entries);
		}
		if (!TextUtils.isEmpty(freeSpins)) {
			if (text.length() > 0) {
				text += "\n";
			}
			startSpins = text.length();
			endSpins = startSpins + freeSpins.length();
			text += getString(R.string.rank_bonus_free_spins, freeSpins);
		}

		if (!TextUtils.isEmpty(freeSweeps)) {
			if (text.length() > 0) {
				text += "\n";
			}
			startSweeps = text.length();
			endSweeps = startSweeps + freeSweeps.length();
			text += getString(R.string.rank_bonus_free_sweeps, freeSweeps);
		}

		if (nextOpenMulti) {
			if (text.length() > 0) {
				text += "\n";
			}
			startOpenMulti = text.length();
			// For the flag lines the whole resource string is highlighted, not just a number.
			endOpenMulti = startOpenMulti + getString(R.string.rank_bonus_next_open_multi).length();
			text += getString(R.string.rank_bonus_next_open_multi);
		}

		if (nextOpenPremium) {
			if (text.length() > 0) {
				text += "\n";
			}
			startOpenPremium = text.length();
			endOpenPremium = startOpenPremium + getString(R.string.rank_bonus_next_open_premium).length();
			text += getString(R.string.rank_bonus_next_open_premium);
		}

		// Spans are attached after the text is complete because each range depends on the final
		// character positions.
		SpannableString spannableString = new SpannableString(text);
		if (!TextUtils.isEmpty(scratchGold)) {
			// Two StyleSpans are applied: one with the bundled bold font's style flags and one
			// with plain BOLD. Both affect only style, not the font family.
			spannableString.setSpan(new StyleSpan(font.getStyle()), startScratchGold, endScratchGold, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), startScratchGold, endScratchGold, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		if (!TextUtils.isEmpty(greenScratch)) {
			spannableString.setSpan(new StyleSpan(font.getStyle()), startGreenScratch, endGreenScratch, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), startGreenScratch, endGreenScratch, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		if (!TextUtils.isEmpty(coins)) {
			spannableString.setSpan(new StyleSpan(font.getStyle()), startCoins, endCoins, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), startCoins, endCoins, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		if (!TextUtils.isEmpty(entries)) {
			spannableString.setSpan(new StyleSpan(font.getStyle()), startEntries, endEntries, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), startEntries, endEntries, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		if (!TextUtils.isEmpty(freeSpins)) {
			spannableString.setSpan(new StyleSpan(font.getStyle()), startSpins, endSpins, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), startSpins, endSpins, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		if (!TextUtils.isEmpty(freeSweeps)) {
			spannableString.setSpan(new StyleSpan(font.getStyle()), startSweeps, endSweeps, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), startSweeps, endSweeps, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		if (nextOpenMulti) {
			spannableString.setSpan(new StyleSpan(font.getStyle()), startOpenMulti, endOpenMulti, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), startOpenMulti, endOpenMulti, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		if (nextOpenPremium) {
			spannableString.setSpan(new StyleSpan(font.getStyle()), startOpenPremium, endOpenPremium, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), startOpenPremium, endOpenPremium, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		textView.setText(spannableString);
		// The view is made visible even when every count is zero and no flag is set, in which case
		// it shows an empty string.
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * Holds the data for both columns. writeToParcel and the Parcel constructor must read and
	 * write fields in exactly the same order, or the values will be restored into the wrong
	 * fields.
	 */
	public static final class RankBonusV2Model implements Parcelable {

		private long currentRank;
		private ClaimRewardRo currentReward;
		private long nextRank;
		private ClaimRewardRo nextReward;
		private boolean nextOpenMulti;
		private boolean nextOpenPremium;

		RankBonusV2Model(long currentRank,
						 ClaimRewardRo currentReward,
						 long nextRank,
						 ClaimRewardRo nextReward,
						 boolean nextOpenMulti,
						 boolean nextOpenPremium) {
			this.currentRank = currentRank;
			this.currentReward = currentReward;
			this.nextRank = nextRank;
			this.nextReward = nextReward;
			this.nextOpenMulti = nextOpenMulti;
			this.nextOpenPremium = nextOpenPremium;
		}

		/**
		 * Reads fields in the order writeToParcel writes them: rank, reward, rank, reward, then
		 * the two flags.
		 */
		protected RankBonusV2Model(Parcel in) {
			currentRank = in.readLong();
			currentReward = in.readParcelable(ClaimRewardRo.class.getClassLoader());
			nextRank = in.readLong();
			nextReward = in.readParcelable(ClaimRewardRo.class.getClassLoader());
			// Booleans travel as one byte each: 1 for true, 0 for false. Any non-zero byte reads
			// back as true.
			nextOpenMulti = in.readByte() != 0;
			nextOpenPremium = in.readByte() != 0;
		}

		public static final Creator<RankBonusV2Model> CREATOR = new Creator<RankBonusV2Model>() {
			@Override
			public RankBonusV2Model createFromParcel(Parcel in) {
				return new RankBonusV2Model(in);
			}

			@Override
			public RankBonusV2Model[] newArray(int size) {
				return new RankBonusV2Model[size];
			}
		};

		@Override
		public int describeContents() {
			// Returns 0 because no file descriptors are written into the parcel.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(currentRank);
			dest.writeParcelable(currentReward, flags);
			dest.writeLong(nextRank);
			dest.writeParcelable(nextReward, flags);
			dest.writeByte((byte) (nextOpenMulti ? 1 : 0));
			dest.writeByte((byte) (nextOpenPremium ? 1 : 0));
		}
	}
}
