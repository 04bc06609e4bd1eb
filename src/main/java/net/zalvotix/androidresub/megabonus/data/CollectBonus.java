/*
 * Immutable JSON model of a collected bonus: campaign, action and image names, a list of hotspots
 * and five integer bonus counts. Jackson maps each annotated field by its JSON key, and the values
 * are exposed only through getters.
 */
package net.zalvotix.androidresub.megabonus.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import net.zalvotix.androidresub.model.initialize.HotSpot;

public class CollectBonus {

    @JsonProperty("campaignName")
    private final String campaignName;

    @JsonProperty("action")
    private final String action;

    @JsonProperty("imageName")
    private final String imageName;

    @JsonProperty("hotspots")
    private final List<HotSpot> hotspots;

    @JsonProperty("bonusEntries")
    private final int bonusEntries;

    @JsonProperty("bonusTokens")
    private final int bonusTokens;

    @JsonProperty("bonusSpins")
    private final int bonusSpins;

    @JsonProperty("bonusScratchGold")
    private final int bonusScratchGold;

    @JsonProperty("bonusScratchSilver")
    private final int bonusScratchSilver;

    /**
     * Stores each argument as given, with no null checks or copies, so the hotspot list is shared
     * with the caller.
     */
    public CollectBonus(final String campaignName,
                        final String action,
                        final String imageName,
                        final List<HotSpot> hotspots,
                        final int bonusEntries,
                        final int bonusTokens,
                        final int bonusSpins,
                        final int bonusScratchGold,
                        final int bonusScratchSilver) {
        this.campaignName = campaignName;
        this.action = action;
        this.imageName = imageName;
        this.hotspots = hotspots;
        this.bonusEntries = bonusEntries;
        this.bonusTokens = bonusTokens;
        this.bonusSpins = bonusSpins;
        this.bonusScratchGold = bonusScratchGold;
        this.bonusScratchSilver = bonusScratchSilver;
    }

    /**
     * Package-private no-argument constructor for deserialization that starts with null strings
     * and list and zero counts, so any key missing from the JSON leaves that default in place.
     */
    CollectBonus() {
        this(null, null, null, null, 0, 0, 0, 0, 0);
    }

    public String getCampaignName() {
        return campaignName;
    }

    public String getAction() {
        return action;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * Returns null when the JSON had no hotspots key, and otherwise the stored list instance
     * rather than a copy.
     */
    public List<HotSpot> getHotspots() {
        return hotspots;
    }

    public int getBonusEntries() {
        return bonusEntries;
    }

    public int getBonusTokens() {
        return bonusTokens;
    }

    public int getBonusSpins() {
        return bonusSpins;
    }

    public int getBonusScratchGold() {
        return bonusScratchGold;
    }

    public int getBonusScratchSilver() {
        return bonusScratchSilver;
    }
}
