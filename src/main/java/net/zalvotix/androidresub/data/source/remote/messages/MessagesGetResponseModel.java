/*
 * Jackson binding for the reply to Api.getMessages. It has the same shape as the click reply:
 * "user" fills user, "statusDTO" fills status and "data" fills popup. Unknown keys are ignored.
 * Any of the three stays null when its key is absent from the JSON.
 */
package net.zalvotix.androidresub.data.source.remote.messages;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.common.LobbyPopup;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;

/**
 * Represents the REST API Response model for the messages request
 * (messages/{userid}/{deviceid}).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessagesGetResponseModel {

    private User user;
    private Status status;
    /**
     * Mapped from the JSON key "data" through the annotated getter and setter.
     */
    private LobbyPopup popup;


    @JsonProperty("user")
    public User getUser() {
        return user;
    }

    @JsonProperty("user")
    public void setUser(User user) {
        this.user = user;
    }

    @JsonProperty("statusDTO")
    public Status getStatus() {
        return status;
    }

    @JsonProperty("statusDTO")
    public void setStatus(Status status) {
        this.status = status;
    }

    @JsonProperty("data")
    public LobbyPopup getPopup() {
        return popup;
    }

    @JsonProperty("data")
    public void setPopup(LobbyPopup popup) {
        this.popup = popup;
    }

}
