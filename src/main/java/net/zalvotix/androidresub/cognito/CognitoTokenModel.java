package net.zalvotix.androidresub.cognito;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Token reply of the Cognito oauth2/token endpoint. Only the access token is used; it is empty
 * when the code was refused.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CognitoTokenModel {

    @JsonProperty("access_token")
    public String accessToken;
}
