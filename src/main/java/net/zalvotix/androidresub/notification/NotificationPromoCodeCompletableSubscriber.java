/*
 * Adapts the one-shot promo redeem action to a Completable. On subscribe it runs
 * PromoRedeemOneShotApiAction for the given code and user, then completes, or it reports any
 * thrown exception as the error.
 */
package net.zalvotix.androidresub.notification;

import android.content.Context;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import net.zalvotix.androidresub.service.actions.PromoRedeemOneShotApiAction;

class NotificationPromoCodeCompletableSubscriber implements CompletableOnSubscribe {
  private final Context context;

  private final String promoCode;

  private final String userId;

  NotificationPromoCodeCompletableSubscriber(final Context context, final String promoCode, final String userId) {
    this.context = context;
    this.promoCode = promoCode;
    this.userId = userId;
  }

  @Override
  public void subscribe(final CompletableEmitter emitter) throws Exception {
    if (emitter.isDisposed()) {
      // Returning immediately if this subscriber is disposed of.
      return;
    }

    // runAction is called on the subscribing thread, so the Completable finishes only after
    // runAction returns.
    try {
      new PromoRedeemOneShotApiAction(context, promoCode, userId)
          .runAction(context);

      emitter.onComplete();
    } catch (Exception e) {
      emitter.onError(e);
    }
  }
}
