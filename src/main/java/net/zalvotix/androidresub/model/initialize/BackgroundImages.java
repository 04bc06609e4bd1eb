/*
 * Maps a JSON object of image references onto plain string fields, one per key, for Jackson to
 * fill and write back. Values stay as the raw strings from the JSON, and nothing here checks or
 * loads them. There is no any-setter, so keys beyond the listed ones are dropped when reading, and
 * null fields are left out when writing.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackgroundImages{

    @JsonProperty("background")
    private String background;

    @JsonProperty("pop")
    private String pop;

    @JsonProperty("splash4")
    private String splash4;

    /**
     * The Java name keeps the underscore from the JSON key, so the accessors are getBar_background
     * and setBar_background rather than a camel-case form.
     */
    @JsonProperty("bar_background")
    private String bar_background;

    @JsonProperty("splash5")
    private String splash5;

    @JsonProperty("removeAds")
    private String removeAds;

    /**
     * The JSON key lobby_footer_hit_button is bound to lobbyFooterButtonHit, so the word order
     * differs between the key and the Java name. Search by key when tracing a value.
     */
    @JsonProperty("lobby_footer_hit_button")
    private String lobbyFooterButtonHit;

    /**
     * This key differs from the one above only by the word hit, so the two fields are easy to swap
     * by mistake when editing.
     */
    @JsonProperty("lobby_footer_button")
    private String lobbyFooterButton;

    @JsonProperty("background")
    public String getBackground() {
        return background;
    }

    @JsonProperty("background")
    public void setBackground(String background) {
        this.background = background;
    }

    @JsonProperty("pop")
    public String getPop() {
        return pop;
    }

    @JsonProperty("pop")
    public void setPop(String pop) {
        this.pop = pop;
    }

    @JsonProperty("splash4")
    public String getSplash4() {
        return splash4;
    }

    @JsonProperty("splash4")
    public void setSplash4(String splash4) {
        this.splash4 = splash4;
    }

    @JsonProperty("bar_background")
    public String getBar_background() {
        return this.bar_background;
    }

    @JsonProperty("bar_background")
    public void setBar_background(String bar_background) {
        this.bar_background = bar_background;
    }

    @JsonProperty("splash5")
    public String getSplash5() {
        return splash5;
    }

    @JsonProperty("splash5")
    public void setSplash5(String splash5) {
        this.splash5 = splash5;
    }

    @JsonProperty("removeads")
    public String getRemoveAds() {
        return this.removeAds;
    }

    @JsonProperty("removeads")
    public void setRemoveAds(String removeAds) {
        this.removeAds = removeAds;
    }

    @JsonProperty("lobby_footer_hit_button")
    public String getLobbyFooterButtonHit() {
        return lobbyFooterButtonHit;
    }

    @JsonProperty("lobby_footer_hit_button")
    public void setLobbyFooterButtonHit(String lobbyFooterButtonHit) {
        this.lobbyFooterButtonHit = lobbyFooterButtonHit;
    }

    @JsonProperty("lobby_footer_button")
    public String getLobbyFooterButton() {
        return lobbyFooterButton;
    }

    @JsonProperty("lobby_footer_button")
    public void setLobbyFooterButton(String lobbyFooterButton) {
        this.lobbyFooterButton = lobbyFooterButton;
    }

}
