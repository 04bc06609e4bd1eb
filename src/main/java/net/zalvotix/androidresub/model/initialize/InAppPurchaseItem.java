package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * A token pack of the store: its store product id (iTunesCode), the tokens it gives (value, made
 * of baseValue plus percentageValue percent bonus), its artwork and an optional snipe banner whose
 * colour is RRGGBB hex without '#'.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class InAppPurchaseItem {

    @JsonProperty("iTunesCode")
    private String iTunesCode;

    @JsonProperty("imageName")
    private String imageName;

    @JsonProperty("value")
    private int value;

    @JsonProperty("baseValue")
    private int baseValue;

    @JsonProperty("percentageValue")
    private int percentageValue;

    @JsonProperty("snipeText")
    private String snipeText;

    @JsonProperty("snipeColor")
    private String snipeColor;

    /**
     * Set locally once the artwork is fetched, not read from JSON.
     */
    private String imageUrl;

    @JsonProperty("iTunesCode")
    public String getITunesCode() {
        return iTunesCode;
    }

    @JsonProperty("imageName")
    public String getImageName() {
        return imageName;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @JsonProperty("value")
    public int getValue() {
        return value;
    }

    @JsonProperty("baseValue")
    public int getBaseValue() {
        return baseValue;
    }

    @JsonProperty("percentageValue")
    public int getPercentageValue() {
        return percentageValue;
    }

    @JsonProperty("snipeText")
    public String getSnipeText() {
        return snipeText;
    }

    @JsonProperty("snipeColor")
    public String getSnipeColor() {
        return snipeColor;
    }
}
