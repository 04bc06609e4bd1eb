/*
 * Wraps the game server's HTTP API, plus the Cognito login and token endpoints, in blocking calls
 * that return parsed models. Most methods build a URL from HOST, a path and identity values: the
 * user id comes from the repository, the device and Android ids from Initialize, and the version
 * from Constants. Each then executes one OkHttp call through FirebasePerfOkHttpClient and maps the
 * body with the single shared ObjectMapper. Short overloads gather those identity values and
 * delegate to full versions. When a reply reports SUCCESS and carries a User, updateUser is queued
 * on the main thread through postToUiThread. Because execute() blocks, these methods must be
 * called off the main thread.
 */
package net.zalvotix.androidresub.data.source.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.IResponse;
import net.zalvotix.androidresub.IResponseWithUser;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.PhoneResponseModel;
import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.ZalvoTixApplication;
import net.zalvotix.androidresub.UpdateNameResponseModel;
import net.zalvotix.androidresub.cognito.CognitoTokenModel;
import net.zalvotix.androidresub.cognito.SetAccountModel;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.Repository;
import net.zalvotix.androidresub.data.source.DataSource;
import net.zalvotix.androidresub.data.source.remote.billing.VerifyPurchaseResponseModel;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;
import net.zalvotix.androidresub.data.source.remote.messages.MessagesClickResponseModel;
import net.zalvotix.androidresub.data.source.remote.messages.MessagesGetResponseModel;
import net.zalvotix.androidresub.facebook.SetFriendsRefreshModel;
import net.zalvotix.androidresub.http.Client;
import net.zalvotix.androidresub.iap.DeveloperPayload;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardClaimResponseModel;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardInfoResponseModel;
import net.zalvotix.androidresub.lobby.leaderboard.LeaderBoardUserInfoResponseModel;
import net.zalvotix.androidresub.lobby.my.account.MyAccountAssetsModel;
import net.zalvotix.androidresub.lobby.my.account.RemoveEmailResponseModel;
import net.zalvotix.androidresub.lobby.my.account.SetAvatarResponseModel;
import net.zalvotix.androidresub.lobby.my.account.connect.mobile.ResponseModel;
import net.zalvotix.androidresub.model.JsonPropertyNamingStrategy;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;
import net.zalvotix.androidresub.network.utils.NetworkActionUtils;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONObject;

import static net.zalvotix.androidresub.Constants.getVersion;
import static net.zalvotix.androidresub.InitializeUtil.updateUser;
import static net.zalvotix.androidresub.data.DataModule.provideRepo;
import static net.zalvotix.androidresub.model.initialize.Initialize.getAndroidID;
import static net.zalvotix.androidresub.model.initialize.Initialize.getDeviceId;

/**
 * All instance fields are final and set during construction, and each method keeps its request
 * state in locals.
 */
public class ApiImpl implements Api {
    /**
     * Resolved once at class load by passing the default base to Client.host. Every game-server
     * path below is appended to this value, while verifyPurchase uses Root.getServerEndpoint()
     * instead.
     */
    private static final String HOST = Client.host("https://server.example/gameserver/webresources");

    private static final String EMPTY = "";
    /**
     * Charset name handed to URLEncoder in mapToGetString.
     */
    private static final String FORMAT_UTF_8 = "utf-8";

    private static final String PAYPAL_PARAM = "paypal";
    private static final String SID_PARAM = "sid";
    private static final String TOKEN_PARAM = "token";
    private static final String USER_ID_PARAM = "userid";
    private static final String DEVICE_ID_PARAM = "deviceid";
    private static final String ANDROID_ID_PARAM = "androidid";
    /**
     * Lower-case key used inside JSON bodies. Query strings use DEVICE_TYPE_GET_PARAM
     * ("deviceType") instead, so the two are not interchangeable.
     */
    private static final String DEVICE_TYPE_PARAM = "devicetype";
    private static final String GAME_ID_PARAM = "gameid";
    private static final String AVATAR_PARAM = "avatar";
    /**
     * checkSpinData sends this spelling. The next constant differs only by a capital S, and keys
     * are sent exactly as written.
     */
    private static final String LAST_SPIN_TIMESTAMP_PARAM = "lastSpinTimestamp";
    private static final String LAST_SPIN_TIME_STAMP_PARAM = "lastSpinTimeStamp";
    private static final String EMAIL_PARAM = "email";
    private static final String REDIRECT_URI_PARAM = "redirect_uri";

    private static final String COGNITO_LOGIN_PATH = "/login";
    private static final String COGNITO_OAUTH2_TOKEN_PATH = "/oauth2/token";
    private static final String GRAPHIC_ASSET_LIST_PATH = "/graphicasset/getAssetList";
    /**
     * getAssets appends "_hdpi" to this to form the type value my_account_baked_hdpi.
     */
    private static final String MY_ACCOUNT_BACKED_TYPE = "my_account_baked";
    /**
     * Base for the five mobile-account paths below, so changing it moves verify, connect, reset,
     * resend and recent together; verify, for example, resolves to /account/mobile/verify.
     */
    private static final String ACCOUNT_MOBILE_PATH = "/account/mobile";
    private static final String ACCOUNT_MOBILE_VERIFY_PATH = ACCOUNT_MOBILE_PATH
            + "/verify";
    private static final String ACCOUNT_MOBILE_CONNECT_PATH = ACCOUNT_MOBILE_PATH
            + "/connect";
    private static final String ACCOUNT_MOBILE_RESET = ACCOUNT_MOBILE_PATH
            + "/reset";
    private static final String ACCOUNT_MOBILE_RESEND_PATH = ACCOUNT_MOBILE_PATH
            + "/resend";
    private static final String ACCOUNT_MOBILE_RECENT_PATH = ACCOUNT_MOBILE_PATH
            + "/recent";
    /**
     * Base for the info, user and claim leaderboard paths, e.g. /leaderboard/claim.
     */
    private static final String LEADER_BOARD_PATH = "/leaderboard";
    private static final String LEADER_BOARD_INFO_PATH = LEADER_BOARD_PATH
            + "/info";
    private static final String LEADER_BOARD_USER_INFO_PATH = LEADER_BOARD_PATH
            + "/user";
    private static final String LEADER_BOARD_CLAIM_PATH = LEADER_BOARD_PATH
            + "/claim";
    private static final String RESULT_PARAM = "result";
    private static final String POPUP_ID_PARAM = "popupid";
    private static final String CLIENT_ID_PARAM = "client_id";
    private static final String CLIENT_SECRET_PARAM = "client_secret";
    /**
     * Key for the authorization code in the token form and for the received code in
     * verifyAccountMobile's JSON body.
     */
    private static final String CODE_CODE_PARAM = "code";
    private static final String STORE_CODE_PARAM = "storecode";
    private static final String DATA_SIGNATURE_PARAM = "datasignature";
    private static final String ORDER_ID_PARAM = "orderid";
    private static final String PURCHASE_DATA_PARAM = "purchasedata";
    private static final String REQUESTING_PROVISION_PARAM = "requestingprovision";
    private static final String DATE_RANGE_PARAM = "daterange";
    private static final String SORT_BY_PARAM = "sortby";
    private static final String CODE_PARAM = "passwordhash";
    private static final String PASSWORD_HASH_PARAM = "passwordhash";
    private static final String PHONE_NUMBER_PARAM = "phonenumber";
    private static final String ADVERTISER_ID_PARAM = "advertiserid";
    private static final String FULLNAME_PARAM = "fullname";
    private static final String DEVICE_TYPE_GET_PARAM = "deviceType";
    private static final String GRANT_TYPE_PARAM = "grant_type";
    /**
     * Grant type sent with the code in token(), asking the token endpoint to exchange an
     * authorization code.
     */
    private static final String GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";
    private static final String CONNECTION_PARAM = "connection";
    private static final String SERVER_PARAM = "server";
    private static final String VERSION_PARAM = "version";
    private static final String SPIN_DATA_RETRY = "spindataretry";
    private static final String TYPE_PARAM = "type";
    private static final String DEVICE_TYPE_ANDROID = "android";
    private static final String SCOPE_PARAM = "scope";

    /**
     * Public so other classes can reach the in-app billing paths; within this class only the v3
     * path is used, by verifyPurchase.
     */
    public static final String IN_APP_ANDROID_GET_PURCHASES_PATH = "/inappandroid/getPurchases";
    public static final String IN_APP_ANDROID_V3_PATH = "/inappandroid/v3";
    public static final String IN_APP_ANDROID_PATH = "/inappandroid";

    private static final String SPINDATA_CHECK_PATH = "/spindata/check";
    private static final String MESSAGES_GET_PATH = "/messages/get";
    private static final String MESSAGES_CLICK_PATH = "/messages/click";
    private static final String AVATARS_LIST_PATH = "/avatars/list";
    private static final String AVATARS_SET_PATH = "/avatars/set";
    private static final String UPDATE_FULLNAME_PATH = "/account/updateFullname";
    private static final String ACCOUNT_UNLINKEMAIL_PATH = "/account/unlinkemail";
    private static final String ACCOUNT_UPDATE_EMAIL_PATH = "/account/updateEmail";
    private static final String ACCOUNT_UPDATE_PAYPAL_PATH = "/account/updatePaypal";

    /**
     * Content type for the JSONObject bodies posted by setAccount and the mobile-account calls.
     */
    private final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by every parse in this class and configured once in the constructor, so a change to
     * its settings affects all endpoints at once.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Bound to the main looper, so runnables posted through postToUiThread run on the main thread,
     * later and in queue order.
     */
    private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Taken from DataModule at construction; it supplies the user id that most calls put into
     * their URLs.
     */
    private final Repository repo = DataModule.provideRepo();
    /**
     * Media type of the empty POST body in verifyPurchase, whose data travels entirely in the
     * query string.
     */
    private final MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");

    /**
     * Used to resolve string resources and device ids. Several methods return null before any
     * network call when it is null.
     */
    private final Context appCtxRef;

    @Deprecated
    private final DataSource dataSource;

    /**
     * Setting AUTO_CLOSE_SOURCE to false stops Jackson from closing the response byte stream when
     * parsing ends. The custom naming strategy decides how model property names map to JSON keys,
     * so every model read here depends on it.
     */
    public ApiImpl(Context appCtxRef, DataSource ds) {
        this.appCtxRef = appCtxRef;
        dataSource = ds;
        mapper.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false);
        mapper.setPropertyNamingStrategy(new JsonPropertyNamingStrategy());
    }

    /**
     * Asked from Client.get with both flags false on every request; this class caches no client.
     */
    private OkHttpClient provideOkHttp() {
        return Client.get(false,false);
    }

    /**
     * Exchanges an authorization code for tokens with a form POST to the Cognito domain's
     * /oauth2/token, sending the client id, secret and redirect from the initialization data. It
     * returns null before any network call if Initialize, its data or its Cognito config is
     * missing. The body is mapped without checking the HTTP status, and IOException from the call
     * or the parse propagates to the caller.
     */
    @Override
    public CognitoTokenModel token(final String code) throws IOException {
        final Initialize initialize = Initialize.get();
        if(null == initialize) return  null;
        final InitializationData data = initialize.getData();
        if(null == data) return null;

        final CognitoConfigRemoteModel cognitoConfig = data.getCognitoConfig();
        if (null == cognitoConfig) return null;

        // The token URL is built from the config domain, not HOST, so it does not follow the
        // game-server host.
        final String urlStr = cognitoConfig.getDomain() + COGNITO_OAUTH2_TOKEN_PATH;

        final RequestBody body = new FormBody.Builder()
                .add(GRANT_TYPE_PARAM, GRANT_TYPE_AUTHORIZATION_CODE)
                .add(CLIENT_ID_PARAM, cognitoConfig.getClientId())
                .add(CLIENT_SECRET_PARAM, cognitoConfig.getSecretKey())
                .add(REDIRECT_URI_PARAM, cognitoConfig.getRedirect())
                .add(CODE_CODE_PARAM, code)
                .build();

        final Request request = new Request.Builder()
                .url(urlStr)
                .post(body)
                .addHeader("Content-Type", " application/x-www-form-urlencoded")
                .addHeader(SID_PARAM, NetworkActionUtils.sha1(urlStr))
                .build();

        // Blocks until the reply arrives; wrapping the call in FirebasePerfOkHttpClient only adds
        // tracing around the normal OkHttp execute.
        final Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        final CognitoTokenModel model = mapper
                .readValue(response.body().byteStream(), CognitoTokenModel.class);

        return model;
    }

    /**
     * Posts the token as JSON, together with user, device and Android ids, device type and
     * version, to the URL from set_account_url formatted with HOST. On a SUCCESS status, matched
     * without regard to case, the returned user's id is written to the repository right away on
     * the calling thread, and the full user is applied later on the main thread.
     */
    @Override
    public SetAccountModel setAccount(final String token) throws IOException {
        final Context ctx = appCtxRef;

        final String urlStr = ctx.getString(R.string.set_account_url, HOST);
        final String userId = repo.userId();
        final String deviceId = Initialize.getDeviceId(ctx);
        final String androidId = Initialize.getAndroidID(ctx);
        final String version = Constants.getVersion();

        final JSONObject jsonObj = new JSONObject();
        // JSONObject.put declares JSONException. Catching it here means a failure only drops the
        // keys that follow, and the request is still sent. With org.json, putting a null value
        // removes the key, so a null token simply leaves "token" out of the body.
        try {
            jsonObj.put(USER_ID_PARAM, userId);
            jsonObj.put(DEVICE_ID_PARAM, deviceId);
            jsonObj.put(DEVICE_TYPE_PARAM, DEVICE_TYPE_ANDROID);
            jsonObj.put(ANDROID_ID_PARAM, androidId);
            jsonObj.put(TOKEN_PARAM, token);
            jsonObj.put(VERSION_PARAM, version);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        final Request request = new Request.Builder()
                .url(urlStr)
                .post(RequestBody.create(JSON, jsonObj.toString()))
                .addHeader(SID_PARAM, NetworkActionUtils.sha1(urlStr))
                .build();

        final Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        final SetAccountModel model = mapper
                .readValue(response.body().byteStream(), SetAccountModel.class);

        if (null != model && "SUCCESS".equalsIgnoreCase(model.getStatus().getStatusCode())) {
          final User user = model.getUser();
          // The id is stored synchronously, so requests made right after this one already carry
          // the new user id before the queued updateUser runs.
          if(null != user) provideRepo().userId(user.getUserid());
          postToUiThread(() -> updateUser(user));
        }
        return model;
    }

    /**
     * A GET built from the set_friends_refresh_url resource, with HOST, device id, user id and
     * version as the format arguments in that order. It adds no sid header and maps the body
     * without a status check.
     */
    @Override
    public SetFriendsRefreshModel refreshFriends() throws IOException {
        final Context ctx = appCtxRef;

        final String userId = repo.userId();
        final String urlStr = ctx.getString(R.string.set_friends_refresh_url, HOST,
                getDeviceId(ctx), userId,
                getVersion());

        final Request request = new Request.Builder()
                .get()
                .url(urlStr)
                .build();

        final Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        final SetFriendsRefreshModel model = mapper
                .readValue(response.body().byteStream(), SetFriendsRefreshModel.class);

        return model;
    }

    /**
     * Reports a log line to the server as a GET, placing logString into the log_url format without
     * encoding it; callers therefore join words with '+', as the two helpers below do. It returns
     * silently when there is no context, and an IOException is printed rather than thrown. A
     * non-2xx code is passed to InstrumentedUtil.logConnectionCode under RespCode.LOG, and the
     * response body is never read.
     */
    @Override
    public void log(final String logString) {
            final Context ctx1 = appCtxRef;
            if(null == ctx1) return;

            // The format is resolved against the context returned by InstrumentedUtil.get rather
            // than against the raw application context.
            final Context ctx = InstrumentedUtil.get(ctx1);
            final String urlStr = ctx.getString(R.string.log_url,
                    HOST,
                    repo.userId(),
                    getDeviceId(ctx),
                    DEVICE_TYPE_ANDROID,
                    getVersion(),
                    logString);

            final Request request = new Request.Builder()
                    .get()
                    .url(urlStr)
                    .build();

            try {
                final Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
                final int response_code = response.code();
                if (!response.isSuccessful()) {
                    InstrumentedUtil.logConnectionCode(RespCode.LOG, response_code);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

    }

    /**
     * For endpoint "/messages/get" and time 2500, the logged line is
     * request+/messages/get+response+time+2500.
     */
    @Override
    public void logResponseThreshold(final String endpoint, final long time) {
        log("request+" + endpoint + "+response+time+" + time);
    }

    /**
     * respCode is inserted through its toString, so an enum constant X with code 503 gives
     * server+connection+X+503.
     */
    @Override
    public void logServerConnection(final RespCode respCode, final int responseCode) {
        log("server+connection+" + respCode + "+" + responseCode);
    }

    /**
     * Builds a query string by putting '&' before every pair and then overwriting the first
     * character with '?'. With a map holding userid 7 and purchasedata "a b", the loop yields
     * &userid=7&purchasedata=a+b (in the map's iteration order), and the result is
     * ?userid=7&purchasedata=a+b. An empty map gives an empty string. Values are URL-encoded as
     * UTF-8 but keys are not, and a null value makes URLEncoder.encode throw NullPointerException.
     */
    private String mapToGetString(final Map<String, String> stringMap) throws UnsupportedEncodingException {
        final StringBuilder rsp = new StringBuilder();
        final Set<Map.Entry<String, String>> entrySet = stringMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            rsp.append('&').append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), FORMAT_UTF_8));
        }
        if (rsp.length() > 0) {
            rsp.setCharAt(0, '?');
        }
        return rsp.toString();
    }

    /**
     * Sends a purchase for server verification as a POST with an empty text body, carrying every
     * field in the query string, to Root.getServerEndpoint() rather than HOST. Only a 2xx reply is
     * parsed; any other reply returns null and leaves preferences untouched. developerPayload must
     * be non-null because its getters are called unconditionally.
     */
    @Override
    public VerifyPurchaseResponseModel verifyPurchase(final String userId, final String deviceId, final String datasignature,
                                           final String orderid, final String storecode, final String version, final String purchasedata,
                                           final DeveloperPayload developerPayload) throws IOException {

        final SharedPreferences sp = ZalvoTixApplication.APP.getAppPreferences();

        final RequestBody body = RequestBody.create(mediaType, "");

        final Map<String, String> params = new HashMap<>();
        params.put(USER_ID_PARAM, userId);
        params.put(DEVICE_ID_PARAM, deviceId);
        params.put(GAME_ID_PARAM, EMPTY);
        params.put(DEVICE_TYPE_GET_PARAM, DEVICE_TYPE_ANDROID);
        params.put(DATA_SIGNATURE_PARAM, datasignature);
        params.put(ORDER_ID_PARAM, orderid);
        params.put(STORE_CODE_PARAM, storecode);
        params.put(VERSION_PARAM, Constants.getVersion());
        params.put(PURCHASE_DATA_PARAM, purchasedata);
        params.put(REQUESTING_PROVISION_PARAM, "true");
        // campaignname is added only when the campaign name is neither null nor empty, which
        // TextUtils.isEmpty treats alike. source is always sent, as String.valueOf of the purchase
        // source.
        if(!TextUtils.isEmpty(developerPayload.getCampaignName()))
            params.put("campaignname", developerPayload.getCampaignName());
        params.put("source", String.valueOf(developerPayload.getPurchaseSource()));
        // Each value in params must be non-null at this point, since mapToGetString encodes every
        // entry.
        final String query = mapToGetString(params);

        // HashMap order is unspecified, so the order of query parameters may change between calls;
        // the server must read them by name.
        final String urlStr = Root.getServerEndpoint() + IN_APP_ANDROID_V3_PATH + query;

        final Request request = new Request.Builder()
                .url(urlStr)
                .post(body)
                .build();

        final Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        if (response.isSuccessful()) {
            // The attempt time is saved as epoch millis after any 2xx reply and before the body is
            // parsed, so it is recorded even if parsing then throws.
            sp.edit().putLong("PREF_KEY_LAST_IAP_ATTEMPT_TIMESTAMP", new DateTime().getMillis()).apply();

            final VerifyPurchaseResponseModel responseModel = mapper
                    .readValue(response.body().byteStream(), VerifyPurchaseResponseModel.class);

            // The user update needs a non-null model and user and an exact, case-sensitive
            // SUCCESS. The model is returned whatever its status.
            if (null != responseModel && null != responseModel.getUser() && responseModel.getStatus().getStatusCode().equals("SUCCESS")) {
                /*
                 * Update the stored User with the one received in the response.
                 */
                postToUiThread(() -> updateUser(responseModel.getUser()));
            }
            return responseModel;
        }
        return null;
    }

    /**
     * GET on /messages/get with the given user id and version appended as given. A non-2xx reply
     * returns null, and a SUCCESS status, matched case-sensitively here, queues updateUser with
     * the returned user.
     */
    @Override
    public MessagesGetResponseModel getMessages(final String userId, final String version) throws IOException {
        final String urlStr = HOST + MESSAGES_GET_PATH
                + "?" + USER_ID_PARAM + "=" + userId
                + "&" + VERSION_PARAM + "=" + version;

        final Request request = new Request.Builder()
                .get()
                .url(urlStr)
                .build();

        final Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        if (response.isSuccessful()) {
            final MessagesGetResponseModel model = mapper
                    .readValue(response.body().byteStream(),
                            MessagesGetResponseModel.class);
            if (null != model && model.getStatus().getStatusCode().equals("SUCCESS")) {
                /*
                 * Update the stored User with the one received in the response.
                 */
                postToUiThread(() -> updateUser(model.getUser()));
            }
            return model;
        }
        return null;
    }

    /**
     * Reports the user's result for a popup through a GET on /messages/click. result and popupId
     * are appended without encoding, so callers pass URL-safe values. A non-2xx reply gives null,
     * and a case-sensitive SUCCESS queues the returned user for the main thread.
     */
    @Override
    public MessagesClickResponseModel clickMessages(final String userId, final String version, final String result, final String popupId) throws IOException {
        final String urlStr = HOST + MESSAGES_CLICK_PATH
                + "?" + USER_ID_PARAM + "=" + userId
                + "&" + VERSION_PARAM + "=" + version
                + "&" + RESULT_PARAM + "=" + result
                + "&" + POPUP_ID_PARAM + "=" + popupId;

        final Request request = new Request.Builder()
                .get()
                .url(urlStr)
                .build();

        final Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        if (response.isSuccessful()) {
            final MessagesClickResponseModel model = mapper.readValue(response.body().byteStream(), MessagesClickResponseModel.class);
            if (null != model && model.getStatus().getStatusCode().equals("SUCCESS")) {
                /*
                 * Update the stored User with the one received in the response.
                 */
                postToUiThread(() -> updateUser(model.getUser()));
            }
            return model;
        }
        return null;
    }


    /**
     * Starts linking a phone number. User id, version and device type go in the query string; the
     * full set, including passwordhash, phonenumber and advertiserid, goes in a JSON body, with a
     * sid header over the URL. The HTTP status is not checked before mapping. On SUCCESS, matched
     * without regard to case, a returned user's id replaces the stored one at once and the user is
     * applied on the main thread.
     */
    @Override
    public ResponseModel connectAccountMobile(final String userId, final String version, final String deviceId, final String androidId, final String passwordhash, final String phonenumber, final String advertiserid) throws IOException {
        final String urlStr =
                HOST + ACCOUNT_MOBILE_CONNECT_PATH
                + "?" + USER_ID_PARAM + "=" + userId
                + "&" + VERSION_PARAM + "=" + version
                + "&" + DEVICE_TYPE_GET_PARAM + "=" + DEVICE_TYPE_ANDROID;

        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(USER_ID_PARAM, userId);
            jsonObj.put(PASSWORD_HASH_PARAM, passwordhash);
            jsonObj.put(PHONE_NUMBER_PARAM, phonenumber);
            jsonObj.put(DEVICE_ID_PARAM, deviceId);
            jsonObj.put(ANDROID_ID_PARAM, androidId);
            jsonObj.put(ADVERTISER_ID_PARAM, advertiserid);
            jsonObj.put(DEVICE_TYPE_PARAM, DEVICE_TYPE_ANDROID);
            jsonObj.put(VERSION_PARAM, version);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        final Request request = new Request.Builder()
                .url(urlStr)
                .post(RequestBody.create(JSON, jsonObj.toString()))
                .addHeader(SID_PARAM, NetworkActionUtils.sha1(urlStr))
                .build();

        // Unlike getMessages, a non-2xx reply is still mapped here, so an error body reaches the
        // mapper and may throw.
        Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        final ResponseModel mobileAccountResponseModel = mapper.readValue(response.body().byteStream(), ResponseModel.class);
        if (null != mobileAccountResponseModel && "SUCCESS".equalsIgnoreCase(mobileAccountResponseModel.getStatus().getStatusCode())) {
            final User user = mobileAccountResponseModel.getUser();
            if(null != user) provideRepo().userId(user.getUserid());
            postToUiThread(() -> updateUser(user));
        }
        return mobileAccountResponseModel;
    }

    /**
     * Fills in the user id from the repository, the device and Android ids from Initialize and the
     * app version, and passes the literal string "advertiserId" as the advertiser id.
     */
    @Override
    public ResponseModel connectAccountMobile(final String passwordhash, final String phonenumber) throws IOException {
        final Context ctx = appCtxRef;
        final String userId = repo.userId();
        final String deviceId = getDeviceId(ctx);
        final String androidId = getAndroidID(ctx);
        final String version = Constants.getVersion();
        return connectAccountMobile(userId, version, deviceId, androidId, passwordhash, phonenumber, "advertiserId");
    }

    /**
     * Confirms the phone link with the received code, sent under the key "code". Request building
     * and parsing match connectAccountMobile, but on SUCCESS only the main-thread user update
     * runs; the repository's user id is left as it is.
     */
    private ResponseModel verifyAccountMobile(final String userId, final String version, final String deviceId, final String androidId, final String code, final String advertiserid) throws IOException {
        final String urlStr =
        HOST + ACCOUNT_MOBILE_VERIFY_PATH
                + "?" + USER_ID_PARAM + "=" + userId
                + "&" + VERSION_PARAM + "=" + version
                + "&" + DEVICE_TYPE_GET_PARAM + "=" + DEVICE_TYPE_ANDROID;

        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(USER_ID_PARAM, userId);
            jsonObj.put(CODE_CODE_PARAM, code);
            jsonObj.put(DEVICE_ID_PARAM, deviceId);
            jsonObj.put(ANDROID_ID_PARAM, androidId);
            jsonObj.put(ADVERTISER_ID_PARAM, advertiserid);
            jsonObj.put(DEVICE_TYPE_PARAM, DEVICE_TYPE_ANDROID);
            jsonObj.put(VERSION_PARAM, version);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        final Request request = new Request.Builder()
                .url(urlStr)
                .post(RequestBody.create(JSON, jsonObj.toString()))
                .addHeader(SID_PARAM, NetworkActionUtils.sha1(urlStr))
                .build();

        Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        final ResponseModel mobileAccountResponseModel = mapper.readValue(response.body().byteStream(), ResponseModel.class);
        if (null != mobileAccountResponseModel && "SUCCESS".equalsIgnoreCase(mobileAccountResponseModel.getStatus().getStatusCode())) {
            final User user = mobileAccountResponseModel.getUser();
            postToUiThread(() -> updateUser(user));
        }
        return mobileAccountResponseModel;
    }

    /**
     * Collects the same identity values as the connect overload and forwards the code together
     * with the literal "advertiserId".
     */
    @Override
    public ResponseModel verifyAccountMobile (final String code) throws IOException {
        final Context ctx = appCtxRef;
        final String userId = repo.userId();
        final String deviceId = getDeviceId(ctx);
        final String androidId = getAndroidID(ctx);
        final String version = Constants.getVersion();
        return verifyAccountMobile(userId, version, deviceId, androidId, code, "advertiserId");
    }

    /**
     * Same request shape as connectAccountMobile, sent to /account/mobile/reset. On SUCCESS the
     * user is queued for the main thread and the stored user id is not changed. Its argument order
     * is userId, passwordHash, phoneNumber, then the device fields, with version last.
     */
    public ResponseModel resetMobileAccount(final String userId, final String passwordHash, final String phoneNumber, final String deviceId, final String androidId, final String advertiserId, final String version) throws IOException {
        final String urlStr =
                HOST + ACCOUNT_MOBILE_RESET
                + "?" + USER_ID_PARAM + "=" + userId
                + "&" + VERSION_PARAM + "=" + version
                + "&" + DEVICE_TYPE_GET_PARAM + "=" + DEVICE_TYPE_ANDROID;

        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(USER_ID_PARAM, userId);
            jsonObj.put(PASSWORD_HASH_PARAM, passwordHash);
            jsonObj.put(PHONE_NUMBER_PARAM, phoneNumber);
            jsonObj.put(DEVICE_ID_PARAM, deviceId);
            jsonObj.put(ANDROID_ID_PARAM, androidId);
            jsonObj.put(ADVERTISER_ID_PARAM, advertiserId);
            jsonObj.put(DEVICE_TYPE_PARAM, DEVICE_TYPE_ANDROID);
            jsonObj.put(VERSION_PARAM, version);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        final Request request = new Request.Builder()
                .url(urlStr)
                .post(RequestBody.create(JSON, jsonObj.toString()))
                .addHeader(SID_PARAM, NetworkActionUtils.sha1(urlStr))
                .build();

        Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        final ResponseModel mobileAccountResponseModel = mapper.readValue(response.body().byteStream(), ResponseModel.class);
        if (null != mobileAccountResponseModel && "SUCCESS".equalsIgnoreCase(mobileAccountResponseModel.getStatus().getStatusCode())) {
            final User user = mobileAccountResponseModel.getUser();
            postToUiThread(() -> updateUser(user));
        }
        return mobileAccountResponseModel;
    }

    /**
     * Takes phoneNumber first and passwordHash second, the reverse of the order in which it passes
     * them on; swapping them at a call site would send the hash as the phone number.
     */
    @Override
    public ResponseModel resetMobileAccount(final String phoneNumber, final String passwordHash) throws IOException {
        final Context ctx = appCtxRef;
        return resetMobileAccount(repo.userId(), passwordHash, phoneNumber, getDeviceId(ctx),
                getAndroidID(ctx), "advertiserId", getVersion());
    }

    /**
     * Returns null when there is no context. Otherwise it issues a signed GET through requestGet,
     * which also applies any returned user on SUCCESS.
     */
    @Override
    public ResponseModel resendMobileAccountVerificationCode() throws IOException {
        if (null == appCtxRef) return null;
        final String urlStr = HOST + ACCOUNT_MOBILE_RESEND_PATH
                + "?" + USER_ID_PARAM + "=" + repo.userId()
                + "&" + VERSION_PARAM + "=" + getVersion()
                + "&" + DEVICE_TYPE_GET_PARAM + "=" + DEVICE_TYPE_ANDROID;
        return requestGet(urlStr, ResponseModel.class);
    }

    /**
     * Uses the same guard and query as the resend call, on /account/mobile/recent, and maps the
     * reply to PhoneResponseModel.
     */
    @Override
    public PhoneResponseModel checkRecentMobileAccountRequest() throws IOException {
        if (null == appCtxRef) return null;
        final String urlStr = HOST + ACCOUNT_MOBILE_RECENT_PATH
                + "?" + USER_ID_PARAM + "=" + repo.userId()
                + "&" + VERSION_PARAM + "=" + getVersion()
                + "&" + DEVICE_TYPE_GET_PARAM + "=" + DEVICE_TYPE_ANDROID;

        return requestGet(urlStr, PhoneResponseModel.class);
    }

    /**
     * Here the device id leads the query and the user id comes last; the reply goes through
     * requestGet's shared parsing and user update.
     */
    @Override
    public LeaderBoardInfoResponseModel getLeaderBoardInfo() throws IOException {
        if (null == appCtxRef) return null;
        final String userId = repo.userId();
        final String version = getVersion();
        final String urlStr = HOST + LEADER_BOARD_INFO_PATH
                + "?" + DEVICE_ID_PARAM + "=" + getDeviceId(appCtxRef)
                + "&" + VERSION_PARAM + "=" + version
                + "&" + DEVICE_TYPE_GET_PARAM + "=" + DEVICE_TYPE_ANDROID
                + "&" + USER_ID_PARAM + "=" + userId;
        return requestGet(urlStr, LeaderBoardInfoResponseModel.class);
    }

    /**
     * scope, dateRange and sortBy are appended without encoding after the common fields, so they
     * must already be URL-safe.
     */
    @Override
    public LeaderBoardUserInfoResponseModel getLeaderBoardUserInfo(final String scope, final String dateRange, final String sortBy) throws IOException {
        if (null == appCtxRef) return null;
        final String userId = repo.userId();
        final String version = getVersion();
        final String urlStr = HOST + LEADER_BOARD_USER_INFO_PATH
                + "?" + DEVICE_ID_PARAM + "=" + getDeviceId(appCtxRef)
                + "&" + VERSION_PARAM + "=" + version
                + "&" + DEVICE_TYPE_GET_PARAM + "=" + DEVICE_TYPE_ANDROID
                + "&" + USER_ID_PARAM + "=" + userId
                + "&" + SCOPE_PARAM + "=" + scope
                + "&" + DATE_RANGE_PARAM + "=" + dateRange
                + "&" + SORT_BY_PARAM + "=" + sortBy;
        return requestGet(urlStr, LeaderBoardUserInfoResponseModel.class);
    }

    /**
     * Builds the same query as getLeaderBoardUserInfo, but on /leaderboard/claim and still as a
     * GET. A returned user is applied through request() only when the model type implements
     * IResponseWithUser.
     */
    @Override
    public LeaderBoardClaimResponseModel claimLeaderBoardPrize(final String scope, final String dateRange, final String sortBy) throws IOException {
        if (null == appCtxRef) return null;
        final String userId = repo.userId();
        final String version = getVersion();
        final String urlStr = HOST + LEADER_BOARD_CLAIM_PATH
                + "?" + DEVICE_ID_PARAM + "=" + getDeviceId(appCtxRef)
                + "&" + VERSION_PARAM + "=" + version
                + "&" + DEVICE_TYPE_GET_PARAM + "=" + DEVICE_TYPE_ANDROID
                + "&" + USER_ID_PARAM + "=" + userId
                + "&" + SCOPE_PARAM + "=" + scope
                + "&" + DATE_RANGE_PARAM + "=" + dateRange
                + "&" + SORT_BY_PARAM + "=" + sortBy;
        return requestGet(urlStr, LeaderBoardClaimResponseModel.class);
    }


    /**
     * Request.Builder defaults to GET, so only the URL and the sid header are set here; parsing
     * and the user update are left to request(Request, Class).
     */
    private <T extends IResponse> T requestGet(final String urlStr, Class<T> valueType) throws IOException {

        final Request request = new Request.Builder()
                .url(urlStr)
                .addHeader(SID_PARAM, NetworkActionUtils.sha1(urlStr))
                .build();

        return request(request, valueType);
    }

    /**
     * Sends the same signed GET as the typed overload but keeps no result.
     */
    private void requestGet(final String urlStr) throws IOException {
        final Request request = new Request.Builder()
                .url(urlStr)
                .addHeader(SID_PARAM, NetworkActionUtils.sha1(urlStr))
                .build();

        request(request);
    }

    /**
     * Runs the call and maps the body to valueType without checking the HTTP status. If the model
     * implements IResponseWithUser and its status is SUCCESS, matched without regard to case, a
     * non-null user is queued for the main thread. The unchecked cast returns the mapped object,
     * which the mapper created as valueType.
     */
    private <T extends IResponse> T request(final Request request, Class<T> valueType) throws IOException {
        final Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        final IResponse rsp = mapper.readValue(response.body().byteStream(), valueType);

        if(rsp instanceof IResponseWithUser) {
            if (null != rsp && "SUCCESS".equalsIgnoreCase(rsp.getStatus().getStatusCode())) {
                final User user = ((IResponseWithUser) rsp).getUser();
                if(null != user) postToUiThread(() -> updateUser(user));
            }
        }
        return (T) rsp;
    }

    /**
     * Executes the call and ignores the response, while IOException still propagates.
     */
    private void request(final Request request) throws IOException {
        FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
    }

    /**
     * Returns null when there is no context. Otherwise it sends a plain GET without a sid header
     * whose query ends with gameid and lastSpinTimestamp, both appended as given. The body is
     * mapped with no status check and no user update.
     */
    @Override
    public CheckSpinDataResponseModel checkSpinData(final String gameId, final String lastSpinTimestampTime) throws IOException {
        if (null != appCtxRef) {
            final Context ctx = appCtxRef;
            final String urlStr =
                    HOST + SPINDATA_CHECK_PATH
                            + "?" + USER_ID_PARAM + "=" + repo.userId()
                            + "&" + DEVICE_ID_PARAM + "=" + getDeviceId(ctx)
                            + "&" + DEVICE_TYPE_GET_PARAM + "=" + DEVICE_TYPE_ANDROID
                            + "&" + VERSION_PARAM + "=" + getVersion()
                            + "&" + GAME_ID_PARAM + "=" + gameId
                            + "&" + LAST_SPIN_TIMESTAMP_PARAM + "=" + lastSpinTimestampTime;

            final Request request = new Request.Builder()
                    .get()
                    .url(urlStr)
                    .build();

            final Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
            return mapper.readValue(response.body().byteStream(), CheckSpinDataResponseModel.class);
        }
        return null;
    }

    /**
     * Requests the asset list with type=my_account_baked_hdpi. Unlike most calls here it does not
     * throw: an IOException from the call or the parse is printed and null is returned.
     */
    @Override
    public MyAccountAssetsModel getAssets() {
        final String urlStr = HOST + GRAPHIC_ASSET_LIST_PATH
                + "?" + TYPE_PARAM + "=" + MY_ACCOUNT_BACKED_TYPE
                + "_hdpi";
        final Request request = new Request.Builder()
                .get()
                .url(urlStr)
                .build();
        try {
            final Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
            return mapper.readValue(response.body().byteStream(), MyAccountAssetsModel.class);
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the hosted login URL without any network call: the domain plus
     * /login?response_type=code&client_id=…&redirect_uri=…, with the values inserted unencoded. It
     * returns null under the same missing-config checks as token() and uses the same redirect
     * value that token() later sends along with the code.
     */
    @Override
    public String getCognitoAuthUrl() {
        final Initialize initialize = Initialize.get();
        if(null == initialize) return null;
        final InitializationData data = initialize.getData();
        if(null == data) return null;

        final CognitoConfigRemoteModel cognitoConfig = data.getCognitoConfig();
        if (null == cognitoConfig) return null;

        final String urlStr = cognitoConfig.getDomain() + COGNITO_LOGIN_PATH
                + "?response_type=code"
                + "&client_id=" + cognitoConfig.getClientId()
                + "&redirect_uri=" + cognitoConfig.getRedirect();
        return urlStr;
    }


    /**
     * Asks for an email to be linked through a GET on /account/updateEmail, with the email first
     * in the query and appended without encoding. It returns null when there is no context, and
     * the body is read directly as a Status with no user update.
     */
    @Override
    public Status sendEmail(final String email) throws IOException {
        final Context ctx = appCtxRef;
        if (null != ctx) {
            final String userId = repo.userId();
            final String deviceId = getDeviceId(ctx);
            final String urlStr = HOST + ACCOUNT_UPDATE_EMAIL_PATH
                    + "?" + EMAIL_PARAM + "=" + email
                    + "&" + DEVICE_TYPE_GET_PARAM + "=" + DEVICE_TYPE_ANDROID
                    + "&" + VERSION_PARAM + "=" + getVersion()
                    + "&" + DEVICE_ID_PARAM + "=" + deviceId
                    + "&" + USER_ID_PARAM + "=" + userId;

            final Request request = new Request.Builder()
                    .get()
                    .url(urlStr)
                    .build();

            final Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
            return mapper.readValue(response.body().byteStream(), Status.class);
        }
        return  null;
    }

    /**
     * GET on /account/unlinkemail that identifies the account by device and user id. Any user in
     * the reply is queued for the main thread, whatever the status code says.
     */
    @Override
    public RemoveEmailResponseModel removeEmail(final String email) throws IOException {
        final Context ctx = appCtxRef;
        if (null != ctx) {
            final String userId = repo.userId();
            final String deviceId = getDeviceId(ctx);
            final String urlStr = HOST + ACCOUNT_UNLINKEMAIL_PATH
                    + "?" + DEVICE_TYPE_GET_PARAM + "=" + DEVICE_TYPE_ANDROID
                    + "&" + VERSION_PARAM + "=" + getVersion()
                    + "&" + DEVICE_ID_PARAM + "=" + deviceId
                    + "&" + USER_ID_PARAM + "=" + userId;

            final Request request = new Request.Builder()
                    .get()
                    .url(urlStr)
                    .build();

            final Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
            final RemoveEmailResponseModel model  = mapper.readValue(response.body().byteStream(), RemoveEmailResponseModel.class);
            if(null != model) {
                final User user = model.getUser();
                if(null != user) postToUiThread(() -> updateUser(user));
            }
            return model;
        }
        return  null;
    }

    /**
     * Reads the body as a JSON array of strings. The list URL carries no user, device or version
     * parameters.
     */
    @Override
    public String[] getAvatars() throws IOException {
        final String urlStr = HOST + AVATARS_LIST_PATH;

        final Request request = new Request.Builder()
                .get()
                .url(urlStr)
                .build();
        final Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        return mapper.readValue(response.body().byteStream(), String[].class);
    }



    /**
     * Sets the avatar with a GET, appending avatarUrl as given at the end of the query; the caller
     * supplies deviceType. The reply is returned without a user update.
     */
    @Override
    public SetAvatarResponseModel setAvatar(final String userId, final String deviceId, final String version, final String deviceType, final String avatarUrl) throws IOException {
        final String urlStr = HOST + AVATARS_SET_PATH
                + "?" + USER_ID_PARAM + "=" + userId
                + "&" + DEVICE_ID_PARAM + "=" + deviceId
                + "&" + VERSION_PARAM + "=" + version
                + "&" + DEVICE_TYPE_GET_PARAM + "=" + deviceType
                + "&" + AVATAR_PARAM + "=" + avatarUrl;

        final Request request = new Request.Builder()
                .get()
                .url(urlStr)
                .build();
        final Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        return mapper.readValue(response.body().byteStream(), SetAvatarResponseModel.class);
    }

    /**
     * Fills in the repository user id, the device id from the context, the version and the android
     * device type before delegating.
     */
    @Override
    public SetAvatarResponseModel setAvatar(final String avatarUrl) throws IOException {
        final Context ctx = appCtxRef;
        return setAvatar(repo.userId(), getDeviceId(ctx), getVersion(), DEVICE_TYPE_ANDROID, avatarUrl);
    }

    /**
     * Delegates with the android device type, current version, device id and repository user id;
     * the long form expects them in the order deviceType, version, deviceId, userId, paypal.
     */
    @Override
    public Status updatePaypal(final String paypal) throws IOException {
        final Context ctx = appCtxRef;
        final String userId = repo.userId();
        final String deviceId = getDeviceId(ctx);
        return updatePaypal(DEVICE_TYPE_ANDROID, getVersion(), deviceId, userId, paypal);
    }

    /**
     * Only fullname is passed through Uri.encode, which percent-encodes reserved characters, so
     * "Ann Lee" is sent as Ann%20Lee; the other values are appended as given.
     */
    @Override
    public UpdateNameResponseModel updateFullname(final String deviceType, final String version, final String deviceId, final String userId,final String fullname) throws IOException {
        final String urlStr = HOST + UPDATE_FULLNAME_PATH
                + "?" + USER_ID_PARAM + "=" + userId
                + "&" + DEVICE_ID_PARAM + "=" + deviceId
                + "&" + VERSION_PARAM + "=" + version
                + "&" + DEVICE_TYPE_GET_PARAM + "=" + deviceType
                + "&" + FULLNAME_PARAM + "=" + Uri.encode(fullname);

        final Request request = new Request.Builder()
                .get()
                .url(urlStr)
                .build();
        final Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        return mapper.readValue(response.body().byteStream(), UpdateNameResponseModel.class);
    }

    /**
     * Gathers the same identity values as the updatePaypal overload and forwards fullname for
     * encoding in the long form.
     */
    @Override
    public UpdateNameResponseModel updateFullname(final String fullname) throws IOException {
        final Context ctx = appCtxRef;
        final String userId = repo.userId();
        final String deviceId = getDeviceId(ctx);
        return updateFullname(DEVICE_TYPE_ANDROID, getVersion(), deviceId, userId, fullname);
    }

    /**
     * GET on /account/updatePaypal with the paypal value last and appended as given; the body is
     * read as a bare Status.
     */
    @Override
    public Status updatePaypal(final String deviceType, final String version, final String deviceId, final String userId,final String paypal) throws IOException {
        final String urlStr = HOST + ACCOUNT_UPDATE_PAYPAL_PATH
                + "?" + USER_ID_PARAM + "=" + userId
                + "&" + DEVICE_ID_PARAM + "=" + deviceId
                + "&" + VERSION_PARAM + "=" + version
                + "&" + DEVICE_TYPE_GET_PARAM + "=" + deviceType
                + "&" + PAYPAL_PARAM + "=" + paypal;

        final Request request = new Request.Builder()
                .get()
                .url(urlStr)
                .build();
        final Response response = FirebasePerfOkHttpClient.execute(provideOkHttp().newCall(request));
        return mapper.readValue(response.body().byteStream(), Status.class);
    }

    /**
     * Thread.interrupted() both tests and clears the calling thread's interrupt flag, so an
     * interrupted background call skips the UI update and carries on with the flag reset.
     * Otherwise the runnable is queued on the main looper and runs after this method returns.
     * Being protected, it can be overridden by a subclass to change how updates are dispatched.
     */
    protected void postToUiThread(final Runnable runnable) {
        if (Thread.interrupted()) {
            return;
        }
        uiThreadHandler.post(runnable);
    }
}
