/*
 * Base for server response models whose JSON fields are bound by Jackson into this object. A
 * subclass provides a string resource holding the URL format and, if needed, the class to parse
 * into. getStandardWithParams builds the URL and calls get, which performs a blocking OkHttp GET
 * and parses the body. On a SUCCESS status, get copies ad settings from the cached Initialize data
 * into the app's ad manager and forwards the response's user to either Initialize or the sweep
 * user holder. Status helpers turn the parsed status into success checks and error text.
 */
package net.zalvotix.androidresub.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.ads.STWInAds;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.model.apis.GameData;
import net.zalvotix.androidresub.model.apis.PopupClicked;
import net.zalvotix.androidresub.model.apis.SpinData;
import net.zalvotix.androidresub.model.apis.SubmitPrizeInfo;
import net.zalvotix.androidresub.model.apis.UpdateValues;
import net.zalvotix.androidresub.model.common.DailyBonus;
import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.model.initialize.LevelUp;
import net.zalvotix.androidresub.model.initialize.gameIAP;
import net.zalvotix.androidresub.network.JacksonMapperFactory;
import net.zalvotix.androidresub.util.IOUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public abstract class Root<T> {
    /**
     * Guards the user field together with publishing to userSubject.
     */
    private final Object mutex = new Object();

    @JsonProperty("status")
    protected Status status;

    @JsonProperty("user")
    private User user;

    @JsonProperty("dailyBonus")
    private DailyBonus dailyBonus;

    @JsonProperty("gameIAP")
    private gameIAP gameIAP;

    @JsonProperty("instantWinnerGame")
    private String instantWinnerGame;

    @JsonProperty("instantWinnerClassicGame")
    private String instantWinnerClassicGame;

    @JsonProperty("instantGameEndTimeMillis")
    private long instantGameEndTimeMillis;

    @JsonProperty("iapNoPurchasePopup")
    private LobbyPopup iapNoPurchasePopup;

    @JsonProperty("lobbyPopup")
    private LobbyPopup lobbyPopup;

    @JsonProperty("levelUp")
    private LevelUp levelUp;

    /**
     * Serialized so emissions from different threads do not overlap; being a PublishSubject,
     * subscribers receive only users set after they subscribe.
     */
    private final Subject<User> userSubject = PublishSubject.<User>create().toSerialized();

    /**
     * Passed to the timing and connection-code logging; when null, non-200 codes are not logged.
     */
    private final RespCode respCode;

    protected Root(@Nullable RespCode respCode) {
        this.respCode = respCode;
    }

    /**
     * A missing status or status code becomes "" and so counts as failure.
     */
    public boolean isSuccess() {
        return StringUtils.equalsIgnoreCase(safeGetStatusCode(), "SUCCESS");
    }

    @NonNull
    private String safeGetStatusCode() {
        return Optional.ofNullable(getStatus())
                .map(Status::getStatusCode)
                .map(String::trim)
                .map(s -> s.toUpperCase(Locale.ENGLISH))
                .orElse("");
    }

    /**
     * Message is "CODE: MESSAGE", both trimmed and uppercased; with no status it is ": ".
     */
    public Exception error() {
        return new RuntimeException(String.format("%s: %s", getErrorCode(), getErrorMessage()));
    }

    @NonNull
    public String getErrorCode() {
        return Optional.ofNullable(getStatus())
                .map(Status::getStatusCode)
                .map(String::trim)
                .map(s -> s.toUpperCase(Locale.ENGLISH))
                .orElse("");
    }

    @NonNull
    public String getErrorMessage() {
        return Optional.ofNullable(getStatus())
                .map(Status::getErrorMessage)
                .map(String::trim)
                .map(s -> s.toUpperCase(Locale.ENGLISH))
                .orElse("");
    }

    @JsonProperty("iapNoPurchasePopup")
    public LobbyPopup getIapNoPurchasePopup() {
        return iapNoPurchasePopup;
    }

    @JsonProperty("iapNoPurchasePopup")
    public void setIapNoPurchasePopup(@Nullable LobbyPopup iapNoPurchasePopup) {
        this.iapNoPurchasePopup = iapNoPurchasePopup;
    }

    /* user */
    public User getUser() {
        synchronized (mutex) {
            return user;
        }
    }

    public void setUser(User user) {
        // Null is ignored, so the previous user stays and no event is emitted.
        if (user == null) return;
        synchronized (mutex) {
            // Assignment and emission share the lock, so events arrive in the same order as the
            // assignments.
            this.user = user;
            userSubject.onNext(user);
        }
    }

    public Observable<User> userSubject() {
        return userSubject;
    }

    @JsonProperty("status")
    public Status getStatus() {
        return status;
    }

    @JsonProperty("dailyBonus")
    public DailyBonus getDailyBonus() {
        return dailyBonus;
    }

    @JsonProperty("levelUp")
    public LevelUp getLevelUp() {
        return levelUp;
    }

    @JsonProperty("lobbyPopup")
    public LobbyPopup getLobbyPopup() {
        return lobbyPopup;
    }

    @JsonProperty("lobbyPopup")
    public void setLobbyPopup(LobbyPopup lobbyPopup) {
        this.lobbyPopup = lobbyPopup;
    }

    @JsonProperty("instantWinnerGame")
    public String getInstantWinnerGame() {
        return instantWinnerGame;
    }

    @JsonProperty("instantWinnerGame")
    public void setInstantWinnerGame(String instantUser) {
        this.instantWinnerGame = instantUser;
    }

    @JsonProperty("instantGameEndTimeMillis")
    public long getInstantGameEndTimeMillis() {
        return instantGameEndTimeMillis;
    }

    @JsonProperty("instantGameEndTimeMillis")
    public void setInstantGameEndTimeMillis(long instantGameEndTimeMillis) {
        this.instantGameEndTimeMillis = instantGameEndTimeMillis;
    }

    @JsonProperty("instantWinnerClassicGame")
    public String getInstantWinnerClassicGame() {
        return instantWinnerClassicGame;
    }

    @JsonProperty("instantWinnerClassicGame")
    public void setInstantWinnerClassicGame(String instantWinnerClassicGame) {
        this.instantWinnerClassicGame = instantWinnerClassicGame;
    }

    @JsonProperty("gameIAP")
    public gameIAP getGameIAP() {
        return gameIAP;
    }

    @JsonProperty("gameIAP")
    public void setGameIAP(gameIAP gameIAP) {
        this.gameIAP = gameIAP;
    }

    /**
     * Format arguments are endpoint, device id, user id, then the caller's params, then the app
     * version last. With two params the array has 6 slots: params at 3 and 4, version at 5. The
     * string resource's placeholders must match this order.
     */
    public T getStandardWithParams(@NonNull Context context, boolean useCache, boolean disableRetry,
                                   String... params) {

        final int resource = getUrlResourceId();

        // A resource id of 0 means the subclass did not override getUrlResourceId.
        if (resource == 0) {
            throw new IllegalStateException("getUrlResourceId should not return 0.");
        }

        Object[] formatParams = new Object[4 + params.length];
        formatParams[0] = getServerEndpoint();
        formatParams[1] = Initialize.getDeviceId(context);
        formatParams[2] = DataModule.provideRepo().userId();
        int paramIndex = 3;
        for (String s : params) {
            formatParams[paramIndex++] = s;
        }
        formatParams[paramIndex] = Constants.getVersion();
        final String url = context.getString(resource, formatParams);

        return get(url, useCache, disableRetry);
    }

    /**
     * Returns null when no client is available, when the response has no body, or when execution
     * or parsing throws IOException.
     */
    public T get(@NonNull String url, boolean useCache, boolean disableRetry) {

        Response response = null;
        OkHttpClient client = Client.get(useCache, disableRetry);
        if (client == null) {
            return null;
        }

        T rootObject = null;
        Request request = new Request.Builder().get()
                .addHeader("Connection", "keep-alive")
                .url(url)
                .build();
        Call syncCall = client.newCall(request);
        // Stays -1 if no response arrives, so the finally block logs -1 as the connection code.
        int code = -1;
        long time = System.currentTimeMillis();
        try {
            response = FirebasePerfOkHttpClient.execute(syncCall);
            InstrumentedUtil.logTimeout(time, respCode);
            code = response.code();
            if (response.body() != null) {
                rootObject = JacksonMapperFactory.create().readValue(response.body().byteStream(), getResponseClass());
                // Assumes getResponseClass is a Root subclass so the status and user fields can be
                // read directly.
                final Root<?> root = (Root<?>) rootObject;
                // Compares the raw status code case-insensitively without trimming.
                if (root.status != null && "SUCCESS".equalsIgnoreCase(root.status.getStatusCode())) {
                    User user = root.user;

                    // Ad settings come from the cached Initialize data, not this response. If
                    // Initialize or its data is missing, both the ad update and the user
                    // forwarding are skipped.
                    Initialize initialize = Initialize.get();
                    if (initialize != null) {
                        InitializationData data = initialize.getData();
                        if (data != null) {
                            ZalvoTixApplication application = ZalvoTixApplication.APP;
                            STWInAds stwAds = application.getStwAds();
                            stwAds.setServerAvailableForPlace(STWInAds.TypeAd.OnRunGame, data.getLoadingScreenAd());
                            stwAds.setServerAvailableForPlace(STWInAds.TypeAd.InGameplay, data.getInGameAd());
                            stwAds.setServerAvailableForPlace(STWInAds.TypeAd.ReturnToLobby, data.getHomeScreenAd());
                            stwAds.setServerAvailableForPlace(STWInAds.TypeAd.AfterEntries, data.getAdAfterEntries());
                            stwAds.runGameplayAdsMinutes = data.getInGameAdMinutes();
                            stwAds.showAfterXEntries = data.getAdAfterEntriesNeed();

                            // With no user in the response, the parsed object is returned as is;
                            // the finally block still closes the body.
                            if (user == null) return rootObject;
                            AnalyticsProvider.get(application).setUserId(user.getUserid());

                            // responses of in-game calls update the sweep user holder when a sweep is active
                            Stream.of(GameData.class,
                                    SpinData.class,
                                    SubmitPrizeInfo.class,
                                    PopupClicked.class,
                                    UpdateValues.class)
                                    .filter(c -> c == getResponseClass())
                                    .findFirst()
                                    .ifPresentOrElse(c -> {
                                        if (!application.provideUserHolder().isSweepPresent()) {
                                            Initialize.get().setUser(user);
                                        } else {
                                            application.provideUserHolder().set(user);
                                        }
                                    }, () -> Initialize.get().setUser(user));
                        }
                    }
                }
                return rootObject;
            }
        } catch (IOException e) {
            IOUtils.log("ROOT", "Got parsing exception", e);
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early returns above, so the body stream is
            // always released once a response exists.
            if (response != null) {
                IOUtils.close(response.body());
            }

            // Only non-200 codes are logged, including the -1 left when no response arrived.
            if (code != HttpURLConnection.HTTP_OK && respCode != null) {
                InstrumentedUtil.logConnectionCode(respCode, code);
            }
        }
        return rootObject;
    }


    @SuppressWarnings("unchecked")
    @NonNull
    protected Class<T> getResponseClass() {
        // Defaults to the runtime class, so a subclass instance parses into its own type; override
        // when the response type differs.
        return (Class<T>) getClass();
    }

    public static String getServerEndpoint() {
        // Client.host is given the built-in base address.
        return Client.host("https://slots.example/gameserver/webresources");
    }

    @StringRes
    protected int getUrlResourceId() {
        // Must be overridden by subclasses that use getStandardWithParams.
        return 0;
    }
}
