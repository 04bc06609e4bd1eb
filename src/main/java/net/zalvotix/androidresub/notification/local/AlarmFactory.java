/*
 * Wraps AlarmManager for the notification alarms. createPendingIntent builds the broadcast
 * PendingIntent that identifies an alarm. createAndSetExact cancels that PendingIntent and sets it
 * again at an exact wall-clock time. clearAlarm rebuilds the same PendingIntent in order to cancel
 * it.
 */
package net.zalvotix.androidresub.notification.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.AlarmManagerCompat;

import org.joda.time.DateTime;

public class AlarmFactory {

    private static final String TAG = "AlarmFactory";

    /**
     * Returns true only when the PendingIntent is non-null and the alarm manager is available.
     * Cancelling first drops any earlier time set for the same PendingIntent.
     */
    public static boolean createAndSetExact(Context context, DateTime alertTime, final PendingIntent notifyPendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        boolean isAlarmActive = notifyPendingIntent != null;
        if (isAlarmActive) {
            Log.d(TAG, "Alarm is already active");
            alarmManager.cancel(notifyPendingIntent);
        } else {
            Log.d(TAG, "Alarm is inactive");
        }

        if (alarmManager != null && isAlarmActive) {
            final long timeInMillis = alertTime.getMillis();
            // RTC_WAKEUP takes epoch milliseconds and wakes the device at that time.
            AlarmManagerCompat.setExact(
                    alarmManager, AlarmManager.RTC_WAKEUP, timeInMillis, notifyPendingIntent
            );
            Log.i(TAG, "setExactAndAllowWhileIdle in timeInMillis = " + timeInMillis);
            return true;
        } else {
            Log.e(TAG, "alarm manager is null");
            return false;
        }

    }

    public static void clearAlarm(Context context, Intent notifyIntent) {
        Log.d(TAG, "{cancelAlarm}");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent toCancelPendingIntent = createPendingIntent(context, notifyIntent);
        if (toCancelPendingIntent != null) alarmManager.cancel(toCancelPendingIntent);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means that intents equal under Intent.filterEquals
     * share one PendingIntent, with their extras replaced. So two alarms stay distinct only if
     * their intents differ in something other than extras.
     */
    static PendingIntent createPendingIntent(Context context, Intent notifyIntent) {
        return PendingIntent.getBroadcast(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
