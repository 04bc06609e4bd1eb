/*
 * Implements the leaderboard screen: it shows the current user's header (name, level, avatar,
 * rank, score) above a ranked list of players, and lets the user cycle the sort mode, the daily or
 * weekly range and the friends or global scope. The three selectors live in sortBy, dateRange and
 * scope, and every change goes through updateButtons. updateButtons resets the header, fetches the
 * matching leaderboard on a background task and refreshes the list adapter, which reads
 * mLeaderboardEntriesArray directly. Separate request tasks fetch prize tables (used by the
 * rank-bonus info popup), the user's claimable prize and the claim itself. The views must be bound
 * in onCreate before afterCreate runs, because afterCreate calls updateButtons, which touches the
 * header views, the adapter and the prize icon.
 */
package net.zalvotix.androidresub.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.helpshift.support.Support;
import com.safedk.android.utils.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.RoundedCornersTransformation;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.imageLoader.ImageLoader;
import net.zalvotix.androidresub.launch.LaunchActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;
import net.zalvotix.androidresub.lobby.leaderboard.ClaimLeaderBoardPrizeTask;
import net.zalvotix.androidresub.lobby.leaderboard.GetLeaderBoardInfoTask;
import net.zalvotix.androidresub.lobby.leaderboard.GetLeaderBoardUserInfoTask;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardClaimResponseModel;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardInfoDailyWon;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardInfoDataModel;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardInfoPrizeModel;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardUserInfoResponseModel;
import net.zalvotix.androidresub.lobby.leaderboard.RankBonusDialogFragment;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.apis.Social;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.referral.FirebaseDynamicLinksController;
import net.zalvotix.androidresub.season.SeasonScreen;
import net.zalvotix.androidresub.util.NumberUtils;

/**
 * Activity state is split between instance fields and the static sortBy, so the chosen sort mode
 * outlives this instance while scope and date range reset to "global" and "daily" whenever a new
 * instance is created.
 */
public class LeaderboardActivity extends SlotsActivity {

    /**
     * Sort-mode values stored in sortBy; changeSort cycles through them in this order, and each
     * switch on sortBy throws for any other value.
     */
    public static final int SORT_BY_SPINS = 0;
    public static final int SORT_BY_AMOUNT_WON = 1;
    public static final int SORT_BY_INSTANT_WIN = 2;
    private static final String TAG = "LeaderboardActivity";
    /**
     * Ratios for sizing and placing the rank-bonus popup in processInfo, all applied to the
     * display height; see the worked numbers there.
     */
    private static final double POP_UP_SIDES_RATIO = 1.79;
    private static final double BOARD_RATIO = 1.419;
    private static final double POP_UP_HEIGHT_MULTIPLIER = 0.278;
    private static final double POP_UP_HORIZONTAL_BIAS = 0.982;
    /**
     * Fragment tag used to find an already shown rank-bonus dialog so a second claim result does
     * not stack another one on top.
     */
    private static final String RANK_BONUS_TAG = "RANK_BONUS";

    /**
     * Static, so it is shared by every instance of this activity and keeps its value across
     * recreations within the same process; valid values are 0, 1 and 2 only.
     */
    static int sortBy = 0;
    TextView sortButton;

    TextView scopeButton;

    TextView dateButton;

    ListView leaderboardList;
    private TextView totalSpinsHeaderTv;
    /**
     * Request tasks created once per activity and reconfigured with scope, date range and sort tag
     * before each execute.
     */
    private GetLeaderBoardInfoTask mGetLeaderBoardInfoTask;
    private GetLeaderBoardUserInfoTask mGetLeaderBoardUserInfoTask;
    /**
     * Prize tables for the current period, filled asynchronously by the info task in afterCreate;
     * stays null until that request succeeds, and processInfo then shows the no-bonus layout.
     */
    private LeaderBoardInfoDataModel mLeaderBoardInfoDataModel;
    private TextView mRankTv;
    private TextView mRankLevelTv;
    private ImageView mUserInfoIv;
    private ImageView mPrizeIv;
    private ClaimLeaderBoardPrizeTask mClaimLeaderBoardPrizeTask;
    private TextView mNoSpinsTv;
    private TextView mHeaderScoreTv;
    private TextView mNoRankTv;
    private TextView mHeaderLevelTv;


    /**
     * Reports a screen view to the app analytics tracker, using TAG as the screen name.
     */
    @Override
    public void logPageView() {
        Tracker tracker = ((ZalvoTixApplication) getApplication())
                .getTracker(ZalvoTixApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(TAG);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Launches an intent to allow the user to select a source from which to send their referral
     * request.
     */
    public void addFriends(final View v) {

        // The share text is read before the user check so the deep-link callback can capture it;
        // guest users get no share sheet, because the filter drops them and the else branch is
        // empty.
        final String sharingText = InitializeUtil.getSharingText();
        Optional.of(Initialize.get())
                .map(Root::getUser)
                .map(User::isGuest)
                .filter(isGuest -> !isGuest)
                .ifPresentOrElse(isGuest ->
                                new FirebaseDynamicLinksController(DataModule.provideRepo().userId()).createFirebaseDeepLink(sharingText, (Intent intent) -> {
                                    // Wraps the deep-link share intent in a system chooser so the
                                    // user picks the app to send the referral through.
                                    final Intent chooserIntent = Intent.createChooser(intent, "Share via");
                                    LeaderboardActivity.startActivitySafely(LeaderboardActivity.this, chooserIntent);
                                })
                        ,
                        () -> {
                        });

    }

    /**
     * Back goes to the friends screen through switchActivity instead of the default finish
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        switchActivity(FriendsActivity.class);
    }


    /**
     * Clickable part of the popup's "more info" text; tapping it opens the support FAQ screen.
     */
    private final ClickableSpan infoClickSpan = new ClickableSpan() {
        @Override
        public void onClick(final View view) {
            Support.showFAQs(LeaderboardActivity.this);
        }

        @Override
        public void updateDrawState(final TextPaint textPaint) {
            // Keeps the default link colour but drops the span's own underline; the visible
            // underline comes from the separate UnderlineSpan added in processInfo.
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
        }
    };

    /**
     * Builds and shows the rank-bonus popup next to view v. rankBonusRequested is a zero-based
     * list index, or -1 from the header icon; for 0 to 50 it looks up the prize table for the
     * current sort mode and takes the first prize of the entry whose position is index + 1. With a
     * prize the popup lists the reward lines; otherwise, including when the prize tables have not
     * arrived, it shows generic text with a tappable FAQ link.
     */
    private void processInfo(final int rankBonusRequested, final View v) {

        @Nullable
        final LeaderBoardInfoPrizeModel leaderBoardInfoPrizeModel;
        // Out-of-range indexes, such as the -1 from the header icon, and missing prize data both
        // fall through to the no-bonus case.
        if (rankBonusRequested >= 0 && rankBonusRequested <= 50 && mLeaderBoardInfoDataModel != null) {
            LeaderBoardInfoDailyWon[] prizeList;
            switch (sortBy) {
                case SORT_BY_SPINS: {
                    prizeList = mLeaderBoardInfoDataModel.getDailySpins();
                    break;
                }
                case SORT_BY_AMOUNT_WON: {
                    prizeList = mLeaderBoardInfoDataModel.getDailyWon();
                    break;
                }
                case SORT_BY_INSTANT_WIN: {
                    prizeList = mLeaderBoardInfoDataModel.getDailySpinsIw();
                    break;
                }
                default: {
                    throw new RuntimeException();
                }
            }
            // Example: row index 0 matches the table entry with position 1. A null table gives an
            // empty stream, and no match gives null through orElseGet.
            leaderBoardInfoPrizeModel = Stream.ofNullable(prizeList)
                    .filter(leaderBoardInfoDailyWonPrizeEntry -> leaderBoardInfoDailyWonPrizeEntry.getPosition() == rankBonusRequested + 1)
                    .findFirst()
                    .map(leaderBoardInfoDailyWonPrizeEntry -> leaderBoardInfoDailyWonPrizeEntry.getPrizes()[0])
                    .orElseGet(() -> null);
        } else {
            leaderBoardInfoPrizeModel = null;
        }

        final boolean hasBonus = leaderBoardInfoPrizeModel != null;

        // With a bonus the title is prefixed by the one-based rank, e.g. index 2 gives "3 " before
        // the rank_bonus text.
        final String bonusTextPrefix = hasBonus ? ((rankBonusRequested + 1) + " ") : "";
        final String bonusText = bonusTextPrefix + getString(R.string.rank_bonus);
        final SpannableString s = new SpannableString(bonusText);

        final String rankWord = getString(R.string.rank);

        // Assumes the rank word occurs inside the bonus text; the bold and font-style spans cover
        // everything from the start through the end of that word.
        final int bonusWordEnd = bonusText.indexOf(rankWord) + rankWord.length();

        final Typeface ptSans = ResourcesCompat.getFont(this, R.font.ptsans);
        // StyleSpan takes only the style flags of the loaded PT Sans font, not the typeface
        // itself.
        final StyleSpan bonusWordStyle = new StyleSpan(ptSans.getStyle());

        s.setSpan(bonusWordStyle, 0, bonusWordEnd, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

        final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        s.setSpan(boldSpan, 0, bonusWordEnd, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

        final LayoutInflater inflater = getLayoutInflater();
        final View popupView = inflater.inflate(R.layout.info_pop_up,
                null
        );

        final TextView boldLabel = (TextView) popupView.findViewById(R.id.rankBonusTv);
        boldLabel.setText(s);

        final TextView infoTextTv = (TextView) popupView.findViewById(R.id.infoPopUpInfoTv);
        // The info line with the FAQ link is shown only when there is no bonus to list.
        infoTextTv.setVisibility(hasBonus ? View.GONE : View.VISIBLE);

        final TextView infoPopUpContent = (TextView) popupView.findViewById(R.id.infoPopUpContent);

        if (!hasBonus) {
            final String for_more_info_click = getString(R.string.for_more_info_click);
            final String new_leaderboard_bonus = getString(R.string.new_leaderboard_bonus);

            final SpannableString infoString = new SpannableString(getString(R.string.for_more_info_click));
            // Requires the new_leaderboard_bonus text to appear inside for_more_info_click; its
            // range becomes the clickable, underlined link.
            final int indexStartClickInfo = for_more_info_click.indexOf(new_leaderboard_bonus);
            final int indexEndClickInfo = indexStartClickInfo + new_leaderboard_bonus.length();

            infoString.setSpan(infoClickSpan, indexStartClickInfo, indexEndClickInfo, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            infoString.setSpan(new UnderlineSpan(), indexStartClickInfo, indexEndClickInfo, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

            infoTextTv.setText(infoString);
            // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
            // highlight hides the pressed-state background.
            infoTextTv.setMovementMethod(LinkMovementMethod.getInstance());
            infoTextTv.setHighlightColor(Color.TRANSPARENT);

            final SpannableString news = new SpannableString(
                    getString(R.string.reach_top_ranks)
            );

            // Fixed character range 6 to 15, so the reach_top_ranks string must be at least 15
            // characters long or setSpan throws.
            news.setSpan(bonusWordStyle, 6, 15, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

            infoPopUpContent.setText(news);
        } else {
            // Each reward with a positive count becomes a "+N" string; zero or negative counts
            // give null and are left out of the list.
            @Nullable
            final String goldScratchCardsText = leaderBoardInfoPrizeModel.getScratchGold() > 0 ? ("+" + NumberUtils.commaSeparatedNumber(leaderBoardInfoPrizeModel.getScratchGold())) : null;
            @Nullable
            final String scratchGreenText = leaderBoardInfoPrizeModel.getScratchGreen() > 0 ? ("+" + NumberUtils.commaSeparatedNumber(leaderBoardInfoPrizeModel.getScratchGreen())) : null;
            @Nullable
            final String coinsText = leaderBoardInfoPrizeModel.getTokens() > 0 ? ("+" + NumberUtils.commaSeparatedNumber(leaderBoardInfoPrizeModel.getTokens())) : null;
            @Nullable
            final String entriesText = leaderBoardInfoPrizeModel.getEntries() > 0 ? ("+" + NumberUtils.commaSeparatedNumber(leaderBoardInfoPrizeModel.getEntries())) : null;
            @Nullable
            final String freeSpinsText = leaderBoardInfoPrizeModel.getFreeSpins() > 0 ? ("+" + NumberUtils.commaSeparatedNumber(leaderBoardInfoPrizeModel.getFreeSpins())) : null;

            String rewardText = "";

            // Gold always starts at index 0 because it is appended first; later items record their
            // start after any newline separator so their "+N" prefix can be styled.
            int indexStartGoldScratchCarts = 0;
            if (!TextUtils.isEmpty(goldScratchCardsText)) {
                rewardText += goldScratchCardsText + " Golden Scratch Cards";
            }

            int indexStartGreenScratchCarts = 0;
            if (!TextUtils.isEmpty(scratchGreenText)) {
                if (rewardText.length() > 0) {
                    rewardText += "\n";
                }
                // Example: gold 0, green 2, coins 5000 gives "+2 Green Scratch Cards\n+5,000
                // Coins" if the number formats as 5,000; green starts at 0 and coins at 23, just
                // after the 22-character green line and its newline.
                indexStartGreenScratchCarts = rewardText.length();
                rewardText += scratchGreenText + " Green Scratch Cards";
            }

            int indexStartCoins = 0;
            if (!TextUtils.isEmpty(coinsText)) {
                if (rewardText.length() > 0) {
                    rewardText += "\n";
                }
                indexStartCoins = rewardText.length();
                rewardText += coinsText + " Coins";
            }

            int indexStartEntries = 0;
            if (!TextUtils.isEmpty(entriesText)) {
                if (rewardText.length() > 0) {
                    rewardText += "\n";
                }
                indexStartEntries = rewardText.length();
                rewardText += entriesText + " Entries";
            }

            int indexStartFreeSpins = 0;
            if (!TextUtils.isEmpty(freeSpinsText)) {
                if (rewardText.length() > 0) {
                    rewardText += "\n";
                }
                indexStartFreeSpins = rewardText.length();
                rewardText += freeSpinsText + " Free Spins";
            }

            // Only the "+N" part of each line gets the style span; the item names stay plain.
            final SpannableString spannableString = new SpannableString(rewardText);

            if (!TextUtils.isEmpty(goldScratchCardsText)) {
                spannableString.setSpan(new StyleSpan(ptSans.getStyle()), indexStartGoldScratchCarts, indexStartGoldScratchCarts + goldScratchCardsText.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

            }

            if (!TextUtils.isEmpty(scratchGreenText)) {
                spannableString.setSpan(new StyleSpan(ptSans.getStyle()), indexStartGreenScratchCarts, indexStartGreenScratchCarts + scratchGreenText.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

            }
            if (!TextUtils.isEmpty(coinsText)) {
                spannableString.setSpan(new StyleSpan(ptSans.getStyle()), indexStartCoins, indexStartCoins + coinsText.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

            }
            if (!TextUtils.isEmpty(entriesText)) {
                spannableString.setSpan(new StyleSpan(ptSans.getStyle()), indexStartEntries, indexStartEntries + entriesText.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

            }
            if (!TextUtils.isEmpty(freeSpinsText)) {
                spannableString.setSpan(new StyleSpan(ptSans.getStyle()), indexStartFreeSpins, indexStartFreeSpins + freeSpinsText.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

            }
            infoPopUpContent.setText(spannableString);
            infoTextTv.setVisibility(View.GONE);
        }

        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;

        // Worked example on a 1920x1080 display: board width 1532, popup height 300, popup width
        // 537, and the x offset computed below is 1504.4 + 291 - 537, about 1258.
        final int popupWindowWidth = (int) (height * BOARD_RATIO);
        final int popupWindowHeight = (int) (height * POP_UP_HEIGHT_MULTIPLIER);
        final int popupSideWidth = (int) (popupWindowHeight * POP_UP_SIDES_RATIO);

        final PopupWindow popUp = new PopupWindow(
                popupView,
                popupSideWidth,
                popupWindowHeight
        );

        // Only the top edge of the anchor is used when placing the popup; the window is shown at
        // the tapped view's screen y.
        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        final Rect anchorRect = new Rect();
        anchorRect.left = location[0];
        anchorRect.top = location[1];
        anchorRect.right = anchorRect.left + mUserInfoIv.getWidth();
        anchorRect.bottom = anchorRect.top + mUserInfoIv.getHeight();

        // A background drawable is set so touches outside can dismiss the window; the fully
        // transparent colour keeps the layout's own look.
        popUp.setOutsideTouchable(true);
        popUp.setBackgroundDrawable(new ColorDrawable(0x00ffffff));

        // Tapping anywhere inside the popup also dismisses it.
        popupView.setOnClickListener(view -> popUp.dismiss());

        popUp.showAtLocation(mUserInfoIv, Gravity.NO_GRAVITY,
                (int) (popupWindowWidth * POP_UP_HORIZONTAL_BIAS + (width - popupWindowWidth) * 0.75 - popupSideWidth),
                anchorRect.top
        );
    }

    /**
     * Second half of setup, run only when initialize data exists: binds the user header, loads the
     * background and avatar, builds the user-info task, which updateButtons needs, and starts
     * fetching the prize tables used by processInfo.
     */
    public void afterCreate() {
        mRankLevelTv = (TextView) findViewById(R.id.leader_board_user_rank_level_tv);
        mRankTv = (TextView) findViewById(R.id.leader_board_user_rank_tv);
        mGetLeaderBoardUserInfoTask = new GetLeaderBoardUserInfoTask(InstrumentedUtil.getApi(this));
        mUserInfoIv = (ImageView) findViewById(R.id.leader_board_user_info_iv);
        // The header icon passes -1, which processInfo treats as "no rank", so it always shows the
        // generic info popup.
        mUserInfoIv.setOnClickListener(view -> processInfo(-1, mUserInfoIv));
        final TextView userNameTv = (TextView) findViewById(R.id.leader_board_user_name_tv);

        userNameTv.setText(InitializeUtil.getUserName());
        renderCurrentUserLevel();
        renderCurrentUserAvatar();

        sortButton = (TextView) findViewById(R.id.sortByButtonText);
        scopeButton = (TextView) findViewById(R.id.changeScopeButtonText);
        dateButton = (TextView) findViewById(R.id.changeDateButtonText);

        // Runs the first leaderboard fetch and sets the button labels; it relies on
        // mGetLeaderBoardUserInfoTask created above and on the views bound in onCreate.
        updateButtons();

        final ImageView background = (ImageView) findViewById(R.id.leaderboard_background);
        final String barUrl = Initialize.get().getData().getBackgroundImages().getBar_background();
        ImageLoader
                .create(getApplicationContext())
                .getItemByUrl(getImageUrl(barUrl))
                .getImage(background);

        mGetLeaderBoardInfoTask = new GetLeaderBoardInfoTask(InstrumentedUtil.getApi(this));
        // Stores the prize data only on a non-null SUCCESS response with data; otherwise it stays
        // null and the error is ignored.
        mGetLeaderBoardInfoTask.execute((leaderBoardInfoResponseModel, throwable) -> {
            if (leaderBoardInfoResponseModel != null && "SUCCESS".equalsIgnoreCase(leaderBoardInfoResponseModel.getStatus().getStatusCode()) &&
                    leaderBoardInfoResponseModel.getData() != null) {
                mLeaderBoardInfoDataModel = leaderBoardInfoResponseModel.getData();
            }
        });
    }



    /**
     * Loads the current user's avatar with rounded white-cornered framing; skipping the memory
     * cache makes each render reload from the disk cache or the network.
     */
    private void renderCurrentUserAvatar() {
        final ImageView accountPic = (ImageView) findViewById(R.id.leader_board_user_icon_tv);
        final String avatarPhotoUrl = InitializeUtil.getAvatarImageUrl();

        final RoundedCornersTransformation cornersTransformation = new RoundedCornersTransformation(this, "#FFFFFF");

        Glide.with(this)
                .load(avatarPhotoUrl)
                .bitmapTransform(cornersTransformation)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .skipMemoryCache(true)
                .into(accountPic);
    }

    /**
     * Shows the level label only when the initialize data has a user; mHeaderLevelTv must already
     * be bound, which onCreate does before afterCreate.
     */
    private void renderCurrentUserLevel() {
        Optional.ofNullable(Initialize.get())
                .map(Root::getUser)
                .map(User::getLevel)
                .map(integer -> String.format(getString(R.string.leaderboard_level_format), integer))
                .ifPresent(level -> {
                    mHeaderLevelTv.setText(level);
                    mHeaderLevelTv.setVisibility(View.VISIBLE);
                });
    }

    /**
     * Re-queries the user's claimable prize on each return to the screen with the current scope,
     * range and sort tag; onPause disposes the same task.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mGetLeaderBoardUserInfoTask.withScope(scope).withDateRange(dateRange).withSortBy(sortByTag).execute(this::processLeaderBoardUserInfoResult);
    }

    @Override
    protected void onPause() {
        mGetLeaderBoardUserInfoTask.dispose();
        super.onPause();
    }

    private void processClaimLeaderBoardResult(@Nullable final LeaderBoardClaimResponseModel leaderBoardClaimResponseModel, final Throwable throwable) {
        // The prize icon is hidden whatever the outcome, so it only comes back after a later
        // user-info query succeeds.
        mPrizeIv.setVisibility(View.GONE);
        if (leaderBoardClaimResponseModel != null && "SUCCESS".equalsIgnoreCase(leaderBoardClaimResponseModel.getStatus().getStatusCode()) &&
                leaderBoardClaimResponseModel.getData() != null &&
                leaderBoardClaimResponseModel.getData().getLobbyPopUp() != null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            // Shows the bonus dialog only if none with this tag is already attached, so repeated
            // results do not open duplicates.
            final RankBonusDialogFragment fragment = (RankBonusDialogFragment) fragmentManager.findFragmentByTag(RANK_BONUS_TAG);
            if (fragment == null) {
                final LobbyPopup lobbyPopUp = leaderBoardClaimResponseModel.getData().getLobbyPopUp();
                RankBonusDialogFragment.newInstance(new RankBonusDialogFragment.RankBonusModel(
                        lobbyPopUp.getBonusScratchGold(),
                        lobbyPopUp.getBonusScratchSilver(),
                        lobbyPopUp.getBonusTokens(),
                        lobbyPopUp.getBonusEntries(),
                        lobbyPopUp.getBonusSpins()
                ), SeasonScreen.ANY).show(fragmentManager, RANK_BONUS_TAG);
            }
        }
    }

    private void claimPrize(@NonNull final LeaderBoardInfoPrizeModel leaderBoardInfoBonusPrize) {
        // Skips a new claim while one is still in flight, so repeated taps send one request; the
        // claim is identified by the current scope, range and sort tag.
        if (!mClaimLeaderBoardPrizeTask.isInProgress()) {
            mClaimLeaderBoardPrizeTask.withScope(scope).withDateRange(dateRange).withSortBy(sortByTag).execute(this::processClaimLeaderBoardResult);
        }
    }

    /**
     * On a SUCCESS response with data the user has a prize to claim: the icon is revealed and a
     * tap starts the claim. Any other result leaves the icon in the state updateButtons set.
     */
    private void processLeaderBoardUserInfoResult(@Nullable final LeaderBoardUserInfoResponseModel leaderBoardInfoResponseModel, final Throwable throwable) {
        if (leaderBoardInfoResponseModel != null && "SUCCESS".equalsIgnoreCase(leaderBoardInfoResponseModel.getStatus().getStatusCode()) &&
                leaderBoardInfoResponseModel.getData() != null) {
            mPrizeIv.setVisibility(View.VISIBLE);
            mPrizeIv.setOnClickListener(view -> {
                claimPrize(leaderBoardInfoResponseModel.getData());
            });
        }
    }

    /**
     * The view lookups and the adapter are set up before the Initialize check because afterCreate
     * and updateButtons use them; without initialize data the user is sent to the launch screen
     * instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);

        totalSpinsHeaderTv = (TextView) findViewById(R.id.leaderboard_row_total_spins);
        mNoSpinsTv = (TextView) findViewById(R.id.leaderbaordNoSpinsTv);
        mHeaderScoreTv = (TextView) findViewById(R.id.leaderBoardItemScoreAmountTv);
        mHeaderLevelTv = (TextView) findViewById(R.id.leader_board_user_level_tv);
        leaderboardList = (ListView) findViewById(R.id.leaderboard_list);
        // The adapter gets no backing list; it reads mLeaderboardEntriesArray directly, so rows
        // appear only after notifyDataSetChanged.
        mAdapter = new LeaderboardAdapter(this, R.layout.activity_leaderboard_row);

        leaderboardList.setAdapter(mAdapter);
        mPrizeIv = (ImageView) findViewById(R.id.leader_board_user_get_bonus_iv);
        mClaimLeaderBoardPrizeTask = new ClaimLeaderBoardPrizeTask(InstrumentedUtil.getApi(this));
        mNoRankTv = (TextView) findViewById(R.id.leaderBoardEmptyRankTv);
        if (Initialize.get() == null) {
            switchActivity(LaunchActivity.class);
        } else {
            afterCreate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.friends, menu);
        return true;
    }

    /**
     * Fills the header from the user's own leaderboard entry: shows rank and score and hides the
     * "no spins" and "no rank" texts.
     */
    private void process(@NonNull final Social.LeaderboardEntry leaderboardEntry) {
        mRankTv.setVisibility(View.VISIBLE);
        mNoSpinsTv.setVisibility(View.GONE);
        mHeaderScoreTv.setVisibility(View.VISIBLE);
        totalSpinsHeaderTv.setVisibility(View.VISIBLE);
        mNoRankTv.setVisibility(View.GONE);

        mRankLevelTv.setText(String.valueOf(leaderboardEntry.getPosition()));
        long score;
        // The score follows the sort mode: spins for both spin modes and tokens for amount won.
        switch (sortBy) {

            case SORT_BY_SPINS: {
                score = leaderboardEntry.getSpins();

                break;
            }
            case SORT_BY_AMOUNT_WON: {
                score = leaderboardEntry.getTokens();

                break;
            }
            case SORT_BY_INSTANT_WIN: {
                score = leaderboardEntry.getSpins();

                break;
            }
            default:
                throw new IllegalStateException();

        }

        mHeaderScoreTv.setText(applyDecimalFormat(score));
    }

    /**
     * Central refresh for any selector change. It resets the header to its empty state, updates
     * the labels and the request sort tag, restarts the user-info query and fetches the
     * leaderboard on a background thread, with the result handled on the main thread.
     */
    protected void updateButtons() {
        // Default header is the "no spins / no rank" state until the fetched data proves
        // otherwise.
        mNoSpinsTv.setVisibility(View.VISIBLE);
        mHeaderScoreTv.setVisibility(View.GONE);
        totalSpinsHeaderTv.setVisibility(View.GONE);
        mNoRankTv.setVisibility(View.VISIBLE);
        mRankLevelTv.setVisibility(View.GONE);
        @StringRes
        int sortByText;
        @StringRes
        int totalSpinsText;
        switch (sortBy) {

            case SORT_BY_SPINS: {
                sortByText = R.string.total_spins;
                totalSpinsText = R.string.leaderboard_total_spins;
                break;
            }
            case SORT_BY_AMOUNT_WON: {
                sortByText = R.string.amount_won;
                totalSpinsText = R.string.leaderboard_total_tokens;
                break;
            }
            case SORT_BY_INSTANT_WIN: {
                sortByText = R.string.instant_win_spins;
                totalSpinsText = R.string.leaderboard_instant_win_spins;
                break;
            }
            default:
                throw new IllegalStateException();
        }

        // Refreshes visible rows right away so their score labels follow the new sort mode even
        // before new data arrives.
        mAdapter.notifyDataSetChanged();
        sortButton.setText(sortByText);
        totalSpinsHeaderTv.setText(totalSpinsText);
        dateButton.setText(dateRange.equals("daily") ? "Daily" : "Weekly");
        // Weekly ranges hide the rank-bonus info icon, as the adapter does for row icons.
        mUserInfoIv.setVisibility("weekly".equals(dateRange) ? View.GONE : View.VISIBLE);
        scopeButton.setText(scope.equals("friends") ? "My Friends" : "Global");

        // Maps the sort mode to the tag sent to the server: "spins", "won" or "spin_iw".
        switch (sortBy) {

            case SORT_BY_SPINS: {
                sortByTag = "spins";
                break;
            }
            case SORT_BY_AMOUNT_WON: {
                sortByTag = "won";
                break;
            }
            case SORT_BY_INSTANT_WIN: {
                sortByTag = "spin_iw";
                break;
            }
            default:
                throw new IllegalStateException();
        }
        mRankLevelTv.setText(R.string.none);
        mPrizeIv.setVisibility(View.GONE);

        // Disposes any in-flight user-info request before re-running it with the new parameters.
        mGetLeaderBoardUserInfoTask.dispose();
        mGetLeaderBoardUserInfoTask.withScope(scope).withDateRange(dateRange).withSortBy(sortByTag).execute(this::processLeaderBoardUserInfoResult);

        final Activity act = this;
        // Social.getLeaderboard runs in doInBackground off the main thread; all view updates
        // happen in onPostExecute on the main thread.
        new AsyncTask<Object, Void, Social.LeaderboardResponse>() {
            protected Social.LeaderboardResponse doInBackground(Object... params) {
                return Social.getLeaderboard(act, scope, dateRange, sortByTag);
            }

            protected void onPostExecute(Social.LeaderboardResponse m) {
                super.onPostExecute(m);
                // A null response, user or data leaves the header in the empty state set above and
                // the list unchanged.
                if (m == null || m.getUser() == null || m.getData() == null)
                    return;
                List<Social.LeaderboardEntry> l = m.getData();

                final Social.LeaderboardEntry[] l2 = l.toArray(new Social.LeaderboardEntry[l.size()]);
                // Sorts ascending by position so row index 0 is first place.
                Arrays.sort(l2, (o1, o2) -> o1.getPosition() - o2.getPosition());
                mRankLevelTv.setText(R.string.none);
                // The header score first shows the user's overall total (tokens won for "won",
                // spins otherwise); a positive total shows the score, zero or less shows "no
                // spins".
                if ("won".equals(sortByTag)) {
                    final long amountWon = m.getUser().getTotalTokensWon();
                    if (amountWon <= 0) {
                        totalSpinsHeaderTv.setVisibility(View.GONE);
                        mHeaderScoreTv.setVisibility(View.GONE);
                        mNoSpinsTv.setVisibility(View.VISIBLE);
                    } else {
                        mHeaderScoreTv.setText(applyDecimalFormat(amountWon));
                        totalSpinsHeaderTv.setVisibility(View.VISIBLE);
                        mHeaderScoreTv.setVisibility(View.VISIBLE);
                        mNoSpinsTv.setVisibility(View.GONE);
                    }
                } else {
                    final long totalSpins = m.getUser().getTotalSpins();
                    if (totalSpins <= 0) {
                        totalSpinsHeaderTv.setVisibility(View.GONE);
                        mHeaderScoreTv.setVisibility(View.GONE);
                        mNoSpinsTv.setVisibility(View.VISIBLE);
                    } else {
                        mHeaderScoreTv.setText(applyDecimalFormat(totalSpins));
                        totalSpinsHeaderTv.setVisibility(View.VISIBLE);
                        mHeaderScoreTv.setVisibility(View.VISIBLE);
                        mNoSpinsTv.setVisibility(View.GONE);
                    }
                }
                // If the user appears in the list, process overwrites the header with that entry's
                // score; otherwise the score is hidden again.
                boolean found = false;
                for (Social.LeaderboardEntry entry : l2) {
                    if (entry.getUserId().equals(InitializeUtil.getUserId())) {

                        LeaderboardActivity.this.process(entry);
                        found = true;
                        break;

                    }
                }

                // When the user has no entry in this list, the header falls back to the "no spins"
                // state even if the total above was positive.
                if (!found) {
                    totalSpinsHeaderTv.setVisibility(View.GONE);
                    mHeaderScoreTv.setVisibility(View.GONE);
                    mNoSpinsTv.setVisibility(View.VISIBLE);
                }

                // Replacing this array is what changes the list contents; getCount and getView
                // read it.
                mLeaderboardEntriesArray = l2;
                for (int x = 0; x < mLeaderboardEntriesArray.length; x++) {
                    final Social.LeaderboardEntry entry = mLeaderboardEntriesArray[x];
                    if (entry.getUserId().equalsIgnoreCase(InitializeUtil.getUserId())) {
                        mRankTv.setVisibility(View.VISIBLE);
                        mRankLevelTv.setVisibility(View.VISIBLE);
                        mRankLevelTv.setText(String.valueOf(entry.getPosition()));
                        break;
                    }
                }
                // Tells the ListView to redraw from the new array.
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Cycles spins, amount won and instant win (0, 1, 2, then back to 0) and refetches.
     */
    public void changeSort(View v) {
        sortBy = (sortBy + 1) % 3;
        updateButtons();
    }

    /**
     * Toggles between "daily" and "weekly" and refetches.
     */
    public void changeDate(View v) {
        dateRange = dateRange.equals("daily") ? "weekly" : "daily";
        updateButtons();
    }

    /**
     * Toggles between "friends" and "global" and refetches.
     */
    public void changeScope(View v) {
        scope = scope.equals("friends") ? "global" : "friends";
        updateButtons();
    }

    /**
     * Source-only marker that lets lint check int values against the three sort constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SORT_BY_SPINS, SORT_BY_AMOUNT_WON, SORT_BY_INSTANT_WIN})
    public @interface SortMode {
    }

    @Override
    public void returnToLobby(final View v) {
        switchActivity(LobbyActivity.class);
    }

    public void openLeaderboard(final View v) {

    }

    /**
     * Records the tap in analytics before switching to the friends screen.
     */
    public void openFriends(final View v) {
        InstrumentedUtil.trackAnalytics("Friends_ Gifts_ Leaderboard_Friends Click");
        switchActivity(FriendsActivity.class);
    }

    public void openGifts(final View v) {
        InstrumentedUtil.trackAnalytics("Friends_ Gifts_ Leaderboard_My Gifts Click");
        switchActivity(GiftsActivity.class);
    }

    /**
     * Renders rows from the outer activity's sorted entry array, not from ArrayAdapter's own list,
     * and reads sortBy and dateRange at bind time.
     */
    private class LeaderboardAdapter extends ArrayAdapter<Social.LeaderboardEntry> {
        /**
         * Badge images for positions 1 to 3, indexed by position - 1.
         */
        private final int[] ICONS_ARRAY = {R.drawable.social_badge_1gold, R.drawable.social_badge_2silver, R.drawable.social_badge_3bronze};

        public LeaderboardAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Zero rows until the first leaderboard response arrives.
         */
        @Override
        public int getCount() {
            return mLeaderboardEntriesArray != null ? mLeaderboardEntriesArray.length : 0;
        }

        @Nullable
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            LeaderboardViewHolder holder = null;

            // Reuses the recycled row and its holder when possible; new rows inflate the layout
            // and cache their child views in the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_leaderboard_row, parent, false);

                holder = new LeaderboardViewHolder();

                holder.badge = (ImageView) convertView.findViewById(R.id.leaderboard_row_badge);
                holder.level = (TextView) convertView.findViewById(R.id.leaderboard_row_level);
                holder.name = (TextView) convertView.findViewById(R.id.leaderboard_row_name);
                holder.pic = (ImageView) convertView.findViewById(R.id.leaderboard_row_account_pic);
                holder.placeNumber = (TextView) convertView.findViewById(R.id.leaderboard_row_place_number);
                holder.spins = (TextView) convertView.findViewById(R.id.leaderboard_row_total_spins);
                holder.score = (TextView) convertView.findViewById(R.id.leaderBoardItemScoreAmountTv);
                holder.infoView = (ImageView) convertView.findViewById(R.id.activityLeaderBoardRowInfoIv);
                convertView.setTag(holder);
            } else {
                holder = (LeaderboardViewHolder) convertView.getTag();
            }

            final Social.LeaderboardEntry data = mLeaderboardEntriesArray[position];

            // Resets the info icon first so a recycled row does not keep the icon from its
            // previous position.
            if (holder != null) {
                holder.infoView.setVisibility(View.GONE);
            }
            if (data != null && holder != null) {

                // Only the first 50 rows (indexes 0 to 49) in the daily range get a rank-bonus
                // icon; it passes the row index, which processInfo turns into a position by adding
                // one.
                if (position <= 49 && !"weekly".equals(dateRange)) {
                    holder.infoView.setVisibility(View.VISIBLE);
                    final LeaderboardViewHolder finalHolder = holder;
                    holder.infoView.setOnClickListener(view -> LeaderboardActivity.this.processInfo(position, finalHolder.infoView));
                } else {
                    holder.infoView.setVisibility(View.GONE);
                    holder.infoView.setOnClickListener(null);
                }
                // Hint entries skip the badge, name, avatar and score binding.
                if (data.isHint) // do nothing
                {
                } else {

                    // Positions 1 to 3 show a medal badge instead of the number; e.g. position 2
                    // uses ICONS_ARRAY[1], the silver badge.
                    if (data.getPosition() < 4) {

                        holder.placeNumber.setVisibility(View.GONE);
                        holder.badge.setVisibility(View.VISIBLE);
                        holder.badge.setImageResource(ICONS_ARRAY[data.getPosition() - 1]);

                    } else {
                        holder.placeNumber.setVisibility(View.VISIBLE);
                        holder.placeNumber.setText(String.valueOf(data.getPosition()));
                        holder.badge.setVisibility(View.GONE);
                    }
                    final RoundedCornersTransformation cornersTransformation = new RoundedCornersTransformation(getContext(), "#FFFFFF");

                    // Loads the entry's avatar with the same rounded white-cornered framing as the
                    // header.
                    Glide.with(getContext())
                            .load(InitializeUtil.getAvatarImageUrl(data))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .bitmapTransform(cornersTransformation)
                            .into(holder.pic);
                    holder.name.setText(data.getName());
                    holder.level.setText(getContext().getResources().getString(R.string.leaderboard_level, "" + data.getLevel()));
                    final Resources resources = getContext().getResources();
                    long number;
                    final String spinText;
                    // The label and number follow the current sort mode, matching the header logic
                    // in process.
                    switch (sortBy) {
                        case SORT_BY_SPINS:
                            spinText = resources.getString(R.string.leaderboard_total_spins);
                            number = data.getSpins();
                            break;

                        case SORT_BY_AMOUNT_WON:
                            spinText = LeaderboardActivity.this.getString(R.string.leaderboard_total_tokens);
                            number = data.getTokens();
                            break;

                        case SORT_BY_INSTANT_WIN:
                            spinText = LeaderboardActivity.this.getString(R.string.leaderboard_instant_win_spins);
                            number = data.getSpins();
                            break;

                        default:
                            throw new IllegalStateException();
                    }
                    holder.spins.setText(spinText);
                    holder.score.setText(applyDecimalFormat(number));
                }
            }

            // Each row takes a quarter of the list height so four rows fill it; e.g. an 800px list
            // gives 200px rows.
            convertView.getLayoutParams().height = (int) (parent.getHeight() / 4f);
            convertView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            return convertView;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip repeated findViewById calls.
     */
    static class LeaderboardViewHolder {
        TextView name;
        TextView spins;
        ImageView pic;
        TextView level;
        TextView score;
        TextView placeNumber;
        ImageView badge;
        ImageView infoView;
    }

    /**
     * Request parameters sent with every query: scope is "global" or "friends", dateRange is
     * "daily" or "weekly", and sortByTag is "spins", "won" or "spin_iw".
     */
    String scope = "global";
    String dateRange = "daily";
    private String sortByTag = "spins";
    private LeaderboardAdapter mAdapter;
    /**
     * Entries of the last successful response, sorted by position; null until then.
     */
    private Social.LeaderboardEntry[] mLeaderboardEntriesArray;

    /**
     * Groups digits in threes with the locale's separator, e.g. 1234567 gives "1,234,567" in an
     * English locale.
     */
    private String applyDecimalFormat(final long score) {
        final DecimalFormat myFormatter = new DecimalFormat("###,###,###,###");
        return myFormatter.format(score);
    }

    /**
     * Logs a fixed debug line, then starts the given intent; a null intent is ignored.
     */
    static public void startActivitySafely(LeaderboardActivity leaderboardActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lnet/zalvotix/androidresub/ui/LeaderboardActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        leaderboardActivity.startActivity(intent);
    }
}
