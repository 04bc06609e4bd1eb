/*
 * Receives the alarm broadcasts built by AlarmIntentFactory and hands each one to
 * NotificationFactory.createNotification to post a notification. An intent without extras is
 * dropped.
 */
package net.zalvotix.androidresub.notification.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.annimon.stream.Optional;

public class AlarmReceiver extends BroadcastReceiver {

   // Notification channel ID.
   private static final String PRIMARY_CHANNEL_ID =
         "primary_notification_channel";
   private static final int NOTIFICATION_ID = 0;
   private static final String LOG_TAG = "AlarmReceiver";

   @Override
   public void onReceive(final Context context, final Intent intent) {
      deliverNotification(context, intent);
   }

   /**
    * Deliver the notification.
    *
    * @param context The context.
    */
   private void deliverNotification(final Context context, final Intent intent) {
      final String action = intent.getAction();
      Log.d(LOG_TAG, "deliverNotification is" + action);

      final Bundle extras = intent.getExtras();

      // This check is what protects NotificationFactory, which calls getExtras().getString without
      // its own null check. Past this line extras is non-null, so the Optional below is always
      // present and ifPresent always runs; its lambda ignores the bundle and passes the whole
      // intent on.
      if (extras == null) return;

      final Optional<Bundle> extrasOptional = Optional.ofNullable(extras);

      extrasOptional.ifPresent(
            skipBundle -> NotificationFactory.createNotification(context, intent)
      );
   }
}
