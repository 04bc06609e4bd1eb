package net.zalvotix.androidresub.lobby.my.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.BaseResponseModel;

/**
 * Reply to avatars/set: the status and the user with the new avatar.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SetAvatarResponseModel extends BaseResponseModel {
}
