/*
 * Describes one in-app purchase item, with its code, price and token count, read from JSON by the
 * annotated names. Any other keys go into a map through the any-setter and are written back out
 * through the any-getter, so extra fields survive a round trip.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class gameIAP {
    @JsonProperty("iapCode")
    private String iapCode;
    /**
     * A double, so prices are binary floating-point values; a missing "iapPrice" leaves it at 0.0.
     */
    @JsonProperty("iapPrice")
    private double iapPrice;
    /**
     * A missing "iapTokens" leaves it at 0.
     */
    @JsonProperty("iapTokens")
    private long iapTokens;
    /**
     * Holds only keys that match none of the three named properties; a repeated key keeps its last
     * value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("iapCode")
    public String getIapCode() {
        return iapCode;
    }

    @JsonProperty("iapCode")
    public void setIapCode(String iapCode) {
        this.iapCode = iapCode;
    }

    @JsonProperty("iapTokens")
    public long getIapTokens() {
        return iapTokens;
    }

    @JsonProperty("iapTokens")
    public void setIapTokens(long iapTokens) {
        this.iapTokens = iapTokens;
    }

    @JsonProperty("iapPrice")
    public double getIapPrice() {
        return iapPrice;
    }

    @JsonProperty("iapPrice")
    public void setIapPrice(double iapPrice) {
        this.iapPrice = iapPrice;
    }

}
