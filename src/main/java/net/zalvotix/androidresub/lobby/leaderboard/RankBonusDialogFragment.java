/*
 * Full-screen dialog showing rank bonus rewards as multi-line text with each amount in bold, over
 * a background chosen by season screen. newInstance stores a parcelable RankBonusModel and the
 * SeasonScreen name in the fragment arguments. onViewCreated reads both back, sets the background
 * and calls init, which writes one line for each reward whose amount is above zero. RankBonusModel
 * carries the six amounts and writes them to a Parcel in a fixed order that its Parcel constructor
 * reads back in the same order.
 */
package net.zalvotix.androidresub.lobby.leaderboard;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.season.SeasonScreen;
import net.zalvotix.androidresub.util.NumberUtils;

/**
 * Full-screen dialog listing the rank bonus rewards; the claim button dismisses it.
 */
public class RankBonusDialogFragment extends DialogFragment {

  public static final String TAG = "RankBonusDialogFragment";

  /**
   * Argument keys written by newInstance and read by onViewCreated; changing one without the other
   * breaks the lookup.
   */
  private static final String RANK_BONUS_PARAM = "RANK_BONUS";
  private static final String SCREEN_TYPE = "screen_type";

  private TextView mContentTv;

  private View mClaimB;

  /**
   * screenType must be non-null because its name() is stored; onViewCreated turns that name back
   * into the enum with valueOf. A null rankBonusModel is accepted here but fails later at
   * requireNonNull.
   */
  public static RankBonusDialogFragment newInstance(RankBonusModel rankBonusModel, SeasonScreen screenType) {
    final RankBonusDialogFragment rankBonusDialogFragment = new RankBonusDialogFragment();
    final Bundle args = new Bundle();
    args.putParcelable(RANK_BONUS_PARAM, rankBonusModel);
    args.putString(SCREEN_TYPE, screenType.name());
    rankBonusDialogFragment.setArguments(args);
    return rankBonusDialogFragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set in onCreate so the no-title, full-screen style is in place before the dialog itself is
    // created.
    setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
  }

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_fragment_rank_bonus, container, false);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    mClaimB = view.findViewById(R.id.rankBonusClaimB);
    mClaimB.setOnClickListener(claim -> dismiss());
    mContentTv = view.findViewById(R.id.rankBonusContentTv);
    // Without the arguments that newInstance sets, the fragment has nothing to show, so it fails
    // fast with an IllegalStateException.
    if (getArguments() == null) {
      throw new IllegalStateException("Did you created arguments with a RankBonusModel?");
    }
    final ImageView imageView = view.findViewById(R.id.bg);
    if (getArguments() != null) {
      // valueOf throws IllegalArgumentException for a name that is not a SeasonScreen constant,
      // and NullPointerException when no name was stored.
      final SeasonScreen seasonScreen = SeasonScreen.valueOf(getArguments().getString(SCREEN_TYPE));
      // LOBBY and ANY share the leaderboard background; a constant not listed here leaves the
      // ImageView as the layout set it.
      switch (seasonScreen) {
        case LOBBY:
        case ANY:
          imageView.setImageResource(R.drawable.bg_leaderboard);
          break;
        case SWEEPS_CENTER:
          imageView.setImageResource(R.drawable.bg_rank_reward);
          break;
      }
    }
    // requireNonNull throws NullPointerException when the model was null or missing, before init
    // reads any amount.
    final RankBonusModel rankBonusModel = getArguments().getParcelable(RANK_BONUS_PARAM);
    Objects.requireNonNull(rankBonusModel);
    init(rankBonusModel);
    // View.getForeground exists only from API 23 (M), hence the version check; below it the
    // animation is not started. The cast throws if the layout gives the dots view a foreground
    // that is not Animatable.
    final ImageView dots = view.findViewById(R.id.dots);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Start animating the dots' foreground
      ((Animatable) dots.getForeground()).start();
    }
  }

  /**
   * Builds the reward text in a fixed order: golden scratches, green scratches, coins, entries,
   * free spins, sweeps. Each amount above zero becomes "+" followed by
   * NumberUtils.commaSeparatedNumber, is formatted into its string resource and appended as its
   * own line, while its start and end offsets are recorded. The bold range always covers the first
   * characters of each appended line, so it matches the amount only when the string resource
   * begins with its placeholder.
   */
  private void init(final RankBonusModel rankBonusModel) {
    final Typeface typeface = ResourcesCompat.getFont(requireContext(), R.font.ptsans_bold);

    // Each string is null when its amount is zero or negative; the later isEmpty checks use that
    // null to skip both the line and its spans.
    final String goldenScratchesAbbreviation =
        rankBonusModel.getGoldenScratchesAmount() > 0L ? ("+" + NumberUtils.commaSeparatedNumber(rankBonusModel.getGoldenScratchesAmount())) : null;
    final String greenScratchesAbbreviation =
        rankBonusModel.getGreenScratchesAmount() > 0L ? ("+" + NumberUtils.commaSeparatedNumber(rankBonusModel.getGreenScratchesAmount())) : null;
    final String coinsAbbreviation = rankBonusModel.getTokensAmount() > 0L ? ("+" + NumberUtils.commaSeparatedNumber(rankBonusModel.getTokensAmount())) : null;
    final String entriesAbbreviation = rankBonusModel.getEntriesAmount() > 0L ? ("+" + NumberUtils.commaSeparatedNumber(rankBonusModel.getEntriesAmount())) : null;
    final String freeSpinsAbbreviation =
        rankBonusModel.getFreeSpinsAmount() > 0L ? ("+" + NumberUtils.commaSeparatedNumber(rankBonusModel.getFreeSpinsAmount())) : null;
    // scratchSweep is nonzero only for models built with the six-argument constructor or read from
    // a Parcel that carried it.
    final String freeSweepAbbreviation =
            rankBonusModel.getScratchSweep() > 0L ? "+" + NumberUtils.commaSeparatedNumber(rankBonusModel.getScratchSweep()) : null;

    String content = "";

    int goldenScratchesAmountStart = 0;
    int goldenScratchesAmountEnd = 0;
    if (!TextUtils.isEmpty(goldenScratchesAbbreviation)) {
      // Golden scratches always come first, so their amount starts at offset 0.
      goldenScratchesAmountStart = 0;
      goldenScratchesAmountEnd = goldenScratchesAmountStart + goldenScratchesAbbreviation.length();
      content += getString(R.string.rank_bonus_golden_scratch_cards, goldenScratchesAbbreviation);
    }

    int greenScratchesAmountStart = 0;
    int greenScratchesAmountEnd = 0;
    if (!TextUtils.isEmpty(greenScratchesAbbreviation)) {
      // A newline is added only when text already exists, so whichever reward comes first starts
      // at offset 0 with no leading break.
      if (content.length() > 0) {
        content += "\n";
      }
      // The start is taken after the newline and before appending. With a 30-character golden line
      // and a 4-character green amount, content becomes 31 long, so the green amount spans 31 to
      // 35.
      greenScratchesAmountStart = content.length();
      greenScratchesAmountEnd = greenScratchesAmountStart + greenScratchesAbbreviation.length();
      content += getString(R.string.rank_bonus_green_scratch_cards, greenScratchesAbbreviation);
    }

    int coinsAmountStart = 0;
    int coinsAmountEnd = 0;
    if (!TextUtils.isEmpty(coinsAbbreviation)) {
      if (content.length() > 0) {
        content += "\n";
      }
      coinsAmountStart = content.length();
      coinsAmountEnd = coinsAmountStart + coinsAbbreviation.length();
      content += getString(R.string.rank_bonus_coins, coinsAbbreviation);
    }

    int entriesAmountStart = 0;
    int entriesAmountEnd = 0;
    if (!TextUtils.isEmpty(entriesAbbreviation)) {
      if (content.length() > 0) {
        content += "\n";
      }
      entriesAmountStart = content.length();
      entriesAmountEnd = entriesAmountStart + entriesAbbreviation.length();
      content += getString(R.string.rank_bonus_entries, entriesAbbreviation);
    }

    int freeSpinsAmountStart = 0;
    int freeSpinsAmountEnd = 0;
    if (!TextUtils.isEmpty(freeSpinsAbbreviation)) {
      if (content.length() > 0) {
        content += "\n";
      }
      freeSpinsAmountStart = content.length();
      freeSpinsAmountEnd = freeSpinsAmountStart + freeSpinsAbbreviation.length();
      content += getString(R.string.rank_bonus_free_spins, freeSpinsAbbreviation);
    }

    int freeSweepAmountStart = 0;
    int freeSweepAmountEnd = 0;
    if (!TextUtils.isEmpty(freeSweepAbbreviation)) {
      if (content.length() > 0) {
        content += "\n";
      }
      freeSweepAmountStart = content.length();
      freeSweepAmountEnd = freeSweepAmountStart + freeSweepAbbreviation.length();
      content += getString(R.string.rank_bonus_free_sweeps, freeSweepAbbreviation);
    }

    // Spans are added only once the full text exists, so every recorded range still points at the
    // same characters.
    final Spannable contentSpannable = new SpannableString(content);
    if (!TextUtils.isEmpty(goldenScratchesAbbreviation)) {
      // Each amount gets two StyleSpans: one with the bold font's style flag and one with
      // Typeface.BOLD. The typeface lends only its style flag here; its font face is not applied.
      contentSpannable.setSpan(new StyleSpan(typeface.getStyle()), goldenScratchesAmountStart, goldenScratchesAmountEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      contentSpannable
          .setSpan(new StyleSpan(android.graphics.Typeface.BOLD), goldenScratchesAmountStart, goldenScratchesAmountEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    if (!TextUtils.isEmpty(greenScratchesAbbreviation)) {
      contentSpannable.setSpan(new StyleSpan(typeface.getStyle()), greenScratchesAmountStart, greenScratchesAmountEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      contentSpannable
          .setSpan(new StyleSpan(android.graphics.Typeface.BOLD), greenScratchesAmountStart, greenScratchesAmountEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    if (!TextUtils.isEmpty(coinsAbbreviation)) {
      contentSpannable.setSpan(new StyleSpan(typeface.getStyle()), coinsAmountStart, coinsAmountEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      contentSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), coinsAmountStart, coinsAmountEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    if (!TextUtils.isEmpty(entriesAbbreviation)) {
      contentSpannable.setSpan(new StyleSpan(typeface.getStyle()), entriesAmountStart, entriesAmountEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      contentSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), entriesAmountStart, entriesAmountEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    if (!TextUtils.isEmpty(freeSpinsAbbreviation)) {
      contentSpannable.setSpan(new StyleSpan(typeface.getStyle()), freeSpinsAmountStart, freeSpinsAmountEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      contentSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), freeSpinsAmountStart, freeSpinsAmountEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    if (!TextUtils.isEmpty(freeSweepAbbreviation)) {
      contentSpannable.setSpan(new StyleSpan(typeface.getStyle()), freeSweepAmountStart, freeSweepAmountEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      contentSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), freeSweepAmountStart, freeSweepAmountEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    mContentTv.setText(contentSpannable);
    // The view becomes visible even when every amount is zero, in which case its text is empty.
    mContentTv.setVisibility(View.VISIBLE);
  }

  /**
   * Immutable holder of the six reward amounts, passed through the fragment arguments as a
   * Parcelable so it is restored along with those arguments.
   */
  public static final class RankBonusModel implements Parcelable {

    /**
     * Parcelable contract: the framework uses this to rebuild the model when it reads the
     * arguments Bundle.
     */
    public static final Creator<RankBonusModel> CREATOR = new Creator<RankBonusModel>() {
      @Override public RankBonusModel createFromParcel(Parcel in) {
        return new RankBonusModel(in);
      }

      @Override public RankBonusModel[] newArray(int size) {
        return new RankBonusModel[size];
      }
    };
    private final long goldenScratchesAmount;
    private final long greenScratchesAmount;
    private final long tokensAmount;
    private final long entriesAmount;
    private final long freeSpinsAmount;
    private final long scratchSweep;

    /**
     * Five-amount form; scratchSweep is fixed at 0, so models built this way never show the sweeps
     * line.
     */
    public RankBonusModel(final long goldenScratchesAmount, final long greenScratchesAmount, final long tokensAmount, final long entriesAmount, final long freeSpinsAmount) {
      this.goldenScratchesAmount = goldenScratchesAmount;
      this.greenScratchesAmount = greenScratchesAmount;
      this.tokensAmount = tokensAmount;
      this.entriesAmount = entriesAmount;
      this.freeSpinsAmount = freeSpinsAmount;
      this.scratchSweep = 0L;
    }

    public RankBonusModel(long goldenScratchesAmount, long greenScratchesAmount, long tokensAmount, long entriesAmount, long freeSpinsAmount, long scratchSweep) {
      this.goldenScratchesAmount = goldenScratchesAmount;
      this.greenScratchesAmount = greenScratchesAmount;
      this.tokensAmount = tokensAmount;
      this.entriesAmount = entriesAmount;
      this.freeSpinsAmount = freeSpinsAmount;
      this.scratchSweep = scratchSweep;
    }

    long getGoldenScratchesAmount() {
      return goldenScratchesAmount;
    }

    long getGreenScratchesAmount() {
      return greenScratchesAmount;
    }

    long getTokensAmount() {
      return tokensAmount;
    }

    long getEntriesAmount() {
      return entriesAmount;
    }

    long getFreeSpinsAmount() {
      return freeSpinsAmount;
    }

    long getScratchSweep() {
      return scratchSweep;
    }

    /**
     * Reads the six longs in the same order writeToParcel writes them; reordering or adding a
     * field means changing both methods together, or values land in the wrong fields.
     */
    RankBonusModel(Parcel in) {
      goldenScratchesAmount = in.readLong();
      greenScratchesAmount = in.readLong();
      tokensAmount = in.readLong();
      entriesAmount = in.readLong();
      freeSpinsAmount = in.readLong();
      scratchSweep = in.readLong();
    }

    @Override public int describeContents() {
      return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(goldenScratchesAmount);
      dest.writeLong(greenScratchesAmount);
      dest.writeLong(tokensAmount);
      dest.writeLong(entriesAmount);
      dest.writeLong(freeSpinsAmount);
      dest.writeLong(scratchSweep);
    }
  }
}
