/*
 * Carries client flags, timings and strings from the initialize response, which Jackson binds from
 * snake_case and a few camelCase keys. Some fields are mapped by annotations on the field and
 * others only by annotations on their accessors. Several fields have a getter but no setter, so
 * only Jackson fills them. Primitive fields stay 0 or false when their key is missing, except
 * allowFreeButtonInLobby, which starts true. Primitives are always written on serialization, while
 * NON_NULL drops only null strings. Unknown keys are ignored.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientSettings {
    /**
     * Held as a float, so a fractional value such as 2.5 seconds is kept as is. The autochoose and
     * load-screen values below are longs instead.
     */
    @JsonProperty("autoclose_bonus_game_seconds")
    private float autoCloseBonusGameSeconds;
    @JsonProperty("autoclose_instant_win_interstitial_seconds")
    private float autoCloseInstantWinInterstitialSeconds;
    @JsonProperty("enableScratchCards")
    private boolean enableScratchCards;
    @JsonProperty("autoclose_level_up_seconds")
    private float autoCloseLevelUpSeconds;
    @JsonProperty("popup_background_color")
    private String popupBackgroundColor;
    /**
     * Starts true, so a response that omits allow_free_button_in_lobby leaves this flag on. Every
     * other boolean here is false when its key is absent.
     */
    @JsonProperty("allow_free_button_in_lobby")
    private boolean allowFreeButtonInLobby = true;
    @JsonProperty("lobby_free_show_wall")
    private boolean lobbyFreeShowWall;
    @JsonProperty("lobby_background_music")
    private String lobbyBackgroundMusic;
    /**
     * Held as a long. Under Jackson's default settings, a fractional JSON value such as 3.7 is
     * truncated to 3 rather than rejected.
     */
    @JsonProperty("autochoose_bonus_game_seconds")
    private long autochooseBonusGameSeconds;
    @JsonProperty("slot_machine_ad_delay")
    private long slotMachineAdDelay;
    @JsonProperty("initialize_load_screen_max_seconds")
    private long initialLoadScreenMaxSeconds;
    /**
     * This field and the next two have getters but no setters, so only Jackson assigns them,
     * through the field annotation.
     */
    @JsonProperty("first_entry_land_on_android")
    private String firstEntryLandOnAndroid;
    @JsonProperty("other_entry_land_on_android")
    private String otherEntryLandOnAndroid;
    @JsonProperty("show_disclaimer_android")
    private boolean showDisclaimerAndroid;
    /**
     * Not annotated here. Jackson binds it through the logs_enabled_android annotation on its
     * accessors, and the next field is bound the same way under analytics_enabled_android.
     */
    private boolean logsEnabledAndroid;
    private boolean analyticsEnabledAndroid;
    @JsonProperty("tokens_only_payout")
    private boolean tokensOnlyPayout;
    /**
     * The field name begins with is, but the accessors are isCoinBasedInstantWin and
     * setCoinBasedInstantWin. Because the field and both accessors carry coin_based_iw, they form
     * one JSON property.
     */
    @JsonProperty("coin_based_iw")
    private boolean isCoinBasedInstantWin;
    @JsonProperty("isStoreMode")
    private boolean isStoreMode;
    @JsonProperty("show_real_dollars_sweeps")
    private boolean showRealDollarSweeps;
    /**
     * Bound to share_message only by the accessor annotations, and responseThresholdLog below is
     * bound the same way to response_threshold_log.
     */
    private String shareMessage;
    private long responseThresholdLog;

    @JsonProperty("share_message")
    public String getShareMessage() {
        return shareMessage;
    }

    /**
     * Reads showTutorial2, which is declared further down with the show_tutorial_2 annotation.
     * showTutorial2Part returns the same field.
     */
    public boolean isShowTutorial2() {
        return showTutorial2;
    }
    @JsonProperty("share_message")
    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public boolean isShowDisclaimerAndroid() {
        return showDisclaimerAndroid;
    }

    public String getOtherEntryLandOnAndroid() {
        return otherEntryLandOnAndroid;
    }

    public String getFirstEntryLandOnAndroid() {
        return firstEntryLandOnAndroid;
    }

    @JsonProperty("response_threshold_log")
    public long getResponseThresholdLog() {
        return responseThresholdLog;
    }

    @JsonProperty("response_threshold_log")
    public void setResponseThresholdLog(long responseThresholdLog) {
        this.responseThresholdLog = responseThresholdLog;
    }

    /**
     * Declared after the methods that read it. Methods may refer to fields declared later, so this
     * order does not change binding or behaviour.
     */
    @JsonProperty("show_tutorial_2")
    private boolean showTutorial2;

    /**
     * Getter only, and an int, so a missing key reads as 0.
     */
    @JsonProperty("multi_sweepstake_prizes")
    private int multiSweepstakePrizes;

    @JsonProperty("season_sweepstake_name")
    private String seasonSweepstakeName;

    public boolean showTutorial2Part() {
        return showTutorial2;
    }

    public int getMultiSweepstakePrizes() {
        return multiSweepstakePrizes;
    }

    public String getSeasonSweepstakeName() {
        return seasonSweepstakeName;
    }

    public boolean isStoreMode() {
        return isStoreMode;
    }

    /**
     * Uses get rather than is for a boolean. Jackson still treats it as the getter for
     * showRealDollarSweeps, so the value is written under show_real_dollars_sweeps.
     */
    public boolean getShowRealDollarSweeps() {
        return showRealDollarSweeps;
    }

    @JsonProperty("enableScratchCards")
    public boolean isEnableScratchCards() {
        return enableScratchCards;
    }

    @JsonProperty("enableScratchCards")
    public void setEnableScratchCards(boolean enableScratchCards) {
        this.enableScratchCards = enableScratchCards;
    }

    /**
     * Not annotated, but its name matches the field autoCloseBonusGameSeconds, so Jackson joins
     * this getter and the setter below to the field's autoclose_bonus_game_seconds key.
     */
    public float getAutoCloseBonusGameSeconds() {
        return autoCloseBonusGameSeconds;
    }

    public void setAutoCloseBonusGameSeconds(float autoCloseBonusGameSeconds) {
        this.autoCloseBonusGameSeconds = autoCloseBonusGameSeconds;
    }

    @JsonProperty("autoclose_instant_win_interstitial_seconds")
    public float getAutoCloseInstantWinInterstitialSeconds() {
        return autoCloseInstantWinInterstitialSeconds;
    }

    @JsonProperty("autoclose_instant_win_interstitial_seconds")
    public void setAutoCloseInstantWinInterstitialSeconds(float autoCloseInstantWinInterstitialSeconds) {
        this.autoCloseInstantWinInterstitialSeconds = autoCloseInstantWinInterstitialSeconds;
    }

    @JsonProperty("autoclose_level_up_seconds")
    public float getAutoCloseLevelUpSeconds() {
        return autoCloseLevelUpSeconds;
    }

    @JsonProperty("autoclose_level_up_seconds")
    public void setAutoCloseLevelUpSeconds(float autoCloseLevelUpSeconds) {
        this.autoCloseLevelUpSeconds = autoCloseLevelUpSeconds;
    }

    @JsonProperty("allow_free_button_in_lobby")
    public boolean isAllowFreeButtonInLobby() {
        return allowFreeButtonInLobby;
    }

    @JsonProperty("allow_free_button_in_lobby")
    public void setAllowFreeButtonInLobby(boolean allowFreeButtonInLobby) {
        this.allowFreeButtonInLobby = allowFreeButtonInLobby;
    }

    @JsonProperty("popup_background_color")
    public String getPopupBackgroundColor() {
        return popupBackgroundColor;
    }

    @JsonProperty("popup_background_color")
    public void setPopupBackgroundColor(String popupBackgroundColor) {
        this.popupBackgroundColor = popupBackgroundColor;
    }

    @JsonProperty("lobby_free_show_wall")
    public boolean isLobbyFreeShowWall() {
        return lobbyFreeShowWall;
    }

    @JsonProperty("lobby_free_show_wall")
    public void setLobbyFreeShowWall(boolean lobbyFreeShowWall) {
        this.lobbyFreeShowWall = lobbyFreeShowWall;
    }

    @JsonProperty("lobby_background_music")
    public String getLobbyBackgroundMusic() {
        return lobbyBackgroundMusic;
    }

    @JsonProperty("lobby_background_music")
    public void setLobbyBackgroundMusic(String lobbyBackgroundMusic) {
        this.lobbyBackgroundMusic = lobbyBackgroundMusic;
    }

    @JsonProperty("autochoose_bonus_game_seconds")
    public long getAutochooseBonusGameSeconds() {
        return autochooseBonusGameSeconds;
    }

    @JsonProperty("autochoose_bonus_game_seconds")
    public void setAutochooseBonusGameSeconds(long autochooseBonusGameSeconds) {
        this.autochooseBonusGameSeconds = autochooseBonusGameSeconds;
    }

    @JsonProperty("initialize_load_screen_max_seconds")
    public long getInitialLoadScreenMaxSeconds() {
        return initialLoadScreenMaxSeconds;
    }

    @JsonProperty("initialize_load_screen_max_seconds")
    public void setInitialLoadScreenMaxSeconds(long initialLoadScreenMaxSeconds) {
        this.initialLoadScreenMaxSeconds = initialLoadScreenMaxSeconds;
    }

    @JsonProperty("slot_machine_ad_delay")
    public long getSlotMachineAdDelay() {
        return slotMachineAdDelay;
    }

    @JsonProperty("slot_machine_ad_delay")
    public void setSlotMachineAdDelay(long slotMachineAdDelay) {
        this.slotMachineAdDelay = slotMachineAdDelay;
    }

    @JsonProperty("coin_based_iw")
    public boolean isCoinBasedInstantWin() {
        return isCoinBasedInstantWin;
    }

    /**
     * Assigns the field without this, because the parameter name coinBasedInstantWin differs from
     * the field name.
     */
    @JsonProperty("coin_based_iw")
    public void setCoinBasedInstantWin(boolean coinBasedInstantWin) {
        isCoinBasedInstantWin = coinBasedInstantWin;
    }

    @JsonProperty("tokens_only_payout")
    public boolean isTokensOnlyPayout() {
        return tokensOnlyPayout;
    }

    @JsonProperty("tokens_only_payout")
    public void setTokensOnlyPayout(boolean tokensOnlyPayout) {
        this.tokensOnlyPayout = tokensOnlyPayout;
    }

    /**
     * A boolean getter in get form. Together with the setter it gives logsEnabledAndroid its JSON
     * key.
     */
    @JsonProperty("logs_enabled_android")
    public boolean getLogsEnabledAndroid() {
        return logsEnabledAndroid;
    }

    @JsonProperty("logs_enabled_android")
    public void setLogsEnabledAndroid(boolean logsEnabledAndroid) {
        this.logsEnabledAndroid = logsEnabledAndroid;
    }

    @JsonProperty("analytics_enabled_android")
    public boolean getAnalyticsEnabledAndroid() {
        return analyticsEnabledAndroid;
    }

    @JsonProperty("analytics_enabled_android")
    public void setAnalyticsEnabledAndroid(boolean analyticsEnabledAndroid) {
        this.analyticsEnabledAndroid = analyticsEnabledAndroid;
    }

    @JsonProperty("cash_share_message")
    public String getCashShareMessage() {
        return cashShareMessage;
    }

    @JsonProperty("cash_share_message")
    public void setCashShareMessage(String cashShareMessage) {
        this.cashShareMessage = cashShareMessage;
    }

    /**
     * Declared last but bound to cash_share_message by its accessors. It is null when the key is
     * absent and is then left out on serialization.
     */
    private String cashShareMessage;


}
