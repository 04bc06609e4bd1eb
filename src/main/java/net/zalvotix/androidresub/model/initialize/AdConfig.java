/*
 * Holds the ad settings block that Jackson reads and writes: three nested objects under the keys
 * adcolony, brightroll and trialpay, and any other key of the block kept in a map. When reading,
 * each known key goes to its typed setter and every other key goes through setAdditionalProperty.
 * When writing, the named objects appear only if they are non-null, and the extra keys are written
 * back at the same level by the any-getter.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashMap;
import java.util.Map;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdConfig {

    @JsonProperty("adcolony")
    private Adcolony adcolony;
    @JsonProperty("brightroll")
    private Brightroll brightroll;
    @JsonProperty("trialpay")
    private Trialpay trialpay;
    /**
     * This is a HashMap, so extra keys are not written back in input order, and a repeated key
     * overwrites the earlier value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("trialpay")
    public Trialpay getTrialpay() {
        return trialpay;
    }

    @JsonProperty("trialpay")
    public void setTrialpay(Trialpay trialpay) {
        this.trialpay = trialpay;
    }

    @JsonProperty("brightroll")
    public Brightroll getBrightroll() {
        return brightroll;
    }

    @JsonProperty("brightroll")
    public void setBrightroll(Brightroll brightroll) {
        this.brightroll = brightroll;
    }

    @JsonProperty("adcolony")
    public Adcolony getAdcolony() {
        return adcolony;
    }

    @JsonProperty("adcolony")
    public void setAdcolony(Adcolony adcolony) {
        this.adcolony = adcolony;
    }

    /**
     * Returns the live map rather than a copy, so entries that callers add or remove show up in
     * the next serialization.
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
