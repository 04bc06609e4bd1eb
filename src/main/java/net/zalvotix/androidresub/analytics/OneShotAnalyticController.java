/*
 * Queues one-shot API actions and runs each one off the caller's thread. sendActionToService
 * pushes an action into a serialized subject, and the stream set up in the constructor calls each
 * action's runAction on the io scheduler. A failing action becomes an empty Optional, so one error
 * does not end the stream for later actions. Successes log the action's toString.
 */
package net.zalvotix.androidresub.analytics;

import android.content.Context;
import android.util.Log;

import com.annimon.stream.Optional;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import net.zalvotix.androidresub.service.actions.IOneShotApiAction;
import net.zalvotix.androidresub.util.RxLogger;

public class OneShotAnalyticController {

    public static final String TAG = "OneShotAnalytic";

    /**
     * toSerialized lets several threads call onNext at the same time.
     */
    private final Subject<IOneShotApiAction> actionsSubject = PublishSubject.<IOneShotApiAction>create().toSerialized();

    OneShotAnalyticController(final Context context) {
        // Subscribed at once (a subject drops what comes before), for the controller's
        // lifetime. flatMapMaybe lets actions run concurrently on io and finish out of order.
        actionsSubject
                .observeOn(Schedulers.io())
                .flatMapMaybe(action -> sendActionToRemoteServer(context, action))
                .onErrorReturn(e -> Optional.empty())
                .onErrorResumeNext(Observable.just(Optional.empty()))
                .subscribe(optional -> Log.d(TAG, "OneShotApiAction Sent: " + String.valueOf(optional)), RxLogger.throwable());
    }

    /**
     * Returns at once; the action runs later on io, and no result or error comes back to the
     * caller.
     */
    public void sendActionToService(final IOneShotApiAction action) {
        actionsSubject.onNext(action);
    }

    /**
     * Errors from runAction become Optional.empty() here, before they reach flatMapMaybe.
     */
    private Maybe<Optional<String>> sendActionToRemoteServer(Context context, final IOneShotApiAction action) {
        return Maybe.fromCallable(() -> {
            action.runAction(context);
            return Optional.of(action.toString());
        })
                .onErrorReturn(e -> Optional.empty())
                .onErrorResumeNext(Maybe.just(Optional.empty()))
                .subscribeOn(Schedulers.io());
    }
}
