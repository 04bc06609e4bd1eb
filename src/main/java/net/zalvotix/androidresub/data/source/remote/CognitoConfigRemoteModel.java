package net.zalvotix.androidresub.data.source.remote;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Cognito settings from the initialize reply: the hosted login domain, the app client and the
 * redirect the login page returns to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CognitoConfigRemoteModel {

    @JsonProperty("domain")
    private String domain;

    @JsonProperty("clientId")
    private String clientId;

    @JsonProperty("secretKey")
    private String secretKey;

    @JsonProperty("redirect")
    private String redirect;

    public String getDomain() {
        return domain;
    }

    public String getClientId() {
        return clientId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getRedirect() {
        return redirect;
    }
}
