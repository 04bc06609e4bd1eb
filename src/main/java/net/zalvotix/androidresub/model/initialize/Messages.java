/*
 * Holds the values of the initialize data packet as a flat Jackson-bound bean. Each annotated
 * field maps one JSON key, often under a different Java name, and keys with no matching property
 * land in additionalProperties through the any-setter and are written back at top level by the
 * any-getter. Values are kept exactly as received, mostly as strings; getFuseVideoReward is the
 * one accessor that converts, parsing its text to an int on each call. Null fields are omitted
 * when the object is serialized.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages model representation for initialize data packet.
 *
 */

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Messages {

    /**
     * Image references here and in iapOverlayImage and iapGridImage are stored as the received
     * text; nothing in this class resolves them.
     */
    @JsonProperty("iapBackgroundImage")
    private String iapBackgroundImage;

    /**
     * The price stays the raw string from the packet; this class neither parses nor formats it,
     * and the same holds for purchaseprice.
     */
    @JsonProperty("rentprice")
    private String rentprice;

    /**
     * Like termsURL, rulesURL and privacyURL, this is an unvalidated string; a missing key leaves
     * null, and the field is then dropped on output.
     */
    @JsonProperty("eulaURL")
    private String eulaURL;

    /**
     * Handles such as this, facebookUser and instagramUser are plain strings with nothing added or
     * stripped.
     */
    @JsonProperty("twitterUser")
    private String twitterUser;

    /**
     * The JSON key is snake_case while the field is camelCase. Jackson matches the annotated
     * string, so renaming the field is harmless, but changing the string breaks binding.
     */
    @JsonProperty("fbwin_title")
    private String fbwinTitle;

    @JsonProperty("disclaimer")
    private String disclaimer;

    @JsonProperty("fbinvite_body")
    private String fbinviteBody;

    @JsonProperty("termsURL")
    private String termsURL;

    @JsonProperty("purchaseprice")
    private String purchaseprice;

    @JsonProperty("rulesURL")
    private String rulesURL;

    @JsonProperty("facebookUser")
    private String facebookUser;

    @JsonProperty("fbwin_body")
    private String fbwinBody;

    @JsonProperty("privacyURL")
    private String privacyURL;

    /**
     * The key is all lowercase. Jackson matches names case-sensitively by default, so a
     * differently cased key in the packet would end up in additionalProperties instead.
     */
    @JsonProperty("emailbody")
    private String emailBody;

    @JsonProperty("bonusamounttext")
    private String bonusAmountText;

    @JsonProperty("friendbonusmessage")
    private String friendBonusMessage;

    @JsonProperty("friendgiftmessage")
    private String friendGiftMessage;

    @JsonProperty("iapOverlayImage")
    private String iapOverlayImage;

    @JsonProperty("iapGridImage")
    private String iapGridImage;

    @JsonProperty("free_tab_text")
    private String freeTabText;

    /**
     * Stored as text even though getFuseVideoReward hands it out as an int; the conversion happens
     * on every read, not once when the value is set.
     */
    @JsonProperty("fuse_video_reward")
    private String fuseVideoReward;

    /**
     * Kept as a single string; no splitting into individual positions happens in this class.
     */
    @JsonProperty("free_tiles_positions")
    private String freeTilesPositions;

    @JsonProperty("friend_gift_received_message")
    private String friendGiftReceivedMessage;

    /**
     * Primitive int, so a missing key reads as 0 and serialization always includes it.
     */
    @JsonProperty("first_ux_images_count")
    private int firstUXImagesCount;

    private String nextLevelUpImage;
    private List<String> tokensHolderBackgroundAnimations = new ArrayList<>();

    @JsonProperty("daily_bonus_fine_print")
    private String dailyBonusFinePrint;

    @JsonProperty("free_background")
    private String freeBackground;

    /**
     * Received as one string; any breakdown into separate bet values is not done here.
     */
    @JsonProperty("bet_steps")
    private String betSteps;

    /**
     * Taken from spin_minimum_time as given; the Seconds suffix exists only in the Java name and
     * no unit conversion is done here.
     */
    @JsonProperty("spin_minimum_time")
    private float spinMinimumTimeSeconds;

    @JsonProperty("fyber_video_reward")
    private String fyberVideoReward;

    /**
     * The Android-specific key name differs entirely from the Java name, so searching the packet
     * for fbWelcomeImageAndroid will not find it.
     */
    @JsonProperty("fconnect_welcome_image_android")
    private String fbWelcomeImageAndroid;

    @JsonProperty("classics_separator")
    private String classicsSeparator;

    @JsonProperty("claim_hourly_bonus_button")
    private String claimHourlyBonusButton;

    @JsonProperty("inAppBuyCoins")
    private String inAppBuyCoins;

    @JsonProperty("take_coins_win_message")
    private String takeCoinsWinMessage;

    /**
     * Bound to the youtubeChannel key although the field and accessors say user, so getYoutubeUser
     * returns the channel value.
     */
    @JsonProperty("youtubeChannel")
    private String youtubeUser;

    @JsonProperty("instagramUser")
    private String instagramUser;


    /**
     * Receives every key with no declared property through setAdditionalProperty, so new keys sent
     * in the packet are kept rather than lost.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return iap background image name
     */
    @JsonProperty("iapBackgroundImage")
    public String getIapBackgroundImage() {
        return iapBackgroundImage;
    }

    @JsonProperty("iapBackgroundImage")
    public void setIapBackgroundImage(String iapBackgroundImage) {
        this.iapBackgroundImage = iapBackgroundImage;
    }

    @JsonProperty("rentprice")
    public String getRentprice() {
        return rentprice;
    }

    @JsonProperty("rentprice")
    public void setRentprice(String rentprice) {
        this.rentprice = rentprice;
    }

    @JsonProperty("eulaURL")
    public String getEulaURL() {
        return eulaURL;
    }

    @JsonProperty("eulaURL")
    public void setEulaURL(String eulaURL) {
        this.eulaURL = eulaURL;
    }

    @JsonProperty("twitterUser")
    public String getTwitterUser() {
        return twitterUser;
    }

    @JsonProperty("twitterUser")
    public void setTwitterUser(String twitterUser) {
        this.twitterUser = twitterUser;
    }

    @JsonProperty("fbwin_title")
    public String getFbwinTitle() {
        return fbwinTitle;
    }

    @JsonProperty("fbwin_title")
    public void setFbwinTitle(String fbwinTitle) {
        this.fbwinTitle = fbwinTitle;
    }

    @JsonProperty("disclaimer")
    public String getDisclaimer() {
        return disclaimer;
    }

    @JsonProperty("disclaimer")
    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    @JsonProperty("fbinvite_body")
    public String getFbinviteBody() {
        return fbinviteBody;
    }

    @JsonProperty("fbinvite_body")
    public void setFbinviteBody(String fbinviteBody) {
        this.fbinviteBody = fbinviteBody;
    }

    @JsonProperty("termsURL")
    public String getTermsURL() {
        return termsURL;
    }

    @JsonProperty("termsURL")
    public void setTermsURL(String termsURL) {
        this.termsURL = termsURL;
    }

    @JsonProperty("purchaseprice")
    public String getPurchaseprice() {
        return purchaseprice;
    }

    @JsonProperty("purchaseprice")
    public void setPurchaseprice(String purchaseprice) {
        this.purchaseprice = purchaseprice;
    }

    @JsonProperty("rulesURL")
    public String getRulesURL() {
        return rulesURL;
    }

    @JsonProperty("rulesURL")
    public void setRulesURL(String rulesURL) {
        this.rulesURL = rulesURL;
    }

    @JsonProperty("facebookUser")
    public String getFacebookUser() {
        return facebookUser;
    }

    @JsonProperty("facebookUser")
    public void setFacebookUser(String facebookUser) {
        this.facebookUser = facebookUser;
    }

    @JsonProperty("fbwin_body")
    public String getFbwinBody() {
        return fbwinBody;
    }

    @JsonProperty("fbwin_body")
    public void setFbwinBody(String fbwinBody) {
        this.fbwinBody = fbwinBody;
    }

    @JsonProperty("privacyURL")
    public String getPrivacyURL() {
        return privacyURL;
    }

    @JsonProperty("privacyURL")
    public void setPrivacyURL(String privacyURL) {
        this.privacyURL = privacyURL;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Hands out the live map, so entries added by a caller are serialized as extra top-level
        // keys.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Called by Jackson for each unmatched key; when a key is repeated, the later value
        // overwrites the earlier one.
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("emailbody")
    public String getEmailBody() {
        return emailBody;
    }

    @JsonProperty("emailbody")
    public void setEmailBody(String emailBody) {
        this.emailBody = emailBody;
    }

    @JsonProperty("bonusamounttext")
    public String getBonusAmountText() {
        return bonusAmountText;
    }

    @JsonProperty("bonusamounttext")
    public void setBonusAmountText(String bonusAmountText) {
        this.bonusAmountText = bonusAmountText;
    }

    @JsonProperty("friendbonusmessage")
    public String getFriendBonusMessage() {
        return friendBonusMessage;
    }

    @JsonProperty("friendbonusmessage")
    public void setFriendBonusMessage(String friendBonusMessage) {
        this.friendBonusMessage = friendBonusMessage;
    }

    @JsonProperty("friendgiftmessage")
    public String getFriendGiftMessage() {
        return friendGiftMessage;
    }

    @JsonProperty("friendgiftmessage")
    public void setFriendGiftMessage(String friendGiftMessage) {
        this.friendGiftMessage = friendGiftMessage;
    }

    @JsonProperty("iapOverlayImage")
    public String getIapOverlayImage() {
        return iapOverlayImage;
    }

    @JsonProperty("iapOverlayImage")
    public void setIapOverlayImage(String iapOverlayImage) {
        this.iapOverlayImage = iapOverlayImage;
    }

    @JsonProperty("iapGridImage")
    public String getIapGridImage() {
        return iapGridImage;
    }

    @JsonProperty("iapGridImage")
    public void setIapGridImage(String iapGridImage) {
        this.iapGridImage = iapGridImage;
    }

    @JsonProperty("free_tab_text")
    public String getFreeTabText() {
        return freeTabText;
    }

    @JsonProperty("free_tab_text")
    public void setFreeTabText(String freeTabText) {
        this.freeTabText = freeTabText;
    }

    /**
     * Parses the stored text on every call, so "25" gives 25. A missing key (null), non-numeric
     * text or a value outside int range makes Integer.parseInt throw NumberFormatException.
     * Because this annotated getter is used when serializing, the key is written as a JSON number
     * and needs a parseable value.
     */
    @JsonProperty("fuse_video_reward")
    public int getFuseVideoReward() {
        return Integer.parseInt(fuseVideoReward);
    }

    @JsonProperty("fuse_video_reward")
    public void setFuseVideoReward(String fuseVideoReward) {
        // Accepts the text unchecked; a bad value only surfaces later when getFuseVideoReward
        // parses it.
        this.fuseVideoReward = fuseVideoReward;
    }

    @JsonProperty("free_tiles_positions")
    public String getFreeTilesPositions() {
        return freeTilesPositions;
    }

    @JsonProperty("free_tiles_positions")
    public void setFreeTilesPositions(String freeTilesPositions) {
        this.freeTilesPositions = freeTilesPositions;
    }


    @JsonProperty("friend_gift_received_message")
    public String getFriendGiftReceivedMessage() {
        return friendGiftReceivedMessage;
    }

    @JsonProperty("friend_gift_received_message")
    public void setFriendGiftReceivedMessage(String friendGiftReceivedMessage) {
        this.friendGiftReceivedMessage = friendGiftReceivedMessage;
    }

    /**
     * Returns 0 when the packet omitted the key, because the field is primitive.
     */
    @JsonProperty("first_ux_images_count")
    public int getFirstUXImagesCount() {
        return firstUXImagesCount;
    }

    @JsonProperty("first_ux_images_count")
    public void setFirstUXImagesCount(int firstUXImagesCount) {
        this.firstUXImagesCount = firstUXImagesCount;
    }

    public String getNextLevelUpImage() {
        return nextLevelUpImage;
    }

    public void setNextLevelUpImage(String nextLevelUpImage) {
        this.nextLevelUpImage = nextLevelUpImage;
    }

    @JsonProperty("daily_bonus_fine_print")
    public String getDailyBonusFinePrint() {
        return dailyBonusFinePrint;
    }

    @JsonProperty("daily_bonus_fine_print")
    public void setDailyBonusFinePrint(String dailyBonusFinePrint) {
        this.dailyBonusFinePrint = dailyBonusFinePrint;
    }

    @JsonProperty("free_background")
    public String getFreeBackground() {
        return freeBackground;
    }

    @JsonProperty("free_background")
    public void setFreeBackground(String freeBackground) {
        this.freeBackground = freeBackground;
    }

    @JsonProperty("bet_steps")
    public String getBetSteps() {
        return betSteps;
    }

    @JsonProperty("bet_steps")
    public void setBetSteps(String betSteps) {
        this.betSteps = betSteps;
    }

    @JsonProperty("spin_minimum_time")
    public float getSpinMinimumTimeSeconds() {
        return spinMinimumTimeSeconds;
    }

    /**
     * The method name drops Seconds, but the shared annotation pairs it with
     * getSpinMinimumTimeSeconds for the same key, so Jackson still finds it.
     */
    @JsonProperty("spin_minimum_time")
    public void setSpinMinimumTime(float spinMinimumTimeSeconds) {
        this.spinMinimumTimeSeconds = spinMinimumTimeSeconds;
    }

    /**
     * Unlike the fuse reward, this one is returned as the raw string with no parsing.
     */
    @JsonProperty("fyber_video_reward")
    public String getFyberVideoReward() {
        return fyberVideoReward;
    }

    @JsonProperty("fyber_video_reward")
    public void setFyberVideoReward(String fyberVideoReward) {
        this.fyberVideoReward = fyberVideoReward;
    }

    @JsonProperty("fconnect_welcome_image_android")
    public String getFbWelcomeImageAndroid() {
        return fbWelcomeImageAndroid;
    }

    @JsonProperty("fconnect_welcome_image_android")
    public void setFbWelcomeImageAndroid(String fbWelcomeImageAndroid) {
        this.fbWelcomeImageAndroid = fbWelcomeImageAndroid;
    }

    @JsonProperty("classics_separator")
    public String getClassicsSeparator() {
        return classicsSeparator;
    }

    @JsonProperty("classics_separator")
    public void setClassicsSeparator(String classicsSeparator) {
        this.classicsSeparator = classicsSeparator;
    }

    @JsonProperty("claim_hourly_bonus_button")
    public String getClaimHourlyBonusButton() {
        return claimHourlyBonusButton;
    }

    @JsonProperty("claim_hourly_bonus_button")
    public void setClaimHourlyBonusButton(String claimHourlyBonusButton) {
        this.claimHourlyBonusButton = claimHourlyBonusButton;
    }

    @JsonProperty("inAppBuyCoins")
    public String getInAppBuyCoins() {
        return inAppBuyCoins;
    }

    @JsonProperty("inAppBuyCoins")
    public void setInAppBuyCoins(String inAppBuyCoins) {
        this.inAppBuyCoins = inAppBuyCoins;
    }

    @JsonProperty("take_coins_win_message")
    public String getTakeCoinsWinMessage() {
        return this.takeCoinsWinMessage;
    }

    @JsonProperty("take_coins_win_message")
    public void setTakeCoinsWinMessage(String takeCoinsWinMessage) {
        this.takeCoinsWinMessage = takeCoinsWinMessage;
    }

    @JsonProperty("youtubeChannel")
    public String getYoutubeUser() {
        return this.youtubeUser;
    }

    @JsonProperty("youtubeChannel")
    public void setYoutubeUser(String youtubeUser) {
        this.youtubeUser = youtubeUser;
    }

    @JsonProperty("instagramUser")
    public String getInstagramUser() {
        return this.instagramUser;
    }

    @JsonProperty("instagramUser")
    public void setInstagramUser(String instagramUser) {
        this.instagramUser = instagramUser;
    }
}
