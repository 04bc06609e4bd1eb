/*
 * Pulls a promo code from an Intent and redeems it for the current user, preferring a "PROMO_CODE"
 * deep-link query parameter over a "PROMO_CODE" extra. Each onNewIntent variant builds a lazy
 * Completable chain with three steps, all subscribed on the io scheduler: it extracts the code,
 * then looks up the user id from the repository, then runs the redemption inside
 * NotificationPromoCodeCompletableSubscriber. Nothing happens until the returned Completable is
 * subscribed.
 */
package net.zalvotix.androidresub.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import net.zalvotix.androidresub.data.DataModule;
import net.zalvotix.androidresub.data.source.DataSource;

class NotificationControllerImpl implements NotificationController {

  private static final String LOG_TAG = "NotificationController";

  private PublishSubject<String> promocodeSubject;

  private final Context context;

  private final DataSource dataSource;

  private final Intent intent;

  public static NotificationController create(final Context context, final DataSource dataSource, final Intent intent) {
    return new NotificationControllerImpl(context, dataSource, intent);
  }

  NotificationControllerImpl(final Context context, final DataSource dataSource, final Intent intent) {
    this.promocodeSubject = PublishSubject.create();
    this.context = context;
    this.dataSource = dataSource;
    this.intent = intent;
  }

  @Override
  public Completable onNewIntent() {
    return consumePromoCodeFromDeeplinkOrNotification(context, intent);
  }

  @Override
  public Completable onNewIntent(final Intent intent) {
    return consumePromoCodeFromDeeplinkOrNotification(context, intent);
  }

  private boolean deeplinkHasPromoCode(final Intent intent) {
    return intent.getData() != null
        && intent.getData().getQueryParameter("PROMO_CODE") != null;
  }

  private boolean notificationHasPromoCode(final Intent intent) {
    return intent.getExtras() != null &&
        intent.getExtras().getString("PROMO_CODE", null) != null;
  }

  private String extractPromoCodeFromDeeplinkOrNotification(final Intent intent) {
    if (intent == null) {
      return null;
    }

    if (deeplinkHasPromoCode(intent)) {
      Log.d(LOG_TAG, "promo code from deeplink");
      return intent.getData().getQueryParameter("PROMO_CODE");

    } else if (intent.getExtras() != null && notificationHasPromoCode(intent)) {
      Log.d(LOG_TAG, "promo code from notification");
      return intent.getExtras().getString("PROMO_CODE", null);
    }

    return null;
  }

  private Completable consumePromoCodeFromDeeplinkOrNotification(final Context context, final Intent intent) {
    // A null intent makes the Maybe empty, so the Completable just completes. An intent with no
    // code makes the mapper return null, which RxJava 2 turns into an error signal because map may
    // not emit null.
    return Maybe.<Intent>fromCallable(() -> intent)
        .map(this::extractPromoCodeFromDeeplinkOrNotification)
        .flatMapCompletable(promoCode -> processPromoCodeInternal(context, promoCode))
        .subscribeOn(Schedulers.io());
  }

  private Completable processPromoCodeInternal(final Context context, final String promoCode) {
    // If userId() returns null, the Maybe is empty and the chain completes without redeeming
    // anything.
    return Maybe.fromCallable(() -> DataModule.provideRepo().userId())
        .flatMapCompletable(userId -> processPromoCodeAsync(context, promoCode, userId))
        .subscribeOn(Schedulers.io());
  }

  private Completable processPromoCodeAsync(final Context context, final String promoCode, final String userId) {
    // Defers the network redemption to subscribe time, so every subscription runs it again.
    return Completable.create(new NotificationPromoCodeCompletableSubscriber(context, promoCode, userId))
        .subscribeOn(Schedulers.io());
  }
}
