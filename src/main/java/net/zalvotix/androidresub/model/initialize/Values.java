/*
 * Binds the known JSON key "vic" to a field and keeps every other key in a map. On input, the
 * any-setter collects keys that have no matching property; on output, the any-getter writes them
 * back as top-level keys.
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
public class Values {
    @JsonProperty("vic")
    private String vic;
    /**
     * A key repeated in the input overwrites the earlier value, and the getter returns this live
     * map rather than a copy.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("vic")
    public String getVic() {
        return vic;
    }

    @JsonProperty("vic")
    public void setVic(String vic) {
        this.vic = vic;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
