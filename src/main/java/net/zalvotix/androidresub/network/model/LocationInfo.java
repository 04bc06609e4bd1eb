/*
 * Holds the JSON result of a geolocation lookup for an IP address as public string fields that
 * Jackson binds. Unknown JSON keys are ignored, and null fields are left out when the object is
 * serialized.
 */
package net.zalvotix.androidresub.network.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationInfo {

    @JsonProperty("ip")
    public String ip;
    @JsonProperty("country_code")
    public String countryCode;
    @JsonProperty("country_name")
    public String countryName;
    @JsonProperty("region_code")
    public String regionCode;
    @JsonProperty("region_name")
    public String regionName;
    @JsonProperty("city")
    public String city;
    @JsonProperty("zip_code")
    public String zipCode;
    @JsonProperty("time_zone")
    public String timeZone;
    /**
     * Latitude and longitude are kept as strings, so numeric JSON values arrive as text and
     * callers must parse them before doing arithmetic.
     */
    @JsonProperty("latitude")
    public String latitude;
    @JsonProperty("longitude")
    public String longitude;
    @JsonProperty("metro_code")
    public String metroCode;

}
