/*
 * Response model that holds a User under the "user" key and keeps the status in BaseRo.
 */
package net.zalvotix.androidresub.megabonus.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.season.model.BaseRo;

/**
 * Jackson ignores any "data" property, so it is neither read nor written.
 */
@JsonIgnoreProperties("data")
public class UserRo extends BaseRo {

    @JsonProperty("user")
    private final User user;

    UserRo(final Status status,
           final User user) {
        super(status);
        this.user = user;
    }

    public UserRo() {
        this(null, null);
    }

    public User getUser() {
        return user;
    }
}
