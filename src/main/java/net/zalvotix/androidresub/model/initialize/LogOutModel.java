package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.model.Root;

/**
 * Reply to the log out call: the status and the guest user the device falls back to, read by
 * LogOutTask rather than through Root.get.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LogOutModel extends Root<LogOutModel> {

    public LogOutModel() {
        super(null);
    }
}
