package net.zalvotix.androidresub.data.source.remote;

import java.io.IOException;

import net.zalvotix.androidresub.PhoneResponseModel;
import net.zalvotix.androidresub.UpdateNameResponseModel;
import net.zalvotix.androidresub.cognito.CognitoTokenModel;
import net.zalvotix.androidresub.cognito.SetAccountModel;
import net.zalvotix.androidresub.data.source.remote.billing.VerifyPurchaseResponseModel;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.data.source.remote.messages.MessagesClickResponseModel;
import net.zalvotix.androidresub.data.source.remote.messages.MessagesGetResponseModel;
import net.zalvotix.androidresub.facebook.SetFriendsRefreshModel;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardClaimResponseModel;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardInfoResponseModel;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardUserInfoResponseModel;
import net.zalvotix.androidresub.lobby.my.account.MyAccountAssetsModel;
import net.zalvotix.androidresub.lobby.my.account.RemoveEmailResponseModel;
import net.zalvotix.androidresub.lobby.my.account.SetAvatarResponseModel;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.ResponseModel;
import net.zalvotix.androidresub.model.common.Status;

import org.json.JSONException;

/**
 * API to communicate with a remote server
 */

public interface Api {

    /**
     * Compared by exact string match (FacebookPresenter checks SUCCESS_STATUS with equals), so
     * case and spelling must match the server's value.
     */
    String SUCCESS_STATUS = "SUCCESS";
    String FAILURE_STATUS = "FAILURE";

    String SOURCE_PARAM = "source";
    String DBERROR = "DBERROR";
    String DUPLICATE_PURCHASE_ATTEMPT = "Duplicate purchase attempt";
    String CAMPAIGN_NAME = "campaignname";

    String GENERATEDPOPUP_REWARD_NAME = "GENERATEDPOPUP_REWARD";

    String OVER_LIMIT_DEVICES_ERROR_CODE = "OVER_LIMIT_DEVICES";
    String OVER_LIMIT_USERS_ERROR_CODE = "OVER_LIMIT_USERS";

    String BADVERSION_ERROR_CODE = "BADVERSION";

    String CALLBACK_TIMEOUT_FYBER = "callback+timeout+fyber";
    String CALLBACK_TIMEOUT_SURVEY = "callback+timeout+survey";


    /**
     * Remote endpoint for Cognito Identity.
     *
     * @return - Cognito token Endpoint
     */
    String getCognitoAuthUrl();

    /**
     * Gets a Cognito Token for the given code.
     *
     * @param code - Initial code retrieved from the custom provider
     * @return Cognito Token Response Model
     * @throws IOException - Network Connection Issues.
     */
    CognitoTokenModel token(String code) throws IOException;

    /**
     * Log a message to the server.
     *
     * @param message - message string
     */
    void log(String message);

    /**
     * Log that there was a server error
     *
     * @param respCode - the code of the method that was called
     * @param code     - the HTTP error code
     */
    void logServerConnection(RespCode respCode, int code);

    /**
     * Log a warning about the duration of this network call.
     *
     * @param handler   - The handler that was being called upon.
     * @param timeTaken - The time taken in making the network call.
     */
    void logResponseThreshold(String handler, long timeTaken);

    /**
     * Sets the Cognito Account within the app.
     *
     * @param idToken - The token the mobile receives once auth is complete with cognito
     * @return SetAccountModel - Response from the server as to status and the user account.
     * @throws IOException - Network Connection Issues.
     */
    SetAccountModel setAccount(String idToken) throws IOException;

    /**
     * Generic handler call to update the fullname for the User.
     *
     * @param name      - Full name provided.
     * @param deviceid  - The deviceId of the user
     * @param userid    - The userId of the user
     * @param version   - The version of the application
     * @param androidId - The android id of the device
     * @return Updated Name Response Model
     * @throws IOException - Network Connection Issues.
     */
    UpdateNameResponseModel updateFullname(String name, String deviceid, String userid, String version, String androidId)
            throws IOException;

    /**
     * Overload taking only the name. The device id, user id, version and android id of the
     * five-argument form are not supplied by the caller.
     */
    UpdateNameResponseModel updateFullname(String fullname) throws IOException;

    /**
     * Generic handler call to update the paypal email for the User.
     *
     * @param email     - string that contains the mail address
     * @param deviceid  - The deviceId of the user
     * @param userid    - The userId of the user
     * @param version   - The version of the application
     * @param androidId - The android id of the device
     * @return Status Representation
     * @throws IOException - Network Connection Issues
     */
    Status updatePaypal(String email, String deviceid, String userid, String version, String androidId) throws IOException;

    /**
     * Overload taking only the email. The device id, user id, version and android id of the
     * five-argument form are not supplied by the caller.
     */
    Status updatePaypal(String paypalEmail) throws IOException;

    /**
     * Generic handler call to set the account's avatar.
     *
     * @param id        - id of the users' avatar
     * @param deviceid  - deviceid of the user
     * @param userid    - userid of the user
     * @param version   - the version of the app
     * @param androidId - the android id of the device
     * @return Model Representing whether the update was a success or failure.
     * @throws IOException - Network Connection Issues.
     */
    SetAvatarResponseModel setAvatar(String id, String deviceid, String userid, String version, String androidId)
            throws IOException;

    /**
     * Overload taking only the avatar id. The device and user identifiers of the five-argument
     * form are not supplied by the caller.
     */
    SetAvatarResponseModel setAvatar(String avatarId) throws IOException;

    /**
     * Handler method to remove the emails associated with a user id
     *
     * @param userid - userId of the user
     * @return the response model for this email operation.
     * @throws IOException - Network Connection Issues.
     */
    RemoveEmailResponseModel removeEmail(String userid) throws IOException;

    /**
     * The arguments run userid, deviceid, type, messageId, but the path documented on
     * MessagesClickResponseModel puts the message id before the action. Keep the two in step when
     * changing either.
     */
    MessagesClickResponseModel clickMessages(String userid, String deviceid, String type, String messageId)
            throws IOException;

    /**
     * The response carries user, status and popup. The popup comes from the JSON key "data", so it
     * is null when the server omits it.
     */
    MessagesGetResponseModel getMessages(String userid, String deviceid) throws IOException;

    LeaderBoardUserInfoResponseModel getLeaderBoardUserInfo(String accountid, String leaderboardid, String userid)
            throws IOException;

    /**
     * Takes no user arguments, unlike getLeaderBoardUserInfo, which needs the account, leaderboard
     * and user ids.
     */
    LeaderBoardInfoResponseModel getLeaderBoardInfo() throws IOException;

    LeaderBoardClaimResponseModel claimLeaderBoardPrize(String userid, String deviceid, String accountid)
            throws IOException;

    /**
     * Handler for connecting a mobile phone number with the server
     *
     * @param deviceid    - device id
     * @param userid      - user id
     * @param mobile      - mobile number
     * @param countrycode - country code
     * @param version     - version of the app
     * @param deviceType  - type of the device
     * @param androidId   - android id of the device
     * @return response from the server
     * @throws IOException - Network Connection Issues.
     */
    ResponseModel connectAccountMobile(String deviceid, String userid, String mobile, String countrycode, String version, String deviceType, String androidId)
            throws IOException;

    /**
     * Overload taking only the number and country code. The device, user, version, device type and
     * android id of the seven-argument form are not supplied by the caller.
     */
    ResponseModel connectAccountMobile(String mobile, String countrycode) throws IOException;

    /**
     * Generic handler to verify the mobile connection request.
     *
     * @param verificationcode - verification code for the phone number
     * @return the response from the server
     * @throws IOException Network Connection Issues.
     */
    ResponseModel verifyAccountMobile(String verificationcode) throws IOException;

    /**
     * Generic handler to allow the user to re-set the mobile account
     * @param userid - the userid for the user
     * @param deviceid - the deviceId for the user
     * @return response from the server
     * @throws IOException - Network Connection Issues.
     */
    ResponseModel resetMobileAccount(String userid, String deviceid) throws IOException;

    /**
     * Generic handler to resend the verification code associated with this user
     *
     * @return response from the server
     * @throws IOException - Network Connection Issues.
     */
    ResponseModel resendMobileAccountVerificationCode() throws IOException;

    /**
     * Checks whether the user has a recent enough mobile account request.
     *
     * @return - The response from the server.
     * @throws IOException - Connection issues.
     */
    PhoneResponseModel checkRecentMobileAccountRequest()
            throws IOException;

    /**
     * Check the spin data of the user
     *
     * @param deviceid - the deviceid of the user
     * @param userid   - the userid of the user
     * @return response from the server
     * @throws IOException - Network Connection Issues.
     */
    CheckSpinDataResponseModel checkSpinData(String deviceid, String userid)
            throws IOException;

    /**
     * Get list of possible avatars
     *
     * @return a list of possible avatars
     * @throws IOException Network Connection Issues.
     */
    String[] getAvatars()
            throws IOException;

    /**
     * Declares no IOException, unlike the other calls here, so callers get no checked network
     * failure from it.
     */
    MyAccountAssetsModel getAssets();

    /**
     * FriendsRefreshTask calls this and ignores the returned model. The friends list is read
     * afterwards through Social.getFriends.
     */
    SetFriendsRefreshModel refreshFriends() throws IOException;

    Status sendEmail(String email) throws IOException;

    /**
     * Throws JSONException as well as IOException. The developer payload is passed both as a
     * string and as a DeveloperPayload object.
     */
    VerifyPurchaseResponseModel verifyPurchase(String productId, String orderId, String packageName, String developerPayloadStr, String key, String inAppProductId,
                                               String source, DeveloperPayload developerPayload) throws JSONException, IOException;
}
