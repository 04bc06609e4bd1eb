/*
 * Binds a graphic record that holds a graphicId string and a graphicValue string. Any other keys
 * of the record are kept in additionalProperties through the any-setter and written back by the
 * any-getter. A null id or value is left out on serialization.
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
public class Graphic {

    @JsonProperty("graphicId")
    private String graphicId;


    @JsonProperty("graphicValue")
    private String graphicValue;
    /**
     * A repeated extra key overwrites its earlier value. The getter hands out this same map, so
     * edits made by callers go into the next serialization.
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

    @JsonProperty("graphicId")
    public String getGraphicId() {
        return graphicId;
    }

    @JsonProperty("graphicId")
    public void setGraphicId(String graphicId) {
        this.graphicId = graphicId;
    }

    @JsonProperty("graphicValue")
    public String getGraphicValue() {
        return graphicValue;
    }

    @JsonProperty("graphicValue")
    public void setGraphicValue(String graphicValue) {
        this.graphicValue = graphicValue;
    }
}
