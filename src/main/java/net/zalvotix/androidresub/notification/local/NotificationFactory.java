/*
 * Turns an alarm intent into a posted notification. It reads the title and message extras, picks
 * the activity to open from the action, and wraps that in a PendingIntent. It then posts through
 * NotificationManager on a channel whose id is the app name followed by the action. The action's
 * hash is used as the notification id, so each kind replaces its own earlier notification while
 * different kinds can show together.
 */
package net.zalvotix.androidresub.notification.local;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.annimon.stream.Optional;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.black.BlackSweepstakesScheduleActivity;
import net.zalvotix.androidresub.lobby.LobbyActivity;

class NotificationFactory {

   public static final int NOTIFICATION_ID = 0;

   static void createNotification(final Context context, final Intent notificationIntent) {

      // getExtras must be non-null here; AlarmReceiver checks that before calling.
      String title = notificationIntent.getExtras().getString(AlarmIntentFactory.NOTIFICATION_TITLE);
      String message = notificationIntent.getExtras().getString(AlarmIntentFactory.NOTIFICATION_MESSAGE);
      // A null action becomes "", so the channel id is just the app name and the notification id
      // is "".hashCode(), which is 0.
      String uniqName = Optional.ofNullable(notificationIntent.getAction())
            .map(action -> action).orElse("");
      final String action = notificationIntent.getAction();

      Log.d("AlarmFactory", "createNotification action is " + action);
      // Set the notification content.
      final Intent intent;
      // Only the sweepstake kind opens the schedule activity; every other action, including null,
      // opens the lobby.
      if (AlarmIntentFactory.SWEEP_STAKE_CENTER_8H.equals(action)) {
         intent = new Intent(context, BlackSweepstakesScheduleActivity.class);
      } else {
         intent = new Intent(context, LobbyActivity.class);
      }
      intent.setAction(action);
      // Set the click intent.
      PendingIntent notificationPendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
      // Example: with action "scratch_bonuses_8h" the channel id is the app name string
      // immediately followed by "scratch_bonuses_8h", giving one channel for each notification
      // kind.
      String channelId = context.getString(R.string.app_name) + uniqName;
      Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      context.getResources();
      // Build the notification.
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.android_notification_icon)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
            .setAutoCancel(true)
            .setSound(sound)
            .setContentIntent(notificationPendingIntent);


      // Deliver the notification.
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         int importance = NotificationManager.IMPORTANCE_DEFAULT;
         // The channel's visible name is the same id string; creating it on every delivery is
         // needed on API 26+, where a notification on a channel that does not exist is not shown.
         NotificationChannel mChannel = new NotificationChannel(channelId, channelId, importance);
         notificationManager.createNotificationChannel(mChannel);
      }
      // The id depends only on the action, so a second alarm of the same kind replaces the first
      // notification instead of adding another one.
      notificationManager.notify(uniqName.hashCode(), builder.build());
   }

   private NotificationFactory() {
   }
}
