/*
 * Holds one lobby hero entry bound from JSON by Jackson. Annotated fields map their named keys,
 * and the action key goes through ActionsDeserializer, which turns the text into an Actions
 * constant by a case-insensitive name match and falls back to NONE. Keys not declared here are
 * collected in additionalProperties by the any-setter and written back at top level by the
 * any-getter. Null fields are left out on serialization. The hot spot list starts empty so
 * hasHotSpotWithActionValue can scan a freshly built instance, while imageUrl has no JSON
 * annotation and only this package can assign it.
 */
package net.zalvotix.androidresub.model.initialize;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Initialization lobby hero representation
 *
 */

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LobbyHero {

    @JsonProperty("campaignName")
    private String campaignName;

    /**
     * Uses ActionsDeserializer instead of the default enum lookup, so the text matches in any
     * letter case and an unknown name becomes NONE instead of a deserialization error.
     */
    @JsonProperty("action")
    @JsonDeserialize(using = ActionsDeserializer.class)
    private Actions action;

    @JsonProperty("imageName")
    private String imageName;

    @JsonProperty("countDown")
    private CountDown countDown;

    @JsonProperty("hotSpots")
    private List<HotSpot> hotSpots;

    @JsonProperty("actionArgument")
    private String actionArgument;

    @JsonProperty("actionArgumentExtra")
    private String actionArgumentExtra;

    /**
     * Primitive, so an absent key leaves 0, and unlike the object fields it is always written
     * despite NON_NULL.
     */
    @JsonProperty("index")
    private int index;

    private String imageUrl;

    /**
     * Catch-all for keys that match no declared property, filled one entry at a time by
     * setAdditionalProperty.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public LobbyHero() {
        // An empty list rather than null lets hasHotSpotWithActionValue iterate when the JSON
        // carries no hotSpots key.
        hotSpots = new ArrayList<HotSpot>();
    }

    /**
     * Linear scan that calls equals on each hot spot's getAction() with the argument. It needs a
     * non-null list and non-null actions, and an empty list gives false.
     */
    public boolean hasHotSpotWithActionValue(String action)
    {
        boolean hasAction = false;
        for(HotSpot hotSpot: hotSpots)
        {
            if(hotSpot.getAction().equals(action))
            {
                hasAction = true;
                // The first match settles the result, so the rest of the list is not checked.
                break;
            }
        }
        return hasAction;
    }


    @JsonProperty("campaignName")
    public String getCampaignName() {
        return campaignName;
    }

    @JsonProperty("campaignName")
    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    @JsonProperty("action")
    public Actions getAction() {
        return action;
    }

    @JsonProperty("action")
    public void setAction(Actions action) {
        this.action = action;
    }

    @JsonProperty("imageName")
    public String getImageName() {
        return imageName;
    }

    @JsonProperty("imageName")
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @JsonProperty("countDown")
    public CountDown getCountDown() {
        return countDown;
    }

    @JsonProperty("countDown")
    public void setCountDown(CountDown countDown) {
        this.countDown = countDown;
    }

    @JsonProperty("hotSpots")
    public List<HotSpot> getHotSpots() {
        return hotSpots;
    }

    @JsonProperty("hotSpots")
    public void setHotSpots(List<HotSpot> hotSpots) {
        // Replaces the list made by the constructor wholesale; hasHotSpotWithActionValue relies on
        // whatever list is stored here being non-null.
        this.hotSpots = hotSpots;
    }

    @JsonProperty("index")
    public int getIndex() {
        return index;
    }

    @JsonProperty("index")
    public void setIndex(int index) {
        this.index = index;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the instance's own map, not a copy, so a caller's changes show up in the next
        // serialization.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Jackson calls this once for each unrecognised key; a key given twice keeps the last
        // value put.
        this.additionalProperties.put(name, value);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @JsonProperty("actionArgument")
    public String getActionArgument() {
        return actionArgument;
    }

    @JsonProperty("actionArgument")
    public void setActionArgument(String actionArgument) {
        this.actionArgument = actionArgument;
    }

    @JsonProperty("actionArgumentExtra")
    public String getActionArgumentExtra() {
        return actionArgumentExtra;
    }

    @JsonProperty("actionArgumentExtra")
    public void setActionArgumentExtra(String actionArgumentExtra) {
        this.actionArgumentExtra = actionArgumentExtra;
    }

    public static class ActionsDeserializer extends JsonDeserializer<Actions>
    {
        @Override
        public Actions deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            return Actions.fromString(jp.getText());
        }
    }

    public enum Actions {
        IAP,
        IAPPURCHASE,
        GAME,
        HOWITWORKS,
        INSTANTWINGAME,
        FBREG,
        APPSTORE,
        INSTANTWINGAMEBOTH,
        INSTANTWINCLASSICGAME,
        CONTACTUS,
        INFO,
        FAQS,
        ACCOUNT,
        TRANSACTIONS,
        ENTRIES,
        LEADERBOARD,
        GIFTS,
        FRIENDS,
        LEGAL,
        POPUPBILLBOARD,
        WINNERS,
        SHOWLEADERBOARDHELPSHIFT,
        SHOWSPECIALOFFER,
        INVITE,
        NONE;

        private static final String TAG = "LobbyHero.Actions";

        /**
         * Compares the input against every constant name ignoring case and returns the first hit,
         * so "game" and "Game" both give GAME. Any other text, null included, is logged and mapped
         * to NONE, so this never returns null.
         */
        public static Actions fromString(String action) {
            for (Actions lobbyHeroAction : Actions.values()) {
                if (lobbyHeroAction.name().equalsIgnoreCase(action)) {
                    return lobbyHeroAction;
                }
            }

            Log.e(TAG, "Lobby hero action not found! " + action);

            return Actions.NONE;
        }
    }
}
