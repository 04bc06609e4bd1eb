package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.BaseResponseModel;
import net.zalvotix.androidresub.IResponseWithUser;

/**
 * Reply to the mobile account calls (connect, verify, reset, resend): the status and the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ResponseModel extends BaseResponseModel implements IResponseWithUser {
}
