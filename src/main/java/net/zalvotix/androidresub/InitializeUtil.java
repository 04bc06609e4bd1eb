/*
 * Static accessors over the process-wide Initialize singleton. Each getter calls Initialize.get(),
 * walks down to the user, the InitializationData or the ClientSettings, and returns null, an empty
 * list or a fixed default when any link in that chain is missing, so callers can query before
 * initialization has happened. updateUser stores a user in DataStoreHolder and the singleton, then
 * passes its id and level to Tapjoy. Ad gating combines the user's ad flag, per-placement flags
 * from the initialization data, and a minimum gap measured from the last-shown time kept in the
 * app's DataSource. getSkues merges in-app item codes and per-game purchase codes into one map
 * with lowercase keys.
 */
package net.zalvotix.androidresub;

import android.text.TextUtils;

import com.tapjoy.Tapjoy;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.lobby.my.account.AuthState;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.ClientSettings;
import net.zalvotix.androidresub.model.initialize.Game;
import net.zalvotix.androidresub.model.initialize.InAppPurchaseItem;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.slot.machine.state.PlayInterstitialAction;

public class InitializeUtil {

    /**
     * Fallback for getResponseThresholdLog when no ClientSettings are loaded;
     * InstrumentedUtil.logTimeout compares it with elapsed whole seconds.
     */
    public static final long DEFAULT = 5L;
    /**
     * Sentinel that hasUserEmail treats like an empty email, compared ignoring case.
     */
    public static final String NO_EMAIL = "NO_EMAIL";
    /**
     * Returned by getAvatarImageUrl for a null user, or for a user with neither a Facebook name
     * nor a usable avatar value.
     */
    private static final String DEFAULT_AVATAR_IMAGE_URL = Client.host("http://cdn.example/images/avatars/1.png");
    /**
     * Zero turns off the time-gap check in mayAdBeShown while no initialization data is loaded.
     */
    private static final int DEFAULT_AD_INTERSTITIAL_SECONDS_DELAY = 0;
    /**
     * Serialises the attribute building and the Tapjoy calls at the end of updateUser, so
     * concurrent callers cannot interleave setUserID and setUserLevel.
     */
    private static final Object updateUserMutex = new Object();

    public InitializeUtil() {
    }


    public static String getUserId() {
        return DataModule.provideRepo().userId();
    }

    /**
     * A missing user counts as a guest, so this method and isUserAuthorized always return opposite
     * values.
     */
    public static boolean isUserGuest() {
        User user = getUser();
        return user == null || user.isGuest();
    }
    
    public static boolean isUserAuthorized() {
        User user = getUser();
        return user != null && !user.isGuest();
    }

    /**
     * The user must not be null, because its getters are called unconditionally. 'Status' is added
     * only for users with at least one purchase, and the win figures come from DataStoreHolder
     * rather than from the user.
     */
    private static void updateLeanplumAttributes(User user) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("Level", user.getLevel());
        if (user.getPurchaseMade() > 0) {
            attributes.put("Status", "VIP");
        }
        attributes.put("Purchases", user.getPurchaseMade());
        attributes.put("Day Number", user.getDayNumber());
        attributes.put("Wins", DataStoreHolder.getAmountOfWins());
        attributes.put("Total Won", DataStoreHolder.getWonCashAmount());

        // Starts as 'guest' so that AuthState.GUEST, which the switch does not list, keeps this
        // value.
        String registrationValue = "guest";
        AuthState userAuthState = getUserAuthState(user);
        switch (userAuthState) {
            case MOBILE:
                registrationValue = "mobile";
                break;
            case FACEBOOK:
                registrationValue = "facebook";
                break;
        }
        attributes.put("Registration", registrationValue);
        attributes.put("Spins", user.getTotalSpins());
        attributes.put("Coins", user.getTokens());
        // Bonus and regular scratches are summed into one attribute; for example, 2 bonus plus 3
        // regular gives 5.
        attributes.put("FreeScratchAvailable", user.getScratchesBonus() + user.getScratchesRegular());
        attributes.put("FreeSpinsAvailable", user.getFreeSpinsCount());
    }

    /**
     * Adds value to the running won-cash total kept by DataStoreHolder; the new total it returns
     * is discarded here.
     */
    public static void updateCashWon(long value){
        DataStoreHolder.increaseAndGetWonCashAmount(value);
    }

    /**
     * Does nothing when no Initialize or no user is loaded; otherwise it stores the current user
     * again through updateUser(User).
     */
    public static void updateUser() {
        User user = getUser();
        if (user != null) {
            updateUser(user);
        }
    }

    /**
     * The user must not be null, since its getters are called below. The order is: the
     * DataStoreHolder cache first, then the Initialize singleton if one is present, and last the
     * attributes and Tapjoy identity under the mutex.
     */
    public static void updateUser(User user) {
        DataStoreHolder.update(user);
        Initialize initialize = Initialize.get();
        if (initialize != null) {
            initialize.setUser(user);
        }

        synchronized (updateUserMutex) {
            updateLeanplumAttributes(user);
            Tapjoy.setUserID(user.getUserid());
            Tapjoy.setUserLevel(user.getLevel());
        }
    }

    /**
     * True only when an Initialize with a user exists and the email is neither empty nor NO_EMAIL
     * in any letter case.
     */
    public static boolean hasUserEmail() {
        Initialize initialize = Initialize.get();
        if (initialize != null) {
            User user = initialize.getUser();
            if (user != null) {
                String email = user.getEmail();
                return !TextUtils.isEmpty(email) && !NO_EMAIL.equalsIgnoreCase(email);
            }
        }
        return false;
    }

    /**
     * Returns the raw stored value, which may be empty or the NO_EMAIL sentinel; use hasUserEmail
     * to test for a real address.
     */
    public static String getEmail() {
        Initialize initialize = Initialize.get();
        if (initialize != null) {
            User user = initialize.getUser();
            if (user != null) {
                return user.getEmail();
            }
        }
        return null;
    }

    public static String getAvatarImageUrl() {
        return getAvatarImageUrl(getUser());
    }

    /**
     * Checks in order. A non-empty Facebook name gives a picture URL built from that name.
     * Otherwise, an avatar value that is neither empty nor 'NONE' (in any case) is resolved
     * through Client.getImageURL. Anything else gives the default. For example, an empty
     * facebookName with avatarUrl 'none' returns DEFAULT_AVATAR_IMAGE_URL.
     */
    public static String getAvatarImageUrl(IAvatarImageUrl user) {
        if (user == null) {
            return DEFAULT_AVATAR_IMAGE_URL;
        } else {
            String facebookName = user.getFacebookName();
            if (!TextUtils.isEmpty(facebookName)) {
                return "http://graph.facebook.com/" + facebookName + "/picture?height=600&width=600";
            } else {
                if (!TextUtils.isEmpty(user.getAvatarUrl()) && !"NONE".equalsIgnoreCase(user.getAvatarUrl())) {
                    return Client.getImageURL(user.getAvatarUrl());
                } else {
                    return DEFAULT_AVATAR_IMAGE_URL;
                }
            }
        }
    }

    /**
     * Returns the stored avatar value itself, not a resolved URL; getAvatarImageUrl does the
     * resolving.
     */
    public static String getAvatarName() {
        User user = getUser();
        return user == null ? null : user.getAvatarUrl();
    }

    /**
     * A non-guest user is FACEBOOK when it has a Facebook name and MOBILE otherwise, and a null
     * user is GUEST. isUserMobileAuthorized and isUserFacebookAuthorized repeat the same test
     * inline for the current user.
     */
    public static AuthState getUserAuthState(User user) {
        if (user != null && !user.isGuest()) {
            return TextUtils.isEmpty(user.getFacebookName()) ? AuthState.MOBILE : AuthState.FACEBOOK;
        } else {
            return AuthState.GUEST;
        }
    }


    public static boolean isUserMobileAuthorized() {
        User user = getUser();
        return user != null && !user.isGuest() && TextUtils.isEmpty(user.getFacebookName());
    }

    public static boolean isUserFacebookAuthorized() {
        User user = getUser();
        return user != null && !user.isGuest() && !TextUtils.isEmpty(user.getFacebookName());
    }

    public static String getUserName() {
        User user = getUser();
        return user == null ? null : user.getUsername();
    }

    public static String getSharingText() {
        ClientSettings clientSettings = getClientSettings();
        return clientSettings != null ? clientSettings.getShareMessage() : null;
    }

    public static String getCashShareText() {
        ClientSettings clientSettings = getClientSettings();
        return clientSettings != null ? clientSettings.getCashShareMessage() : null;
    }

    /**
     * Null before any Initialize is loaded; many getters below build on this result and pass the
     * null on.
     */
    public static InitializationData getInitializationData() {
        Initialize initialize = Initialize.get();
        return initialize == null ? null : initialize.getData();
    }
    public static LobbyPopup getOutOfCoinsPopUp() {
        InitializationData initializationData = getInitializationData();
        return initializationData == null ? null : initializationData.getOutOfCoins();
    }

    public static ClientSettings getClientSettings() {
        InitializationData initializationData = getInitializationData();
        return initializationData == null ? null : initializationData.getClientSettings();
    }

    public static long getResponseThresholdLog() {
        ClientSettings clientSettings = getClientSettings();
        return clientSettings == null ? DEFAULT : clientSettings.getResponseThresholdLog();
    }

    /**
     * Same null-passing lookup as the no-argument versions, but applied to the given Initialize
     * instead of Initialize.get().
     */
    public static InitializationData getInitializationData(Initialize initialize) {
        return initialize == null ? null : initialize.getData();
    }

    public static ClientSettings getClientSettings(Initialize initialize) {
        InitializationData initializationData = getInitializationData(initialize);
        return initializationData == null ? null : initializationData.getClientSettings();
    }

    /**
     * Minimum number of seconds between interstitials; before data loads it is
     * DEFAULT_AD_INTERSTITIAL_SECONDS_DELAY, which disables the gap check.
     */
    private static int getAdInterstitialSecondsDelay() {
        InitializationData initializationData = getInitializationData();
        return initializationData == null ? DEFAULT_AD_INTERSTITIAL_SECONDS_DELAY : initializationData.getAdInterstitialSecondsDelay();
    }

    /**
     * Records the current wall-clock time as the last ad display, which mayAdBeShown measures its
     * gap from. It is skipped silently when no DataSource is available.
     */
    public static void setAdWasShown() {
        DataSource dataSource = InstrumentedUtil.getDataSource();
        if (dataSource != null) {
            dataSource.setLastTimeAdWasShownMilis(System.currentTimeMillis());
        }
    }

    /**
     * This check and the two that follow allow ads while no initialization data is loaded, and
     * otherwise follow the flag for their placement.
     */
    private static boolean mayLoadingScreenAdBeShown() {
        InitializationData initializationData = getInitializationData();
        return initializationData == null || initializationData.getLoadingScreenAd();
    }

    private static boolean mayHomeScreenAdBeShown() {
        InitializationData initializationData = getInitializationData();
        return initializationData == null || initializationData.getHomeScreenAd();
    }

    private static boolean mayInGameAdBeShown() {
        InitializationData initializationData = getInitializationData();
        return initializationData == null || initializationData.getInGameAd();
    }

    /**
     * Maps GENERAL to the loading-screen flag, OPEN_LOBBY to the home-screen flag and
     * AFTER_ENTRIES to the in-game flag; any other action is allowed.
     */
    private static boolean mayAdTypeBeShown(PlayInterstitialAction type) {
        switch (type) {
            case GENERAL:
                return mayLoadingScreenAdBeShown();
            case OPEN_LOBBY:
                return mayHomeScreenAdBeShown();
            case AFTER_ENTRIES:
                return mayInGameAdBeShown();
        }
        return true;
    }

    /**
     * A known user with ads turned off, or with the placement disabled, is refused; a null user
     * skips both checks. When a positive delay is set and a last-shown time is recorded, the ad is
     * allowed only if strictly more whole seconds than the delay have passed. For example, with a
     * delay of 30, an ad shown 30.9 s ago gives delta 30 and false, while 31.2 s ago gives 31 and
     * true.
     */
    public static boolean mayAdBeShown(PlayInterstitialAction type) {
        User user = getUser();
        if (user != null && (!user.getAdsAvailable() || !mayAdTypeBeShown(type))) {
            return false;
        }
        int seconds = getAdInterstitialSecondsDelay();
        if (seconds > 0) {
            DataSource dataSource = InstrumentedUtil.getDataSource();
            // A stored time of 0 or less means no ad has been recorded, so the gap check is
            // skipped and the method falls through to true.
            if (dataSource != null && dataSource.getLastTimeAdWasShownMilis() > 0) {
                long current = System.currentTimeMillis();
                long delta = (current - dataSource.getLastTimeAdWasShownMilis()) / 1000;
                return delta > seconds;
            }
        }
        return true;
    }

    public static User getUser() {
        Initialize initialize = Initialize.get();
        return initialize != null ? initialize.getUser() : null;
    }

    /**
     * A missing user counts as a payer; otherwise at least one recorded purchase is needed.
     */
    public static boolean isUserPayer() {
        User user = getUser();
        return user == null || user.getPurchaseMade() > 0;
    }

    public static LobbyPopup getFbRegPopUp() {
        InitializationData initializationData = getInitializationData();
        return initializationData == null ? null : initializationData.getFbRegPop();
    }

    /**
     * Never null: a missing data object and a null item list both give the immutable empty list.
     */
    public static List<InAppPurchaseItem> getInAppPurchaseItems() {
        InitializationData initializationData = getInitializationData();
        return initializationData == null || initializationData.getInAppPurchaseItems() == null ?
        Collections.<InAppPurchaseItem>emptyList() : initializationData.getInAppPurchaseItems();
    }

    /**
     * Each in-app item maps its lowercased code to its value as a long, and each game's purchase
     * code maps to 0. Games are added last, so a game code that equals an item code overwrites
     * that item's value with 0, and for duplicate codes the last one wins. Every code must be
     * non-null, since toLowerCase is called on it.
     */
    public static Map<String, Long> getSkues() {
        Map<String, Long> skues = new HashMap<>();
        for (InAppPurchaseItem purchaseItem : getInAppPurchaseItems()) {
            skues.put(purchaseItem.getITunesCode().toLowerCase(), (long)purchaseItem.getValue());
        }
        if (getGames() != null) {
            for (Game game : getGames()) {
                skues.put(game.getBuyIAP().toLowerCase(), 0L);
            }
        }
        return skues;
    }

    public static List<Game> getGames() {
        InitializationData initializationData = getInitializationData();
        return initializationData == null ? null : initializationData.getGames();
    }

    /**
     * Case-insensitive id match that returns the first game found; an empty id, missing data or an
     * empty game list each give null.
     */
    public static Game getGameById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        List<Game> games = getGames();
        if (games == null || games.isEmpty()) {
            return null;
        }
        for (Game game : games) {
            if (id.equalsIgnoreCase(game.getId())) {
                return game;
            }
        }
        return null;
    }

    /**
     * Runs only when data is already loaded. Games are matched by id ignoring case, and a new game
     * with no old counterpart keeps its own flag. Any exception, such as one from a null list or a
     * null id, is printed, and the copying stops at that point.
     */
    public static void updateData(InitializationData initializationData) {
        if (getInitializationData() != null) {
            try {
                // carry the unlocked state of the current games over to the new data
                Map<String, Game> hashMap = new HashMap<>();
                List<Game> games = initializationData.getGames();
                for (Game game : getInitializationData().getGames()) {
                    // When two old games have ids that are equal ignoring case, the later one
                    // replaces the earlier one in the map.
                    hashMap.put(game.getId().toLowerCase(), game);
                }
                for (Game game : games) {
                    Game gameFrom = hashMap.get(game.getId().toLowerCase());
                    if (gameFrom != null) {
                        game.setUnlocked(gameFrom.isUnlocked());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This setter and updateInstantWinnerGame are dropped silently when no Initialize is loaded.
     */
    public static void updateInstantWinnerClassicGame(String instantWinnerClassicGame) {
        Initialize initialize = Initialize.get();
        if (initialize != null) {
            initialize.setInstantWinnerClassicGame(instantWinnerClassicGame);
        }
    }

    public static void updateInstantWinnerGame(String instantWinnerGame) {
        Initialize initialize = Initialize.get();
        if (initialize != null) {
            initialize.setInstantWinnerGame(instantWinnerGame);
        }
    }

    /**
     * Increments the watched-video counter in DataStoreHolder and returns the new count.
     */
    public static int increaseAndGetAmountOfWatchedRewardedVideos() {
        int rewardedVideos = DataStoreHolder.increaseAndGetAmountOfWatchedRewardedVideos();
        Map<String, String> attributes = new HashMap<>();
        attributes.put("RewardedVideos", String.valueOf(rewardedVideos));
        return rewardedVideos;
    }

    public static boolean hasUserLeaderBoardBonus() {
        return false;
    }


    public static int getAmountOfWatchedRewardedVideos() {
        return DataStoreHolder.get().getAmountOfWatchedRewardedVideos();
    }
}
