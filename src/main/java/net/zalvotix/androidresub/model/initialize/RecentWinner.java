package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * One entry of the recent winners list. The date is shown as sent and compared as text, so the
 * server sends it in a sortable form. facebookid is null for winners without Facebook.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RecentWinner {

    @JsonProperty("name")
    private String name;

    @JsonProperty("date")
    private String date;

    @JsonProperty("location")
    private String location;

    @JsonProperty("amount")
    private long amount;

    @JsonProperty("facebookid")
    private String facebookid;

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    @JsonProperty("location")
    public String getLocation() {
        return location;
    }

    @JsonProperty("amount")
    public long getAmount() {
        return amount;
    }

    @JsonProperty("facebookid")
    public String getFacebookid() {
        return facebookid;
    }
}
