/*
 * Runs Facebook sign-in as one RxJava Maybe chain. It checks the access token, builds a Graph "me"
 * request for the id, name and email fields, and runs that request synchronously. It then turns
 * the JSON into an UpdateFacebookIdRo and requires a Facebook id. Next it sends the id with
 * device, user, version and Android identifiers to the server through FacebookApi. If the server
 * replies with success, it stores the returned user locally and emits the reply's Status. Any
 * error, whether a null value, a missing id, an exception or a server failure, ends the chain with
 * onError, and most steps also report through FacebookAuthLogger. The whole chain is subscribed on
 * the injected I/O scheduler because the Graph call blocks.
 */
package net.zalvotix.androidresub.facebook;

import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Scheduler;

import net.zalvotix.androidresub.Constants;
import net.zalvotix.androidresub.InitializeUtil;
import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.apis.Facebook;
import net.zalvotix.androidresub.model.common.Status;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;

import org.json.JSONObject;

public class FacebookAuthController {

    /**
     * Used in observe through subscribeOn, so the blocking Graph request and the server call run
     * off the main thread.
     */
    private final Scheduler ioScheduler;
    private final FacebookApi facebookApi;
    private final FacebookAuthLogger facebookAuthLogger;

    public FacebookAuthController(final FacebookApi facebookApi, final FacebookAuthLogger facebookAuthLogger, final Scheduler ioScheduler) {
        this.facebookApi = facebookApi;
        this.facebookAuthLogger = facebookAuthLogger;
        this.ioScheduler = ioScheduler;
    }

    /**
     * Выполняет запрос на авторизацию в Facebook, получает данные пользователя,
     * отправляет их на сервер для синхронизации, полученные данные сохраняются локально в приложении.
     *
     * @param context     актуальный контекст гл акт.
     * @param accessToken access token для facebook. Получение fb данных, id, name, email
     * @return поток. Статус ответа сервера
     */
    public Maybe<Status> observe(final Context context, final AccessToken accessToken) {
        // concatMap keeps the steps in order, so each step starts only after the one before it has
        // emitted its single value.
        return createGraphRequest(accessToken)
                .concatMap(this::createRequestWithParams)
                .concatMap(this::executeAndWait)
                .map(this::getJsonObjectOptional)
                .map(UpdateFacebookIdRo::create)
                .concatMap(this::checkIsFacebookIdPresentOrError)
                .concatMap(ro -> sendFacebookRequestId(context, ro))
                .concatMap(this::updateAuthToken)
                .doOnSuccess(facebook -> {
                    // The Adjust event is tracked only for a successful reply. In practice
                    // updateAuthToken already turns a failed reply into an error, so a failed
                    // reply never reaches this point.
                    if (facebook.isSuccess()) {
                        Adjust.trackEvent(new AdjustEvent("r0n4ck"));
                    }
                })
                .map(Root::getStatus)
                .subscribeOn(ioScheduler);
    }

    /**
     * A null response becomes an empty JSONObject so the chain can continue. The missing-id case
     * is then caught by checkIsFacebookIdPresentOrError.
     */
    JSONObject getJsonObjectOptional(GraphResponse it) {
        return it != null ? it.getJSONObject() : new JSONObject();
    }

    /**
     * Stops the chain with a FacebookAuthException before any server call when no Facebook id was
     * parsed.
     */
    MaybeSource<UpdateFacebookIdRo> checkIsFacebookIdPresentOrError(UpdateFacebookIdRo facebookRo) {
        if (facebookRo.hasFacebookId()) {
            return Maybe.just(facebookRo);
        }
        return Maybe.error(new FacebookAuthException("checkIsFacebookIdPresentOrError:: hasFacebookId == null"));
    }

    /**
     * Device id and Android id come from Initialize, and the user id comes from the repository.
     * The device type is always the literal "android".
     */
    MaybeSource<Facebook> sendFacebookRequestId(Context context, UpdateFacebookIdRo facebookRo) {
        final String deviceId = Initialize.getDeviceId(context);
        final String userId = DataModule.provideRepo().userId();
        final String androidId = Initialize.getAndroidID(context);

        return facebookApi.setFacebookId(deviceId,
                userId,
                facebookRo.getId(),
                facebookRo.getName(),
                facebookRo.getEmail(),
                "android",
                Constants.getVersion(),
                androidId
        );
    }

    /**
     * On a successful reply, the returned user's id is written to the repository and the local
     * user is updated before success is emitted. On a failed reply, the reply's own error()
     * becomes the stream error.
     */
    Maybe<Facebook> updateAuthToken(Facebook facebook) {
        return Maybe.create(emitter -> {
            // Skips the work when the subscriber has already disposed, for example after an
            // earlier cancellation.
            if (emitter.isDisposed()) return;

            if (facebook == null) {
                facebookAuthLogger.sendEvent("updateAuthToken:: facebook == null");
                emitter.onError(new FacebookAuthException("updateAuthToken:: facebook == null"));
                return;
            }

            try {
                if (facebook.isSuccess()) {
                    final User user = facebook.getUser();
                    // If getUser() returns null, this line throws a NullPointerException, which
                    // the catch below turns into onError.
                    DataModule.provideRepo().userId(user.getUserid());
                    InitializeUtil.updateUser(user);
                    facebookAuthLogger.sendEvent("updateAuthToken:: facebook updated, local user updated");
                    emitter.onSuccess(facebook);
                    // A Maybe ends at onSuccess, so this onComplete has no effect.
                    emitter.onComplete();
                } else {
                    facebookAuthLogger.sendEvent("updateAuthToken:: facebook has error, " + facebook.getErrorMessage());
                    emitter.onError(facebook.error());
                }
            } catch (Exception e) {
                facebookAuthLogger.sendEvent("updateAuthToken:: Exception e, " + e.getMessage());
                emitter.onError(e);
            }
        });
    }

    /**
     * The token is only checked for null here; this method builds no request itself.
     */
    Maybe<AccessToken> createGraphRequest(final AccessToken accessToken) {
        if (accessToken == null) {
            return Maybe.error(new FacebookAuthException("AccessToken is null"));
        }

        return Maybe.just(accessToken);
    }

    /**
     * Builds, but does not run, the Graph "me" request. The "fields" parameter limits the reply to
     * id, name and email.
     */
    Maybe<GraphRequest> createRequestWithParams(AccessToken accessToken) {
        return Maybe.create(emitter -> {
            if (emitter.isDisposed()) return;

            if (accessToken == null) {
                emitter.onError(new FacebookAuthException("accessToken == null"));
                facebookAuthLogger.sendEvent("createRequestWithParams:: accessToken == null");
                return;
            }

            try {
                final Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                // The callback is null because the request is run synchronously by executeAndWait,
                // not through a callback.
                final GraphRequest request = GraphRequest.newMeRequest(accessToken, null);
                request.setParameters(parameters);

                emitter.onSuccess(request);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * GraphRequest.executeAndWait blocks the calling thread until the network reply arrives, so
     * this step relies on the chain's I/O scheduler.
     */
    private Maybe<GraphResponse> executeAndWait(GraphRequest requestMaybe) {
        return Maybe.create(emitter -> {
            if (emitter.isDisposed()) return;

            if (requestMaybe == null) {
                facebookAuthLogger.sendEvent("executeAndWait:: requestMaybe == null");
                emitter.onError(new FacebookAuthException("requestMaybe == null"));
                return;
            }

            try {
                final GraphResponse response = requestMaybe.executeAndWait();
                if (response != null) {
                    emitter.onSuccess(response);
                    emitter.onComplete();
                } else {
                    facebookAuthLogger.sendEvent("executeAndWait:: GraphResponse == null");
                    emitter.onError(new FacebookAuthException("GraphResponse == null"));
                }
            } catch (Exception e) {
                facebookAuthLogger.sendEvent("executeAndWait:: Exception e, " + e.getMessage());
                emitter.onError(e);
            }
        });
    }
}
