/*
 * Carries one popup definition read by Jackson from JSON: an image name, hotspots, animations, a
 * countdown, bonus amounts and display conditions. Unknown keys are ignored, and null fields are
 * omitted when the object is written back. Besides plain accessors, it offers two lookups that
 * find a hotspot by its action string. Both scan the list the same way, so the yes-or-no form and
 * the returning form always agree. The animation list is bound to the JSON key popupAnimations
 * rather than a key named after the field.
 */
package net.zalvotix.androidresub.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import net.zalvotix.androidresub.model.initialize.HotSpot;
import net.zalvotix.androidresub.model.initialize.PopupAnimation;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LobbyPopup {

    private String campaignName;
    private List<HotSpot> hotspots;
    private List<PopupAnimation> animations;
    private String iapRequired;
    private String displayWhen;
    private String imageName;
    private String popupId;

    @JsonProperty("popupId")
    public String getPopupId() {
        return popupId;
    }

    @JsonProperty("popupId")
    public void setPopupId(String popupId) {
        this.popupId = popupId;
    }

    /**
     * Scans hotspots in list order and stops at the first whose action equals act. A null list, an
     * empty list or a null act all give false, and hotspots with a null action are skipped.
     */
    public boolean hasHotSpotWithActionValue( String act ) {
        if ( hotspots != null ) {
            for (HotSpot hs : hotspots) {
                if (hs.getAction() != null && hs.getAction().equals(act))
                    return true;
            }
        }
        return false;
    }

    /**
     * Runs the same scan as hasHotSpotWithActionValue but returns the first matching hotspot. When
     * several hotspots share an action, later ones are never reached; null means no match, so
     * callers must check the result.
     */
    public HotSpot getHotSpotWithActionValue( String act ){
        if ( hotspots != null ) {
            for (HotSpot hs : hotspots) {
                if (hs.getAction() != null && hs.getAction().equals(act))
                    return hs;
            }
        }
        return null;
    }

    @JsonProperty("campaignName")
    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String name) {
        this.campaignName = name;
    }

    @JsonProperty("iapRequired")
    public String getIapRequired() {
        return iapRequired;
    }

    public void setIapRequired(String iapRequired) {
        this.iapRequired = iapRequired;
    }

    @JsonProperty("displayWhen")
    public String getDisplayWhen() {
        return displayWhen;
    }

    public void setDisplayWhen(String displayWhen) {
        this.displayWhen = displayWhen;
    }

    @JsonProperty("imageName")
    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @JsonProperty("hotspots")
    public List<HotSpot> getHotspots() {
        return hotspots;
    }

    public void setHotspots(List<HotSpot> hotspots) {
        this.hotspots = hotspots;
    }

    /**
     * Stays 0 when the JSON omits countdown, because it is a primitive.
     */
    private long countdown;

    @JsonProperty("countdown")
    public long getCountdown() {
        return countdown;
    }

    public void setCountdown(long countdown) {
        this.countdown = countdown;
    }

    /**
     * The JSON key differs from the accessor name, so both getter and setter are annotated to keep
     * reading and writing on popupAnimations.
     */
    @JsonProperty("popupAnimations")
    public List<PopupAnimation> getAnimations() {
        return animations;
    }

    @JsonProperty("popupAnimations")
    public void setAnimations(List<PopupAnimation> animations) {
        this.animations = animations;
    }

    /**
     * These bonus amounts are primitives that default to 0 when their key is absent. Setters
     * without annotations are still tied to the keys named on their matching getters.
     */
    private long bonusEntries;
    private long bonusSpins;
    private long bonusTokens;
    private long bonusScratchGold;
    private long bonusScratchSilver;
    private long autoDismissSeconds;

    @JsonProperty("bonusEntries")
    public long getBonusEntries() {
        return bonusEntries;
    }

    public void setBonusEntries(long bonusEntries) {
        this.bonusEntries = bonusEntries;
    }

    @JsonProperty("bonusSpins")
    public long getBonusSpins() {
        return bonusSpins;
    }

    public void setBonusSpins(long bonusSpins) {
        this.bonusSpins = bonusSpins;
    }

    @JsonProperty("bonusTokens")
    public long getBonusTokens() {
        return bonusTokens;
    }

    @JsonProperty("bonusScratchGold")
    public void setBonusScratchGold(long bonusScratchGold) {
        this.bonusScratchGold = bonusScratchGold;
    }

    @JsonProperty("bonusScratchGold")
    public long getBonusScratchGold() {
        return bonusScratchGold;
    }

    @JsonProperty("bonusScratchSilver")
    public void setBonusScratchSilver(long bonusScratchSilver) {
        this.bonusScratchSilver = bonusScratchSilver;
    }

    @JsonProperty("bonusScratchSilver")
    public long getBonusScratchSilver() {
        return bonusScratchSilver;
    }

    public void setBonusTokens(long bonusTokens) {
        this.bonusTokens = bonusTokens;
    }

    @JsonProperty("autoDismissSeconds")
    public long getAutoDismissSeconds() {
        return autoDismissSeconds;
    }

    @JsonProperty("autoDismissSeconds")
    public void setAutoDismissSeconds(long autoDismissSeconds) {
        this.autoDismissSeconds = autoDismissSeconds;
    }

    @Override
    public String toString() {
        // Lists every field except popupId's position at the end; list fields print through their
        // elements' own toString.
        return "LobbyPopup{" +
                "campaignName='" + campaignName + '\'' +
                ", imageName='" + imageName + '\'' +
                ", hotspots=" + hotspots +
                ", countdown=" + countdown +
                ", autoDismissSeconds=" + autoDismissSeconds +
                ", animations=" + animations +
                ", bonusEntries=" + bonusEntries +
                ", bonusTokens=" + bonusTokens +
                ", bonusSpins=" + bonusSpins +
                ", bonusScratchGold=" + bonusScratchGold +
                ", bonusScratchSilver=" + bonusScratchSilver +
                ", displayWhen='" + displayWhen + '\'' +
                ", iapRequired='" + iapRequired + '\'' +
                ", popupId='" + popupId + '\'' +
                '}';
    }
}
