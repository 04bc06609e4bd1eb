/*
 * Runs the app's startup request and keeps its parsed result as a process-wide singleton.
 * doInitialization builds a request URL from device identifiers and any stored user id, and create
 * fetches and parses the response once. If a user came back, it publishes that user on userSubject
 * and walks the returned data to queue image preloads on a small thread pool. preloadAssets calls
 * load, which calls afterLoad, all on the calling thread. Each queued preload advances a shared
 * progress counter reported to the caller's listener. Static helpers then read the singleton for
 * guest status, client settings, instant-win game checks and the Android logging flag.
 */
package net.zalvotix.androidresub.model.initialize;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.annimon.stream.Optional;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.ProgressUseCase;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.UuidDevice;
import net.zalvotix.androidresub.cache.InstallState;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.User;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Initialize extends Root<Initialize> {

    /**
     * Preference key for the sound effects flag, which reads as enabled when it was never written.
     */
    public static final String PREF_KEY_SOUND_EFFECTS = "_sound_effects_";

    /**
     * Relative image paths; preloadFetch joins each to the content endpoint through
     * Client.getImageURL before loading it.
     */
    public static String image_loading_game = "newImages/loading_frame";
    public static String image_fb_connect_friends_button = "newImages/fb_connect_friends_button";
    public static String image_purchase_confirmation_new_buy = "newImages/purchase_confirmation_new_buy";
    public static String image_purchase_confirmation_repeat_buy = "newImages/purchase_confirmation_repeat_buy";

    /**
     * Prefix and suffix that getImageGameUrlOverlay wraps around a game id.
     */
    private static String image_loading_game_img_url_1 = "games2016/downloading_game_assets_april_17/";
    private static String image_loading_game_img_url_2 = "_game_downloading_april_17";

    private static String image_rewarded_video_button = "newImages/rewarded_video_button";
    private static String image_special_offers_button = "newImages/special_offers_button";
    private static String image_free_coins_reward = "newImages/free_coins_reward";
    private static final String TAG = "Initialize";
    /**
     * Guards currentProgress and the listener call so that concurrent completions add up one at a
     * time.
     */
    private static final Object sProgressLock = new Object();
    private static ProgressUseCase.ProgressListener sProgressCallback;
    private static float currentProgress;
    /**
     * Progress is kept on a 0 to 100 scale and each preload adds half a point, so the listener
     * sees 0.005 more per image: after 200 images currentProgress is 100 and the listener gets
     * 1.0.
     */
    private static final float progressStep = .5f;
    /**
     * Graphic values that contain this segment, in any letter case, are not preloaded.
     */
    private static final String IOS_FOLDER_TAG = "/ios/";

    /**
     * For a game id of g7 this returns the first prefix, then g7, then the suffix, all joined with
     * no separator.
     */
    private static String getImageGameUrlOverlay(String gameId) {
        return image_loading_game_img_url_1 + gameId + image_loading_game_img_url_2;
    }

    /**
     * Has no core threads and a SynchronousQueue, so each task needs a free thread. Up to one
     * thread per processor is started, and idle threads end after 60 seconds.
     */
    private static final ThreadPoolExecutor sPool = new ThreadPoolExecutor(0, Runtime.getRuntime().availableProcessors(), 60, TimeUnit.SECONDS, new SynchronousQueue<>());

    static {
        // When every thread is busy, the submitting thread runs the Glide preload itself, which
        // slows the preload walk instead of dropping images.
        sPool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * Replays the most recent user to each new subscriber, so screens that subscribe after startup
     * still get it.
     */
    public static final BehaviorSubject<User> userSubject = BehaviorSubject.create();
    @JsonProperty("data")
    private InitializationData data;
    /**
     * Lock for reads of data through getData; Jackson fills the field directly.
     */
    private final Object initMutex = new Object();

    /**
     * Written at most once, by create(url), once a response has been parsed; volatile so the
     * unlocked first check in create sees a complete object.
     */
    private static volatile Initialize sInitializedUser;

    protected Initialize() {
        super(RespCode.INITIALIZE);
    }

    /**
     * Double-checked locking: only the first call that gets a non-null result stores it, and later
     * calls return that instance whatever url they pass. A null result leaves the field unset, so
     * the next call tries the request again.
     */
    public static Initialize create(final String url) {
        if (sInitializedUser == null) {
            synchronized (Initialize.class) {
                if (sInitializedUser == null) {
                    sInitializedUser = create(ZalvoTixApplication.APP.getApplicationContext(), url);
                }
            }
        }

        return sInitializedUser;
    }

    /**
     * Picks the guest or returning-user URL template by whether the repository already holds a
     * user id, and fills it with the endpoint, the combined device id, the Android ID and the app
     * version.
     */
    private static String provideInitUrl(Context context) {
        final String uuid = getDeviceId(context);

        final String userId = DataModule.provideRepo().userId();

        try {
            // Records whether this counts as a first install, meaning no stored user id; a failure
            // to cache this does not stop the URL from being built.
            final InstallState installState = new InstallState(TextUtils.isEmpty(userId));
            ZalvoTixApplication.APP.cache().put(InstallState.class, installState);
        } catch (Exception ignored) {}

        final String initUrl;
        if (TextUtils.isEmpty(userId)) {
            initUrl = context.getString(R.string.initialize_url, Root.getServerEndpoint(), uuid, getAndroidID(context), Constants.getVersion());
        } else {
            initUrl = context.getString(R.string.initialize_user_url, Root.getServerEndpoint(), uuid, userId, getAndroidID(context), Constants.getVersion());
        }

        return initUrl;
    }

    /**
     * Performs the request and treats the result as a success only when the status code equals
     * SUCCESS, ignoring case. On success it logs the launch and stores the user id, so the next
     * provideInitUrl picks the returning-user template.
     */
    private static Initialize create(Context context, final String url) {
        Log.d(TAG, "create url:  " + url);
        Initialize initialize = new Initialize().get(url, false, false);

        boolean isSuccessStatus = initialize != null && "SUCCESS".equalsIgnoreCase(initialize.getStatus().getStatusCode());
        if (isSuccessStatus) {
            InAnalytics.getInstance(context).logEvent("AppLaunched");
            DataModule.provideRepo().userId(initialize.getUserId());
        }
        return initialize;
    }

    /**
     * Queues one Glide disk preload and always counts it toward progress, even when submitting
     * throws. The count is taken when the image is queued, not when it finishes loading.
     */
    private static void preloadFetch(final Context context, final String contentEndPoint, final String imageName) {
        String image = imageName;
        // An empty endpoint means imageName is passed to Glide unchanged.
        if (!contentEndPoint.isEmpty()) {
            image = Client.getImageURL(contentEndPoint, image);
        }
        Log.d(TAG, "loading start: " + image);
        try {
            final String imageUrl = image;
            sPool.submit(() -> {
                Glide.with(context)
                        .load(Uri.parse(imageUrl))

                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .preload();
            });
        } catch (Exception e) {
            Log.e(TAG, "preloadFetch error: " + image, e);
        } finally {
            Log.d(TAG, "loading end: " + image);
            // In finally, so that a failed submit still moves the progress bar forward.
            complete();
        }
    }

    /**
     * Needs sProgressCallback, which doInitialization sets before any preload runs.
     */
    private static void complete() {
        synchronized (sProgressLock) {
            currentProgress += progressStep;
            sProgressCallback.onProgress(currentProgress * .01f);
        }
    }

    /**
     * Returns early only when data is null. Any other missing list or object throws, and
     * doInitialization catches this and returns null.
     */
    private static void preloadAssets(Initialize initialize, Context context) {
        InitializationData data = initialize.getData();
        if (data == null) {
            return;
        }
        // Orders lobby ads by ascending index, and equal indexes compare as 0. The data is sorted
        // in place, so later readers see the sorted order.
        Collections.sort(initialize.getData().getLobbyGameAds(), new Comparator<LobbyGameAd>() {
            @Override
            public int compare(LobbyGameAd lhs, LobbyGameAd rhs) {
                return lhs.getIndex() > rhs.getIndex() ? +1 : (lhs.getIndex() < rhs.getIndex()) ? -1 : 0;
            }
        });

        final String contentEndPoint = data.getContentEndpoint();

        //Load Initial Reward Video Button image
        preloadFetch(context, contentEndPoint, image_rewarded_video_button);

        //Load Special Reward Ad Buttons
        preloadFetch(context, contentEndPoint, image_special_offers_button);

        //Load Free Coin Reward
        preloadFetch(context, contentEndPoint, image_free_coins_reward);

        //Load initial loading_game image for modal pop overlay
        preloadFetch(context, contentEndPoint, image_loading_game);

        //Load initial background image used while waiting for splash images
        BackgroundImages backgroundImages = data.getBackgroundImages();
        String popupImage = backgroundImages.getPop();
        preloadFetch(context, contentEndPoint, popupImage);

        //Load purchase dialog confirmation images
        preloadFetch(context, contentEndPoint, image_purchase_confirmation_new_buy);
        preloadFetch(context, contentEndPoint, image_purchase_confirmation_repeat_buy);

        // Load splash images
        preloadFetch(context, contentEndPoint, backgroundImages.getSplash4());
        preloadFetch(context, contentEndPoint, backgroundImages.getSplash5());
        preloadFetch(context, contentEndPoint, backgroundImages.getBar_background());
        preloadFetch(context, contentEndPoint, backgroundImages.getLobbyFooterButton() + ".9");
        preloadFetch(context, contentEndPoint, backgroundImages.getLobbyFooterButtonHit() + ".9");

        /**
         * Prefetch Special Offer Images
         */
        preloadFetch(context, "", data.getImageUrlById(context, "weekly_1000"));
        preloadFetch(context, "", data.getImageUrlById(context, "weekly_1000_info"));
        preloadFetch(context, "", data.getImageUrlById(context, "daily_100"));
        preloadFetch(context, "", data.getImageUrlById(context, "daily_100_info"));
        preloadFetch(context, "", data.getImageUrlById(context, "daily_100_primetime"));
        preloadFetch(context, "", data.getImageUrlById(context, "daily_100_primetime_info"));
        preloadFetch(context, "", data.getImageUrlById(context, "super_10000"));
        preloadFetch(context, "", data.getImageUrlById(context, "super_10000_info"));
        preloadFetch(context, "", data.getImageUrlById(context, "super_coming_soon"));
        preloadFetch(context, "", data.getImageUrlById(context, "super_coming_soon"));

        /**
         * Prefetch Scratch Card Inventory background images
         */
        preloadFetch(context, "", data.getImageUrlById(context, "scratchcard_inverntory_bg"));
        preloadFetch(context, "", data.getImageUrlById(context, "scratch_card_inventory_guest_bg"));

        /**
         * Prefetch Game Info
         */
        preloadFetch(context, contentEndPoint, data.getImageUrlById(context, "widget_heading_info"));
        preloadFetch(context, contentEndPoint, data.getImageUrlById(context, "widget_heading_timer"));
        preloadFetch(context, contentEndPoint, data.getImageUrlById(context, "widget_premium"));
        preloadFetch(context, contentEndPoint, data.getImageUrlById(context, "widget_classic"));

        data.setBackgroundImages(backgroundImages);

        // Rebuilds each entry as a two-element array holding its first two values and preloads the
        // first one. An entry with fewer than two values throws.
        List<String[]> newHiwImages = new ArrayList<>();
        for (String[] val : data.getHiwImages()) {
            newHiwImages.add(new String[]{val[0], val[1]});
            preloadFetch(context, contentEndPoint, val[0]);
        }
        data.setHiwImages(newHiwImages);

        //Load Game Ads
        for (LobbyGameAd ad : data.getLobbyGameAds()) {
            preloadFetch(context, contentEndPoint, ad.getImageName());
        }

        for (Graphic graphic : data.getGraphics()) {
            // Skips blank values, ids in Constants.IGNORED_RESOURCES_NAME_LIST, and paths that
            // contain the iOS folder.
            if (!graphic.getGraphicValue().trim().equals("")) {
                String graphicId = graphic.getGraphicId();
                if (Constants.IGNORED_RESOURCES_NAME_LIST.contains(graphicId)) {
                    Log.d("IGNORED_RESOURCES", "not currect id: " + graphicId);
                    continue;
                }
                String value = graphic.getGraphicValue();
                if (!TextUtils.isEmpty(value) &&
                        !StringUtils.containsIgnoreCase(value, IOS_FOLDER_TAG)) {
                    preloadFetch(context, contentEndPoint, value);
                } else {
                    Log.d(TAG, "Filtered out iOS image: " + value);
                }
            }
        }

        preloadFetch(context, contentEndPoint, data.getGraphicById("iwUnregisteredImage_android"));
        preloadFetch(context, contentEndPoint, data.getGraphicById("iwClassicUnregisteredImage_android"));
        preloadFetch(context, contentEndPoint, data.getGraphicById("iwConnectedImage_android"));
        preloadFetch(context, contentEndPoint, data.getGraphicById("iwClassicConnectedImage_android"));
        preloadFetch(context, contentEndPoint, data.getBonusWheelValuesImage());
        preloadFetch(context, contentEndPoint, data.getMessages().getIapGridImage());

        //For Sweepstakes
        preloadFetch(context, contentEndPoint, initialize.getUser().getMonthlyPrizePrefix() + "/sweepinfo_lock");
        preloadFetch(context, contentEndPoint, initialize.getUser().getMonthlyPrizePrefix() + "/sweepinfo");

        String fbPlaceHolderImage = data.getMessages().getFbWelcomeImageAndroid();
        // The welcome image is optional and is fetched only when it is non-empty.
        if (fbPlaceHolderImage != null && fbPlaceHolderImage.length() > 0) {
            preloadFetch(context, contentEndPoint, data.getMessages().getFbWelcomeImageAndroid());
        }

        load(initialize, context);
    }

    /**
     * Sorts games by ascending level, then for each game with an id it preloads the icon and
     * loading images and stores the image set and zip URL on the Game objects. Lobby heroes get
     * the same handling before afterLoad runs.
     */
    private static void load(final Initialize initialize, final Context context) {
        final List<Game> games = initialize.getData().getGames();
        final String contentEndPoint = initialize.getData().getContentEndpoint();

        if (games != null) {
            Collections.sort(games, new Comparator<Game>() {
                @Override
                public int compare(Game gameA, Game gameB) {
                    return gameA.getLevel() - gameB.getLevel();
                }
            });
            for (Game game : games) {
                if (!TextUtils.isEmpty(game.getId())) {
                    preloadFetch(context, contentEndPoint, "games2016/" + game.getId() + "/" + game.getId());

                    // Writing these onto the game objects lets later readers of the singleton's
                    // data use the derived paths without building them again.
                    Game.ImageUrls imageUrls = getImageGameForSet(game.getId());
                    String gameZipUrl = Client.getGameLoadUrl(contentEndPoint, game.getId());
                    game.setImageUrls(imageUrls);
                    game.setGameZipUrl(gameZipUrl);

                    preloadFetch(context, contentEndPoint, game.getImageUrls().getMainIcon());
                    loadingGameImage(context, contentEndPoint, game.getId());
                    // The loading overlay was already queued by loadingGameImage; unlocked games
                    // queue it a second time, which adds another progress step.
                    if (game.isUnlocked()) {
                        preloadFetch(context, contentEndPoint, getImageGameUrlOverlay(game.getId()));
                    }
                }
            }
        }

        List<LobbyHero> lobbyHeros = initialize.getData().getLobbyHeros();
        if (lobbyHeros != null) {
            for (LobbyHero lobbyHero : lobbyHeros) {
                if (!TextUtils.isEmpty(lobbyHero.getImageName())) {
                    String imageName = lobbyHero.getImageName();
                    preloadFetch(context, contentEndPoint, imageName);
                    // Stores the relative name as the hero's URL and preloads whatever getImageUrl
                    // then returns.
                    lobbyHero.setImageUrl(imageName);
                    preloadFetch(context, contentEndPoint, lobbyHero.getImageUrl());
                }
            }
        }

        afterLoad(context, contentEndPoint);
    }

    /**
     * Builds every derived path for a game under games2016/id/id: the main icon, the loading
     * overlay, two preview images, and 17 animated frames made of the base path followed by -1
     * through -16.
     */
    private static Game.ImageUrls getImageGameForSet(String id) {
        Game.ImageUrls imageUrls = new Game.ImageUrls();
        String baseFolder = "games2016/" + id + "/" + id;

        imageUrls.setMainIcon(baseFolder);
        imageUrls.setLoadingImage(getImageGameUrlOverlay(id));

        imageUrls.setWallImage1(baseFolder + "_preview1");
        imageUrls.setWallImage2(baseFolder + "_preview2");

        imageUrls.getAnimatedIconImages().add(baseFolder);

        for (int x = 1; x <= 16; x++) {
            imageUrls.getAnimatedIconImages().add(baseFolder + "-" + x);
        }

        return imageUrls;
    }

    private static void loadingGameImage(Context context, String contentEndPoint, String gameId) {
        preloadFetch(context, contentEndPoint, Initialize.getImageGameUrlOverlay(gameId));
        preloadFetch(context, contentEndPoint, "games2016/" + gameId + "/" + gameId + "_preview1");
        preloadFetch(context, contentEndPoint, "games2016/" + gameId + "/" + gameId + "_preview2");
        preloadFetch(context, contentEndPoint, "games2016/" + gameId + "/" + gameId + "_loading_intro");
    }

    /**
     * Reads the singleton rather than a passed instance, so it does nothing until create has
     * stored one.
     */
    static void afterLoad(final Context context, final String contentEndPoint) {

        Initialize initialize = Initialize.get();
        if (initialize == null) {
            return;
        }

        InitializationData data = initialize.getData();

        // For a user at level 4 the next level-up image becomes levelups/level_up_5.
        int nextLvl = initialize.getUser().getLevel() + 1;
        data.getMessages().setNextLevelUpImage("levelups/level_up_" + nextLvl);

        if (data.getLobbyPopup() != null) {
            preloadFetch(context, contentEndPoint, data.getLobbyPopup());
        }

        List<InAppPurchaseItem> iaps = initialize.getData().getInAppPurchaseItems();
        if (iaps != null) {
            for (InAppPurchaseItem inAppPurchaseItem : iaps) {
                if (!TextUtils.isEmpty(inAppPurchaseItem.getImageName())) {
                    String imageName = inAppPurchaseItem.getImageName();
                    preloadFetch(context, contentEndPoint, imageName);
                    // Each purchase item whose image name is non-empty keeps that relative name as
                    // its image URL, and the image is preloaded.
                    inAppPurchaseItem.setImageUrl(imageName);
                }
            }

        }
    }

    /**
     * Returns the same singleton as get(); the flag does not change the result.
     */
    public static Initialize get(boolean checkGuest) {
        return get();
    }

    /**
     * Treats a missing instance or a missing user as a guest; isGuest below defaults the other
     * way.
     */
    public static boolean isUserGuest() {
        Initialize initialize = get();
        if (initialize != null) {
            User user = initialize.getUser();
            if (user != null) {
                return user.isGuest();
            }
        }
        return true;
    }

    private static final Object lock = new Object();


    /**
     * Returns null until a successful create has stored the singleton.
     */
    public static Initialize get() {
        synchronized (lock) {
            return sInitializedUser;
        }
    }

    /**
     * Needs an existing singleton; only missing data gives an empty Optional.
     */
    public static Optional<ClientSettings> clientSettings() {
        return Optional.ofNullable(Initialize.get().getData()).map(InitializationData::getClientSettings);
    }

    /**
     * Returns null when the request fails or when preloading throws. The pool is shut down on
     * every path that gets past create.
     */
    public static Initialize doInitialization(Context context, ProgressUseCase.ProgressListener callback) {
        sProgressCallback = callback;
        String initUrl = provideInitUrl(context);

        Initialize initialize = Initialize.create(initUrl);
        // The Firebase start event is sent only when the server's client settings turn Android
        // logs on.
        if (Initialize.trackAndroid(initialize)) {
            FirebaseWrapper.get(context).track("startGame", AnalyticsProvider.mapOf("time", String.valueOf(LocalDateTime.now()), "url", initUrl));
        }
        if (initialize == null || initialize.getUser() == null) {
            sPool.shutdown();
            return initialize;
        }

        try {
            User user = initialize.getUser();
            if (user != null) {
                userSubject.onNext(user);
                // Reports 1% before any preload, marking that the response arrived.
                sProgressCallback.onProgress(.01f); // loading initialized
                Log.d(TAG, "User:" + user.getUserid());
                if (!TextUtils.isEmpty(user.getUserid())) {
                    preloadAssets(initialize, context);
                }
            }
            AdjustEvent adjustEvent = new AdjustEvent("1rqbiu");
            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) {
            Log.d(TAG, "doInitialization: " + e);
            // Any exception while preloading makes the whole call return null, even though the
            // singleton is already stored.
            return null;
        } finally {
            sPool.shutdown();
        }

        return initialize;
    }

    /**
     * Falls back to the UuidDevice value when the settings lookup throws or returns null.
     */
    public static String getAndroidID(Context context) {
        String deviceId;
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
            return UuidDevice.INSTANCE.getUuid();
        }

        if (deviceId == null) {
            deviceId = UuidDevice.INSTANCE.getUuid();
        }
        return deviceId;
    }

    public static String getDeviceId() {
        return getUniqueID(ZalvoTixApplication.APP);
    }


    public static String getDeviceId(Context context) {
        return getUniqueID(context);
    }

    /**
     * Uses the telephony device id when allowed and the UuidDevice value otherwise. It joins the
     * 8-digit hex hashes of the Android ID and of that id into the form xxxx-xxxx-xxxx-xxxx. A
     * null id makes the hashing throw, which also falls back to the UuidDevice value.
     */
    private static String getUniqueID(final Context context) {
        String id = null;
        try {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    id = tManager.getDeviceId();
                } else {
                    id = UuidDevice.INSTANCE.getUuid();
                }
            } else {
                id = tManager.getDeviceId();
            }


        } catch (Exception ignored) {
            id = UuidDevice.INSTANCE.getUuid();
        }

        try {
            return asUUIDFormat(getAndroidID(context).hashCode()) + "-" + asUUIDFormat(id.hashCode());
        } catch (Exception ignored) {
            return UuidDevice.INSTANCE.getUuid();
        }

    }

    /**
     * Pads the hex form of ii to 8 digits and inserts a dash before each group of four, counting
     * from the right. For 255: ff, then 000000ff, then -0000-00ff, returned as 0000-00ff.
     */
    private static String asUUIDFormat(int ii) {
        String s = Integer.toHexString(ii);
        char[] cc = new char[8 - s.length()];
        Arrays.fill(cc, '0');
        String s2 = new String(cc) + s;
        String s3 = "";
        int i = s2.length() - 1;
        int cnt = 0;
        while (i >= 0) {
            cnt++;
            String os = s2.substring(i, i + 1);
            s3 = os + s3;
            if (cnt == 4) {
                s3 = "-" + s3;
                cnt = 0;
            }
            i--;
        }
        // Eight digits always produce a leading dash, which is removed here.
        return s3.startsWith("-") ? s3.substring(1) : s3;

    }

    /**
     * The four instant-win checks compare against the configured game ids and are false when the
     * id is null. The instance passed in must be non-null.
     */
    public static boolean isIwPremiumGame(Initialize initialize, Game game) {
        return initialize.getInstantWinnerGame() != null && initialize.getInstantWinnerGame().equals(game.getId());
    }

    public static boolean isIwClassicGame(Initialize initialize, Game game) {
        return initialize.getInstantWinnerClassicGame() != null && initialize.getInstantWinnerClassicGame().equals(game.getId());
    }

    public static boolean isIwPremiumGameById(Initialize initialize, String gameId) {
        return initialize.getInstantWinnerGame() != null && initialize.getInstantWinnerGame().equals(gameId);
    }

    public static boolean isIwClassicGameById(Initialize initialize, String gameId) {
        return initialize.getInstantWinnerClassicGame() != null && initialize.getInstantWinnerClassicGame().equals(gameId);
    }

    /**
     * Uses the singleton, so it needs initialization to have produced one.
     */
    public static boolean isIWGame(Game game) {
        return isIwPremiumGame(get(), game)
                || isIwClassicGame(get(), game);
    }

    public static boolean isIWGameById(Initialize initialize, String gameId) {
        return (initialize.getInstantWinnerGame() != null && initialize.getInstantWinnerGame().equals(gameId))
                || initialize.getInstantWinnerClassicGame() != null && initialize.getInstantWinnerClassicGame().equals(gameId);
    }

    public static boolean trackAndroid() {
        return trackAndroid(get());
    }

    /**
     * False when the instance, its data or its client settings are missing; otherwise it returns
     * the server's Android logging flag.
     */
    public static boolean trackAndroid(Initialize initialize) {
        if (initialize != null) {
            InitializationData data = initialize.getData();
            if (data != null) {
                ClientSettings clientSettings = data.getClientSettings();
                if (clientSettings != null) {
                    return clientSettings.getLogsEnabledAndroid();
                }
            }
        }
        return false;
    }

    public static boolean trackAndroid(InitializationData initializationData) {
        if (initializationData != null) {
            ClientSettings clientSettings = initializationData.getClientSettings();
            if (clientSettings != null) {
                return clientSettings.getLogsEnabledAndroid();
            }
        }
        return false;
    }

    /**
     * Stored in app preferences rather than in the response, so it survives new initializations;
     * the setter writes asynchronously through apply.
     */
    public boolean isSoundEffectsEnabled() {
        return ZalvoTixApplication.APP.getAppPreferences().getBoolean(PREF_KEY_SOUND_EFFECTS, true);
    }

    public void setSoundEffectsEnabled(boolean enabled) {
        ZalvoTixApplication
                .APP
                .getAppPreferences()
                .edit()
                .putBoolean(PREF_KEY_SOUND_EFFECTS, enabled)
                .apply();
    }

    /**
     * Linear search by exact id that returns null when no game matches. Every listed game must
     * have a non-null id.
     */
    public Game getGameForGameId(String gameId) {
        for (Game g : data.getGames()) {
            if (g.getId().equals(gameId)) {
                return g;
            }
        }

        return null;
    }

    public String getUserId() {
        return getUser().getUserid();
    }

    /**
     * data stays null if the response had no data object; callers such as preloadAssets check for
     * this.
     */
    public InitializationData getData() {
        synchronized (initMutex) {
            return data;
        }
    }

    /**
     * Returns false when no instance or user exists, unlike isUserGuest.
     */
    public static boolean isGuest() {
        return Optional.ofNullable(Initialize.get()).flatMap(initialize1 -> Optional.ofNullable(initialize1.getUser())).map(User::isGuest).orElse(false);
    }
}
