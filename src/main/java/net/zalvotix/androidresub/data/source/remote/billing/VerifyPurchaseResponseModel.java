package net.zalvotix.androidresub.data.source.remote.billing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import net.zalvotix.androidresub.BaseResponseModel;

/**
 * Reply to the in-app purchase check: the status and the user credited with the purchase.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class VerifyPurchaseResponseModel extends BaseResponseModel {
}
