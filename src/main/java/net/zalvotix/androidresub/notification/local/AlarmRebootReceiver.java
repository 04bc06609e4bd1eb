/*
 * Whatever broadcast arrives, gets an Alarm through Alarm.newInstance and calls restoreAlarm,
 * without checking the intent's action.
 */
package net.zalvotix.androidresub.notification.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmRebootReceiver extends BroadcastReceiver {


   @Override
   public void onReceive(final Context context, final Intent intent) {
      final Alarm alarm = Alarm.newInstance(context);
      alarm.restoreAlarm(context);
   }
}
