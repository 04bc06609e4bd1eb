/*
 * Exposes promo-code handling for launch intents and new intents as Completables; create returns
 * the implementation bound to a context, a data source and an initial intent.
 */
package net.zalvotix.androidresub.notification;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Completable;

import net.zalvotix.androidresub.data.source.DataSource;

public interface NotificationController {

  Completable onNewIntent();

  Completable onNewIntent(Intent intent);

  static NotificationController create(final Context context, final DataSource dataSource, final Intent intent) {
    return new NotificationControllerImpl(context, dataSource, intent);
  }
}
