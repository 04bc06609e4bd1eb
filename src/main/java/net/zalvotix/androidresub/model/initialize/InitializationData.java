/*
 * Holds the app's initialization configuration as Jackson reads it from JSON. It covers ad
 * switches and timings, lists of games, purchases, popups and graphics, instant win limits and win
 * messages. Most fields map to one JSON key each through annotated fields or accessors. Keys that
 * match nothing are gathered into additionalProperties, and null fields are left out when the
 * object is written back. A few JsonIgnore fields, such as the animation image lists and the fc
 * strings, are filled by other code after parsing. getImageUrlById joins the graphics list with
 * the content endpoint of the data held by Initialize to build image URLs.
 */
package net.zalvotix.androidresub.model.initialize;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.STWInAnalytics.InAnalytics;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.analytics.InAppPurchaseInfo;
import net.zalvotix.androidresub.data.source.remote.CognitoConfigRemoteModel;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.megabonus.data.CollectBonus;
import net.zalvotix.androidresub.model.common.LobbyPopup;

/**
 * Unrecognised keys do not fail the parse; the JsonAnySetter below receives them first. NON_NULL
 * drops null fields, such as an unset lobbyBackground, from serialized output. Primitive fields
 * are still written at 0 or false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class InitializationData {

    /**
     * Never read from or written to JSON. It is true until setUseNewSlotFormat changes it.
     */
    @JsonIgnore
    private boolean useNewSlotFormat = true;

    public boolean isUseNewSlotFormat() {
        return useNewSlotFormat;
    }

    public void setUseNewSlotFormat(boolean useNewSlotFormat) {
        this.useNewSlotFormat = useNewSlotFormat;
    }

    /**
     * One entry of the winMessages array. percentage, messageImage and buyGameEnabled carry
     * explicit keys. messageImageURL and firstTimeImages have no annotation, so Jackson maps them
     * by their accessor names. If a message omits them, percentage stays 0 and buyGameEnabled
     * stays false.
     */
    public static class WinMessage {
        @JsonProperty("percentage")
        private float percentage;
        @JsonProperty("messageImage")
        private String messageImage;
        private boolean buyGameEnabled;
        //THIS IS THE IMAGE URL
        private String messageImageURL;
        private String[] firstTimeImages;

        @JsonProperty("percentage")
        public float getPercentage() {
            return percentage;
        }

        @JsonProperty("percentage")
        public void setPercentage(float percentage) {
            this.percentage = percentage;
        }

        @JsonProperty("messageImage")
        public String getMessageImage() {
            return messageImage;
        }

        @JsonProperty("messageImage")
        public void setMessageImage(String messageImage) {
            this.messageImage = messageImage;
        }

        @JsonProperty("buyGameEnabled")
        public boolean isBuyGameEnabled() {
            return buyGameEnabled;
        }

        @JsonProperty("buyGameEnabled")
        public void setBuyGameEnabled(boolean buyGameEnabled) {
            this.buyGameEnabled = buyGameEnabled;
        }

        public String getMessageImageURL() {
            return messageImageURL;
        }

        public void setMessageImageURL(String messageImageURL) {
            this.messageImageURL = messageImageURL;
        }

        public String[] getFirstTimeImages() {
            return firstTimeImages;
        }

        public void setFirstTimeImages(String[] firstTimeImages) {
            this.firstTimeImages = firstTimeImages;
        }

        @Override
        public String toString() {
            // Arrays.toString prints a null firstTimeImages as null instead of throwing. The
            // string fields are wrapped in quotes, so a null one prints as 'null'.
            return "WinMessage{" +
                    "firstTimeImages=" + Arrays.toString(firstTimeImages) +
                    ", percentage=" + percentage +
                    ", messageImage='" + messageImage + '\'' +
                    ", messageImageURL='" + messageImageURL + '\'' +
                    ", buyGameEnabled=" + buyGameEnabled +
                    '}';
        }
    }

    /**
     * Scans graphics in order and compares each entry's graphicId with equals. It returns the
     * first match's value, so with duplicate ids the earliest entry wins, and it returns null when
     * none matches. graphics has no default, so it has to have been set from the graphics key or
     * setGraphics before this runs.
     */
    public String getGraphicById(final String graphicId) {
        for (final Graphic graphic : graphics) {
            if (graphic.getGraphicId().equals(graphicId)) {
                return graphic.getGraphicValue();
            }
        }
        return null;
    }

    /**
     * Gets the image URL for the given id from graphics, trying the
     * android and dimension specific name first, then the plain id.
     * Returns an empty string when no URL can be built.
     */
    public String getImageUrlById(final Context ctx, final String id) {
        // First look for newer naming format, needs to have android then dimens

        String graphicName = getGraphicById("android_" + id + "_" + ctx.getString(R.string.dimen));
        // Fallback to the bare id. Example: for id lobby on a device whose dimen string is xhdpi,
        // the first lookup is android_lobby_xhdpi. If that is absent, lobby is tried, and if both
        // miss, graphicName stays null.
        if (graphicName == null) {
            graphicName = getGraphicById(id);
        }


        // Starts empty, so any missing piece below makes the method return an empty string rather
        // than null.
        String fullURL = "";
        // The endpoint comes from the data held by Initialize, not from this instance's
        // contentEndpoint. Each link in that chain and the graphic name must be non-null before
        // Client.getImageURL is called. Any null leaves the empty default.
        if (Initialize.get(true) != null && Initialize.get().getData() != null && Initialize.get().getData().getContentEndpoint() != null && graphicName != null) {
            fullURL = Client.getImageURL(Initialize.get().getData().getContentEndpoint(), graphicName);
        }

        return fullURL;
    }

    @JsonProperty("lobbyBackground")
    private String lobbyBackground;

    @JsonProperty("lobbyBackground")
    public String getLobbyBackground() {
        return lobbyBackground;
    }

    @JsonProperty("lobbyBackground")
    public void setLobbyBackground(String lobbyBackground) {
        this.lobbyBackground = lobbyBackground;
    }

    @JsonProperty("adConfig")
    private AdConfig adConfig;

    @JsonProperty("adConfig")
    public AdConfig getAdConfig() {
        return adConfig;
    }

    @JsonProperty("adConfig")
    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    /**
     * This is the date that the current initialization configuration
     * was last updated.
     */
    @JsonProperty("configurationChangeDate")
    private Date configurationChangeDate;

    @JsonProperty("configurationChangeDate")
    public Date getConfigurationChangeDate() {
        return configurationChangeDate;
    }

    @JsonProperty("configurationChangeDate")
    public void setConfigurationChangeDate(Date configurationChangeDate) {
        this.configurationChangeDate = configurationChangeDate;
    }

    /**
     * Lists like this one start empty, so a config without the key yields an empty list. A setter
     * call, including one Jackson makes for an explicit JSON null, replaces the list outright.
     */
    @JsonProperty("lobbyPopups")
    private List<LobbyPopup> lobbyPopups = new ArrayList<>();

    @JsonProperty("lobbyPopups")
    public List<LobbyPopup> getLobbyPopups() {
        return lobbyPopups;
    }

    @JsonProperty("lobbyPopups")
    public void setLobbyPopups(List<LobbyPopup> lobbyPopups) {
        this.lobbyPopups = lobbyPopups;
    }


    @JsonProperty("lobbyHeros")
    private List<LobbyHero> lobbyHeros = new ArrayList<>();

    @JsonProperty("lobbyHeros")
    public List<LobbyHero> getLobbyHeros() {
        return lobbyHeros;
    }

    @JsonProperty("lobbyHeros")
    public void setLobbyHeros(List<LobbyHero> lobbyHeros) {
        this.lobbyHeros = lobbyHeros;
    }

    @JsonProperty("generalWinners")
    private List<String> generalWinners = new ArrayList<>();

    @JsonProperty("generalWinners")
    public List<String> getGeneralWinners() {
        return generalWinners;
    }

    @JsonProperty("generalWinners")
    public void setGeneralWinners(List<String> generalWinners) {
        this.generalWinners = generalWinners;
    }

    /**
     * Top-level flag, separate from the field of the same name on each WinMessage.
     */
    @JsonProperty("buyGameEnabled")
    private boolean buyGameEnabled;

    @JsonProperty("buyGameEnabled")
    public boolean isBuyGameEnabled() {
        return buyGameEnabled;
    }

    @JsonProperty("buyGameEnabled")
    public void setBuyGameEnabled(boolean buyGameEnabled) {
        this.buyGameEnabled = buyGameEnabled;
    }


    @JsonProperty("rentGameEnabled")
    private boolean rentGameEnabled;

    @JsonProperty("rentGameEnabled")
    public boolean isRentGameEnabled() {
        return rentGameEnabled;
    }

    @JsonProperty("rentGameEnabled")
    public void setRentGameEnabled(boolean rentGameEnabled) {
        this.rentGameEnabled = rentGameEnabled;
    }

    @JsonProperty("games")
    private List<Game> games = new ArrayList<>();

    /**
     * Static, so one lock is shared by every InitializationData instance. It covers only reading
     * and replacing the games reference in getGames and setGames.
     */
    private static final Object mutext = new Object();

    @JsonProperty("games")
    public List<Game> getGames() {
        // Returns the stored list itself, not a copy. The lock is released on return, so a
        // caller's iteration runs outside it.
        synchronized (mutext) {
            return games;
        }
    }

    @JsonProperty("games")
    public void setGames(List<Game> games) {
        synchronized (mutext) {
            this.games = games;
        }
    }

    /**
     * Kept separate from inAppPurchaseInfo below, which is read from the iapcodes key.
     */
    @JsonProperty("inAppPurchaseItems")
    private List<InAppPurchaseItem> inAppPurchaseItems = new ArrayList<>();

    @JsonProperty("inAppPurchaseItems")
    public List<InAppPurchaseItem> getInAppPurchaseItems() {
        return inAppPurchaseItems;
    }

    @JsonProperty("inAppPurchaseItems")
    public void setInAppPurchaseItems(List<InAppPurchaseItem> inAppPurchaseItems) {
        this.inAppPurchaseItems = inAppPurchaseItems;
    }

    /**
     * Filled from the iapcodes key, not from a key named after the field.
     */
    @JsonProperty("iapcodes")
    private List<InAppPurchaseInfo> inAppPurchaseInfo = new ArrayList<>();

    @JsonProperty("iapcodes")
    public List<InAppPurchaseInfo> getInAppPurchaseInfo() {
        return inAppPurchaseInfo;
    }

    @JsonProperty("iapcodes")
    public void setInAppPurchaseInfo(List<InAppPurchaseInfo> inAppPurchaseInfo) {
        this.inAppPurchaseInfo = inAppPurchaseInfo;
    }


    /**
     * getImageUrlById reads this value through Initialize's data rather than from the instance it
     * is called on.
     */
    @JsonProperty("contentEndpoint")
    private String contentEndpoint;

    @JsonProperty("contentEndpoint")
    public String getContentEndpoint() {
        return contentEndpoint;
    }

    @JsonProperty("contentEndpoint")
    public void setContentEndpoint(String contentEndpoint) {
        this.contentEndpoint = contentEndpoint;
    }

    @JsonProperty("faqSections")
    private List<FaqSection> faqSections = new ArrayList<>();

    @JsonProperty("faqSections")
    public List<FaqSection> getFaqSections() {
        return faqSections;
    }

    @JsonProperty("faqSections")
    public void setFaqSections(List<FaqSection> faqSections) {
        this.faqSections = faqSections;
    }


    @JsonProperty("bonusWheelValuesImage")
    private String bonusWheelValuesImage;

    @JsonProperty("megaBonusWheelValuesImage")
    public String getBonusWheelValuesImage() {
        return bonusWheelValuesImage;
    }

    @JsonProperty("megaBonusWheelValuesImage")
    public void setBonusWheelValuesImage(String bonusWheelValuesImage) {
        this.bonusWheelValuesImage = bonusWheelValuesImage;
    }

    /**
     * Not part of the JSON. It starts at 0 and changes only through its setter.
     */
    @JsonIgnore
    private long bonusScratchesToAward = 0;

    public long getBonusScratchesToAward() {
        return bonusScratchesToAward;
    }

    public void setBonusScratchesToAward(long bonusScratchesToAward) {
        this.bonusScratchesToAward = bonusScratchesToAward;
    }

    /**
     * Catch-all for keys that match no declared property. It starts empty, is never replaced, and
     * is returned directly, so callers share this map.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();


    /**
     * On serialization, every collected entry is written back as a top-level key beside the
     * declared properties.
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Jackson calls this once for each unmatched key while reading, and no key is filtered. A
     * repeated key replaces the earlier value. A nested object arrives as a Map and an array as a
     * List.
     */
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Has no default, so it stays null when the key is absent, unlike the list fields.
     */
    @JsonProperty("winMessages")
    private WinMessage[] winMessages;

    @JsonProperty("winMessages")
    public WinMessage[] getWinMessages() {
        return winMessages;
    }

    @JsonProperty("winMessages")
    public void setWinMessages(WinMessage[] winMessages) {
        this.winMessages = winMessages;
    }

    /**
     * Kept out of JSON and not initialised, so it is null until set. The animation image lists
     * below start empty instead.
     */
    @JsonIgnore
    private ArrayList<String> firstTimeImages;

    public ArrayList<String> getFirstTimeImages() {
        return firstTimeImages;
    }

    public void setFirstTimeImages(ArrayList<String> firstTimeImages) {
        this.firstTimeImages = firstTimeImages;
    }

    @JsonProperty("lobbyPopup")
    private String lobbyPopup;

    @JsonProperty("lobbyPopup")
    public String getLobbyPopup() {
        return lobbyPopup;
    }

    @JsonProperty("lobbyPopup")
    public void setLobbyPopup(String lobbyPopup) {
        this.lobbyPopup = lobbyPopup;
    }


    @JsonProperty("backgroundImages")
    private BackgroundImages backgroundImages;

    @JsonProperty("backgroundImages")
    public BackgroundImages getBackgroundImages() {
        return backgroundImages;
    }

    @JsonProperty("backgroundImages")
    public void setBackgroundImages(BackgroundImages backgroundImages) {
        this.backgroundImages = backgroundImages;
    }

    @JsonProperty("homeScreenAd")
    private boolean homeScreenAd;

    @JsonProperty("homeScreenAd")
    public boolean getHomeScreenAd() {
        return this.homeScreenAd;
    }

    @JsonProperty("homeScreenAd")
    public void setHomeScreenAd(boolean homeScreenAd) {
        this.homeScreenAd = homeScreenAd;
    }

    /**
     * The field itself has no annotation; the annotated getter and setter bind it to promoCodeAd.
     * bonusClaimAd, cognitoConfig, adInterstitialSecondsDelay, outOfCoins and signInPopup are
     * bound the same way.
     */
    private boolean promoCodeAd;

    @JsonProperty("promoCodeAd")
    public boolean getPromoCodeAd() {
        return this.promoCodeAd;
    }

    @JsonProperty("promoCodeAd")
    public void setPromoCodeAd(boolean promoCodeAd) {
        this.promoCodeAd = promoCodeAd;
    }

    private boolean bonusClaimAd;

    @JsonProperty("bonusClaimAd")
    public boolean getBonusClaimAd() {
        return this.bonusClaimAd;
    }

    @JsonProperty("bonusClaimAd")
    public void setBonusClaimAd(boolean bonusClaimAd) {
        this.bonusClaimAd = bonusClaimAd;
    }

    // Whether the loading screen should show an ad
    @JsonProperty("loadingScreenAd")
    private boolean loadingScreenAd;

    @JsonProperty("loadingScreenAd")
    public boolean getLoadingScreenAd() {
        return this.loadingScreenAd;
    }

    @JsonProperty("loadingScreenAd")
    public void setLoadingScreenAd(boolean loadingScreenAd) {
        this.loadingScreenAd = loadingScreenAd;
    }


    /**
     * Like every int property here, it is 0 when the key is absent, and no range is checked.
     */
    @JsonProperty("iapVisitsBeforeFreeScreen")
    private int iapVisitsBeforeFreeScreen;

    @JsonProperty("iapVisitsBeforeFreeScreen")
    public int getIapVisitsBeforeFreeScreen() {
        return iapVisitsBeforeFreeScreen;
    }

    @JsonProperty("iapVisitsBeforeFreeScreen")
    public void setIapVisitsBeforeFreeScreen(int iapVisitsBeforeFreeScreen) {
        this.iapVisitsBeforeFreeScreen = iapVisitsBeforeFreeScreen;
    }

    @JsonProperty("freeSectionEnabled")
    private boolean freeSectionEnabled;

    @JsonProperty("freeSectionEnabled")
    public boolean isFreeSectionEnabled() {
        return freeSectionEnabled;
    }

    @JsonProperty("freeSectionEnabled")
    public void setFreeSectionEnabled(boolean freeSectionEnabled) {
        this.freeSectionEnabled = freeSectionEnabled;
    }


    /**
     * Each element of the hiwimages array is itself an array of strings. The field is null when
     * the key is absent.
     */
    @JsonProperty("hiwimages")
    private List<String[]> hiwImages;

    @JsonProperty("hiwimages")
    public List<String[]> getHiwImages() {
        return hiwImages;
    }

    @JsonProperty("hiwimages")
    public void setHiwImages(List<String[]> hiwImages) {
        this.hiwImages = hiwImages;
    }

    // not on json config
    @JsonIgnore
    private ArrayList<String> instantWinAnimationImages = new ArrayList<>();

    /**
     * This list and lobbyBackgroundAnimationImages start empty and are excluded from JSON in both
     * directions. Their contents come only from callers of the setters or from list methods called
     * on the returned reference.
     */
    @JsonIgnore
    public ArrayList<String> getInstantWinAnimationImages() {
        return this.instantWinAnimationImages;
    }

    @JsonIgnore
    public void setInstantWinAnimationImages(ArrayList<String> instantWinAnimationImages) {
        this.instantWinAnimationImages = instantWinAnimationImages;
    }

    @JsonIgnore
    private ArrayList<String> lobbyBackgroundAnimationImages = new ArrayList<>();

    @JsonIgnore
    public ArrayList<String> getLobbyBackgroundAnimationImages() {
        return this.lobbyBackgroundAnimationImages;
    }

    @JsonIgnore
    public void setLobbyBackgroundAnimationImages(ArrayList<String> lobbyBackgroundAnimationImages) {
        this.lobbyBackgroundAnimationImages = lobbyBackgroundAnimationImages;
    }


    @JsonProperty("lobbyBackgroundAnimation")
    private String lobbyBackgroundAnimation;

    @JsonProperty("lobbyBackgroundAnimation")
    public String getLobbyBackgroundAnimation() {
        return lobbyBackgroundAnimation;
    }

    @JsonProperty("lobbyBackgroundAnimation")
    public void setLobbyBackgroundAnimation(String lobbyBackgroundAnimation) {
        this.lobbyBackgroundAnimation = lobbyBackgroundAnimation;
    }

    @JsonProperty("instantWinInterstitialTimeoutSeconds")
    private int instantWinInterstitialTimeoutSeconds;

    @JsonProperty("instantWinInterstitialTimeoutSeconds")
    public int getInstantWinInterstitialTimeoutSeconds() {
        return instantWinInterstitialTimeoutSeconds;
    }

    @JsonProperty("instantWinInterstitialTimeoutSeconds")
    public void setInstantWinInterstitialTimeoutSeconds(int instantWinInterstitialTimeoutSeconds) {
        this.instantWinInterstitialTimeoutSeconds = instantWinInterstitialTimeoutSeconds;
    }

    @JsonProperty("instantWinMinLines")
    private int instantWinMinLines;

    @JsonProperty("instantWinMinLines")
    public int getInstantWinMinLines() {
        return instantWinMinLines;
    }

    @JsonProperty("instantWinMinLines")
    public void setInstantWinMinLines(int instantWinMinLines) {
        this.instantWinMinLines = instantWinMinLines;
    }

    @JsonProperty("instantWinMinBet")
    private int instantWinMinBet;

    @JsonProperty("instantWinMinBet")
    public int getInstantWinMinBet() {
        return instantWinMinBet;
    }

    @JsonProperty("instantWinMinBet")
    public void setInstantWinMinBet(int instantWinMinBet) {
        this.instantWinMinBet = instantWinMinBet;
    }

    @JsonProperty("iapDaysSincePurchaseBeforeFreeScreen")
    private int iapDaysSincePurchaseBeforeFreeScreen;

    @JsonProperty("iapDaysSincePurchaseBeforeFreeScreen")
    public int getIapDaysSincePurchaseBeforeFreeScreen() {
        return iapDaysSincePurchaseBeforeFreeScreen;
    }

    @JsonProperty("iapDaysSincePurchaseBeforeFreeScreen")
    public void setIapDaysSincePurchaseBeforeFreeScreen(int iapDaysSincePurchaseBeforeFreeScreen) {
        this.iapDaysSincePurchaseBeforeFreeScreen = iapDaysSincePurchaseBeforeFreeScreen;
    }

    @JsonProperty("minLevelForIWImageChange")
    private int minLevelForIWImageChange;

    @JsonProperty("minLevelForIWImageChange")
    public int getMinLevelForIWImageChange() {
        return minLevelForIWImageChange;
    }

    @JsonProperty("minLevelForIWImageChange")
    public void setMinLevelForIWImageChange(int minLevelForIWImageChange) {
        this.minLevelForIWImageChange = minLevelForIWImageChange;
    }

    @JsonProperty("inGameAdMinutes")
    private int inGameAdMinutes;

    @JsonProperty("inGameAdMinutes")
    public int getInGameAdMinutes() {
        return this.inGameAdMinutes;
    }

    @JsonProperty("inGameAdMinutes")
    public void setInGameAdMinutes(int inGameAdMinutes) {
        this.inGameAdMinutes = inGameAdMinutes;
    }


    /**
     * A count paired with the adAfterEntries flag below. Each comes from its own key, and nothing
     * here checks one against the other.
     */
    @JsonProperty("adAfterEntriesNeed")
    private int adAfterEntriesNeed;

    @JsonProperty("adAfterEntriesNeed")
    public int getAdAfterEntriesNeed() {
        return this.adAfterEntriesNeed;
    }

    @JsonProperty("adAfterEntriesNeed")
    public void setAdAfterEntriesNeed(int adAfterEntriesNeed) {
        this.adAfterEntriesNeed = adAfterEntriesNeed;
    }


    @JsonProperty("adAfterEntries")
    private boolean adAfterEntries;

    @JsonProperty("adAfterEntries")
    public boolean getAdAfterEntries() {
        return this.adAfterEntries;
    }

    @JsonProperty("adAfterEntries")
    public void setAdAfterEntries(boolean adAfterEntries) {
        this.adAfterEntries = adAfterEntries;
    }

    @JsonProperty("inGameAd")
    private boolean inGameAd;

    @JsonProperty("inGameAd")
    public boolean getInGameAd() {
        return this.inGameAd;
    }

    @JsonProperty("inGameAd")
    public void setInGameAd(boolean inGameAd) {
        this.inGameAd = inGameAd;
    }

    @JsonProperty("arpdaufb")
    private float arpdaufb;

    @JsonProperty("arpdaufb")
    public float getArpdaufb() {
        return this.arpdaufb;
    }

    @JsonProperty("arpdaufb")
    public void setArpdaufb(float arpdaufb) {
        this.arpdaufb = arpdaufb;
    }


    @JsonProperty("kochavaAnalytics")
    private boolean kochavaAnalytics;

    @JsonProperty("kochavaAnalytics")
    public boolean getKochavaAnalytics() {
        return this.kochavaAnalytics;
    }

    /**
     * Runs during parsing as well as on direct calls. It stores the flag, then may switch the
     * matching InAnalytics.Analytics entry on for the instance tied to ZalvoTixApplication.APP.
     */
    @JsonProperty("kochavaAnalytics")
    public void setKochavaAnalytics(boolean enable) {
        this.kochavaAnalytics = enable;

        // Only true reaches setEnable. A false value is stored but makes no call, so an entry
        // already enabled in InAnalytics is left as it is.
        if (kochavaAnalytics) {
            InAnalytics.getInstance(ZalvoTixApplication.APP).setEnable(InAnalytics.Analytics.KOCHAVA, this.kochavaAnalytics);
        }
    }

    @JsonProperty("messages")
    private Messages messages;

    @JsonProperty("messages")
    public Messages getMessages() {
        return messages;
    }

    @JsonProperty("messages")
    public void setMessages(Messages messages) {
        this.messages = messages;
    }

    /**
     * Only the setter names consecutiveDays. The public getter has the same implicit name, so
     * Jackson treats the field and both accessors as one property. The value is kept as a String.
     */
    private String consecutiveDays;

    public String getConsecutiveDays() {
        return consecutiveDays;
    }

    @JsonProperty("consecutiveDays")
    public void setConsecutiveDays(String consecutiveDays) {
        this.consecutiveDays = consecutiveDays;
    }

    @JsonProperty("clientSettings")
    private ClientSettings clientSettings;

    @JsonProperty("clientSettings")
    public ClientSettings getClientSettings() {
        return clientSettings;
    }

    @JsonProperty("clientSettings")
    public void setClientSettings(ClientSettings clientSettings) {
        this.clientSettings = clientSettings;
    }


    /**
     * Read from the fbReg key and parsed as a LobbyPopup, the same type used for several other
     * popups here.
     */
    @JsonProperty("fbReg")
    private LobbyPopup fbRegPop;

    @JsonProperty("fbReg")
    public LobbyPopup getFbRegPop() {
        return fbRegPop;
    }

    @JsonProperty("fbReg")
    public void setFbRegPop(LobbyPopup fbRegPop) {
        this.fbRegPop = fbRegPop;
    }

    /**
     * The field annotation alone binds recentWinners; the accessors below carry none.
     */
    @JsonProperty("recentWinners")
    private List<RecentWinner> recentWinners = new ArrayList<>();


    public List<RecentWinner> getRecentWinners() {
        return recentWinners;
    }

    public void setRecentWinners(List<RecentWinner> recentWinners) {
        this.recentWinners = recentWinners;
    }

    @JsonProperty("initializationPopup")
    private LobbyPopup initializationPopup;

    @JsonProperty("initializationPopup")
    public LobbyPopup getInitializationPopup() {
        return initializationPopup;
    }

    @JsonProperty("initializationPopup")
    public void setInitializationPopup(LobbyPopup initializationPopup) {
        this.initializationPopup = initializationPopup;
    }

    @JsonProperty("instantWinAnimation")
    private String instantWinAnimation;

    @JsonProperty("instantWinAnimation")
    public String getInstantWinAnimation() {
        return instantWinAnimation;
    }

    @JsonProperty("instantWinAnimation")
    public void setInstantWinAnimation(String instantWinAnimation) {
        this.instantWinAnimation = instantWinAnimation;
    }

    @JsonProperty("instantWinClassicAnimation")
    private String instantWinClassicAnimation;

    @JsonProperty("instantWinClassicAnimation")
    public String getInstantWinClassicAnimation() {
        return instantWinClassicAnimation;
    }

    @JsonProperty("instantWinClassicAnimation")
    public void setInstantWinClassicAnimation(String instantWinClassicAnimation) {
        this.instantWinClassicAnimation = instantWinClassicAnimation;
    }

    // not on json config

    @JsonIgnore
    private ArrayList<String> instantWinClassicAnimationImages = new ArrayList<>();

    /**
     * The JsonIgnore on the field also covers these unannotated accessors, so this list is never
     * read or written as JSON. It starts empty.
     */
    public ArrayList<String> getInstantWinClassicAnimationImages() {
        return this.instantWinClassicAnimationImages;
    }

    public void setInstantWinClassicAnimationImages(ArrayList<String> instantWinClassicAnimationImages) {
        this.instantWinClassicAnimationImages = instantWinClassicAnimationImages;
    }

    @JsonProperty("instantWinClassicMinLines")
    private int instantWinClassicMinLines;

    @JsonProperty("instantWinClassicMinLines")
    public int getInstantWinClassicMinLines() {
        return instantWinClassicMinLines;
    }

    @JsonProperty("instantWinClassicMinLines")
    public void setInstantWinClassicMinLines(int instantWinClassicMinLines) {
        this.instantWinClassicMinLines = instantWinClassicMinLines;
    }

    @JsonProperty("lobbyGameAds")
    private List<LobbyGameAd> lobbyGameAds = new ArrayList<>();

    @JsonProperty("lobbyGameAds")
    public List<LobbyGameAd> getLobbyGameAds() {
        return lobbyGameAds;
    }

    @JsonProperty("lobbyGameAds")
    public void setLobbyGameAds(List<LobbyGameAd> lobbyGameAds) {
        this.lobbyGameAds = lobbyGameAds;
    }

    /**
     * No default list, so it is null until the graphics key is read or setGraphics is called.
     * getGraphicById iterates it directly.
     */
    @JsonProperty("graphics")
    private List<Graphic> graphics;

    public List<Graphic> getGraphics() {
        return graphics;
    }

    public void setGraphics(List<Graphic> graphics) {
        this.graphics = graphics;
    }

    /**
     * Integer lists for the classic and new payouts. Both are null when their keys are absent.
     */
    @JsonProperty("iwClassicPayouts")
    private List<Integer> iwClassicPayouts;

    @JsonProperty("iwClassicPayouts")
    public List<Integer> getIwClassicPayouts() {
        return iwClassicPayouts;
    }

    @JsonProperty("iwClassicPayouts")
    public void setIwClassicPayouts(List<Integer> iwClassicPayouts) {
        this.iwClassicPayouts = iwClassicPayouts;
    }

    @JsonProperty("iwNewPayouts")
    private List<Integer> iwNewPayouts;

    @JsonProperty("iwNewPayouts")
    public List<Integer> getIwNewPayouts() {
        return iwNewPayouts;
    }

    @JsonProperty("iwNewPayouts")
    public void setIwNewPayouts(List<Integer> iwNewPayouts) {
        this.iwNewPayouts = iwNewPayouts;
    }


    @JsonProperty("instantWinClassicMinBet")
    private int instantWinClassicMinBet;

    @JsonProperty("instantWinClassicMinBet")
    public int getInstantWinClassicMinBet() {
        return instantWinClassicMinBet;
    }

    @JsonProperty("instantWinClassicMinBet")
    public void setInstantWinClassicMinBet(int instantWinClassicMinBet) {
        this.instantWinClassicMinBet = instantWinClassicMinBet;
    }

    private CognitoConfigRemoteModel cognitoConfig;

    @JsonProperty("cognitoConfig")
    public CognitoConfigRemoteModel getCognitoConfig() {
        return cognitoConfig;
    }

    @JsonProperty("cognitoConfig")
    public void setCognitoConfig(CognitoConfigRemoteModel cognitoConfig) {
        this.cognitoConfig = cognitoConfig;
    }

    private int adInterstitialSecondsDelay;

    @JsonProperty("adInterstitialSecondsDelay")
    public int getAdInterstitialSecondsDelay() {
        return adInterstitialSecondsDelay;
    }

    @JsonProperty("adInterstitialSecondsDelay")
    public void setAdInterstitialSecondsDelay(int adInterstitialSecondsDelay) {
        this.adInterstitialSecondsDelay = adInterstitialSecondsDelay;
    }

    private LobbyPopup outOfCoins;

    @JsonProperty("outOfCoins")
    public void setOutOfCoins(LobbyPopup outOfCoins) {
        this.outOfCoins = outOfCoins;
    }

    @JsonProperty("outOfCoins")
    public LobbyPopup getOutOfCoins() {
        return outOfCoins;
    }

    /**
     * Package-private, so classes in this package can read collectBonus directly as well as
     * through the getter.
     */
    @JsonProperty("collectBonus")
    CollectBonus collectBonus;

    public CollectBonus getCollectBonus() {
        return collectBonus;
    }

    public void setCollectBonus(final CollectBonus collectBonus) {
        this.collectBonus = collectBonus;
    }

    /**
     * The JSON key is playersClub while the field and accessors say playerClub. The field
     * annotation sets the key that is read.
     */
    @JsonProperty("playersClub")
    private LobbyPopup playerClub;

    public LobbyPopup getPlayerClub() {
        return playerClub;
    }

    public void setPlayerClub(final LobbyPopup playerClub) {
        this.playerClub = playerClub;
    }

    /**
     * These three fc strings exist only at runtime and are null until set. They never come from or
     * go to JSON.
     */
    @JsonIgnore
    private String fcUnlockText;

    @JsonIgnore
    private String fcWelcomeUrl;

    @JsonIgnore
    private String fcFriendsUrl;

    @JsonIgnore
    public String getFcUnlockText() {
        return fcUnlockText;
    }

    @JsonIgnore
    public void setFcUnlockText(String fcUnlockText) {
        this.fcUnlockText = fcUnlockText;
    }

    @JsonIgnore
    public String getFcWelcomeUrl() {
        return fcWelcomeUrl;
    }

    @JsonIgnore
    public void setFcWelcomeUrl(String fcWelcomeUrl) {
        this.fcWelcomeUrl = fcWelcomeUrl;
    }

    @JsonIgnore
    public String getFcFriendsUrl() {
        return fcFriendsUrl;
    }

    @JsonIgnore
    public void setFcFriendsUrl(String fcFriendsUrl) {
        this.fcFriendsUrl = fcFriendsUrl;
    }

    private LobbyPopup signInPopup;

    @JsonProperty("signInPopup")
    public LobbyPopup getSignInPopup() {
        return signInPopup;
    }

    @JsonProperty("signInPopup")
    public void setSignInPopup(LobbyPopup signInPopup) {
        this.signInPopup = signInPopup;
    }
}
