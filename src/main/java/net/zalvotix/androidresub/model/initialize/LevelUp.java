/*
 * Data holder for a level-up entry, mapped to and from JSON by Jackson. Named properties bind to
 * typed fields, while other properties are kept in a map and written back out, so unknown data
 * survives a round trip.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LevelUp implements Serializable {

    /**
     * The JSON property newGame is stored in a field named id and exposed as getNewGame and
     * setNewGame.
     */
    @JsonProperty("newGame")
    private String id;
    @JsonProperty("level")
    private int level;
    @JsonProperty("bonusTokens")
    private int bonusTokens;
    @JsonProperty("multiplier")
    private long multiplier;
    @JsonProperty("bonusUnit")
    private String bonusUnit;

    /**
     * The any-setter puts each property with no typed field here, and the any-getter writes these
     * entries back out when serializing.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("newGame")
    public String getNewGame() {
        return id;
    }

    @JsonProperty("newGame")
    public void setNewGame(String newGame) {
        this.id = newGame;
    }

    @JsonProperty("level")
    public int getLevel() {
        return level;
    }

    @JsonProperty("level")
    public void setLevel(int level) {
        this.level = level;
    }

    @JsonProperty("bonusTokens")
    public int getBonusTokens() {
        return bonusTokens;
    }

    @JsonProperty("bonusTokens")
    public void setBonusTokens(int bonusTokens) {
        this.bonusTokens = bonusTokens;
    }

    @JsonProperty("multiplier")
    public long getMultiplier() {
        return multiplier;
    }

    @JsonProperty("multiplier")
    public void setMultiplier(long multiplier) {
        this.multiplier = multiplier;
    }

    /**
     * With NON_NULL, a null bonusUnit or newGame is left out of the output, while the primitive
     * numbers are always written.
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("bonusUnit")
    public String getBonusUnit() {
        return bonusUnit;
    }

    @JsonProperty("bonusUnit")
    public void setBonusUnit(String bonusUnit) {
        this.bonusUnit = bonusUnit;
    }

}
