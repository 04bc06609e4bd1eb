/*
 * Schedules local notification alarms through AlarmManager and records each alarm's action name
 * and trigger time in the "alarm_prefs" preferences through AlarmPrefs. setAlarms first cancels
 * every recorded alarm. It then schedules bonus alarms derived from the user's timers, plus
 * fixed-delay reminders drawn from either a first-time set or a regular set. Every alarm passes
 * through updateAlarm, which computes the trigger time, sets the alarm exactly through
 * AlarmFactory and keeps the stored map in step with what was set. restoreAlarm reads that map
 * back and re-arms the entries whose time is still ahead, so it depends on updateAlarm having
 * saved them.
 */
package net.zalvotix.androidresub.notification.local;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.zalvotix.androidresub.megabonus.data.MegaBonusTimers;
import net.zalvotix.androidresub.model.Root;
import net.zalvotix.androidresub.model.common.User;
import net.zalvotix.androidresub.model.initialize.Initialize;

import org.joda.time.DateTime;

public class Alarm {

    /**
     * Wraps the preferences that store a map from intent action to trigger time, in epoch
     * milliseconds.
     */
    private final AlarmPrefs alarmPrefs;

    /**
     * Builds an Alarm over the private "alarm_prefs" file, so every instance sees the same stored
     * alarms.
     */
    public static Alarm newInstance(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("alarm_prefs",
                Context.MODE_PRIVATE);

        return new Alarm(new AlarmPrefs(prefs));
    }

    private Alarm(final AlarmPrefs alarmPrefs) {
        this.alarmPrefs = alarmPrefs;
    }

    /**
     * Derives the trigger time from timeNow and offsetInMillis and sets the alarm. It then
     * reloads, edits and saves the whole stored map. The map key is the intent action, so a later
     * alarm with the same action overwrites the earlier entry.
     */
    public void updateAlarm(final Context context,
                            DateTime timeNow,
                            long offsetInMillis,
                            final Intent notifyIntent) {
        final PendingIntent notifyPendingIntent = AlarmFactory.
                createPendingIntent(context, notifyIntent);

        final DateTime alertTime = AlarmTimeFunctions.calculateAlarmTimeWithOffset()
                .apply(timeNow, offsetInMillis);
        final boolean isAlarmCreated = AlarmFactory.createAndSetExact(context, alertTime, notifyPendingIntent);
        final Map<String, Long> alarms = alarmPrefs.loadAlarmsName();
        final String alarmName = notifyIntent.getAction();

        // If the set fails or the intent has no action, the entry is removed, so restoreAlarm will
        // not re-arm an alarm that was never set.
        if (isAlarmCreated && alarmName != null) {
            alarms.put(alarmName, alertTime.getMillis());
        } else {
            alarms.remove(alarmName);
        }
        alarmPrefs.saveAlarmsName(alarms);

        Log.d("Alarm", "alarmsName = " + alarmName);
    }

    /**
     * Uses one "now" for every entry. For example, a stored time of 10:30 with now at 10:00 gives
     * a 30-minute offset, which puts the new alarm back at 10:30 when the time function adds the
     * offset to now.
     */
    void restoreAlarm(final Context context) {
        final DateTime dateTime = DateTime.now();
        Stream.ofNullable(alarmPrefs.loadAlarmsName())
                .forEach(alarm -> {
                    final String key = alarm.getKey();
                    final Long value = alarm.getValue();
                    final DateTime storedTimeStamp = new DateTime(value);
                    // Entries at or before now are skipped, and they stay in the stored map until
                    // the next removeAlarm clears it.
                    if (storedTimeStamp.isAfter(dateTime)) {
                        final Intent intent = AlarmIntentFactory.create(context, key);
                        updateAlarm(context, dateTime, value - dateTime.getMillis(), intent);
                    }
                });
    }

    /**
     * Cancels each stored alarm by rebuilding its intent from the action name, because
     * AlarmManager matches alarms by PendingIntent, and then wipes the stored map.
     */
    public void removeAlarm(final Context context) {
        Stream.ofNullable(alarmPrefs.loadAlarmsName())
                .forEach(alarm -> {
                    AlarmFactory.clearAlarm(
                            context, AlarmIntentFactory.create(context, alarm.getKey())
                    );
                });
        alarmPrefs.clear();
    }

    /**
     * Clearing first means alarms from the other branch do not survive a switch between the
     * first-time set and the regular set. The four calls before the branch run in both cases.
     */
    public void setAlarms(final Context context, boolean isFTUE) {
        Log.d("Alarm", "ALARM*** createAllAlarms");
        removeAlarm(context);

        createOnMegaWheel(context);
        createOnMiniBonus(context);
        createOnScratchCard(context);
        createSweepCenter(context);
        if (isFTUE) {
            createNotificationFtue2h(context);
            createNotificationFtue24h(context);
            createNotificationFtue48h(context);
            createNotificationFtue72h(context);
        } else {
            createNotificatation24h(context);
            createNotificatation48h(context);
            createNotificatation72h(context);
            createNotification1m(context);

        }
    }

    /**
     * Uses the smallest positive mega bonus timer as the offset in milliseconds. For timers 0 and
     * 90000, the zero is filtered out and the alarm fires 90 seconds from now. If no timer is
     * positive, nothing is scheduled.
     */
    private void createOnMegaWheel(final Context context) {
        timersStream()
                .map(MegaBonusTimers::getMegaBonus)
                .flatMap(Stream::ofNullable)
                .filter(time -> time > 0)
                .reduce(Math::min)
                .map(this::currentDateTimeAndLaunchOffset)
                .ifPresent(alarmData -> updateAlarm(
                        context,
                        alarmData.first,
                        alarmData.second,
                        AlarmIntentFactory.create(context, "megawheel_action"))
                );
    }

    /**
     * Makes the same selection as createOnMegaWheel, but over the mini bonus timers.
     */
    private void createOnMiniBonus(final Context context) {
        timersStream()
                .map(MegaBonusTimers::getMiniBonus)
                .flatMap(Stream::ofNullable)
                .filter(time -> time > 0)
                .reduce(Math::min)
                .map(this::currentDateTimeAndLaunchOffset)
                .ifPresent(alarmData -> updateAlarm(
                        context,
                        alarmData.first,
                        alarmData.second,
                        AlarmIntentFactory.create(context, "megawheel_action"))
                );
    }

    private void createOnScratchCard(final Context context) {
        // Fixed offset of 4 hours, which is 14,400,000 ms.
        Optional.of(TimeUnit.HOURS.toMillis(4))
                .map(this::currentDateTimeAndLaunchOffset)
                .ifPresent(alarmData -> updateAlarm(
                        context,
                        alarmData.first,
                        alarmData.second,
                        AlarmIntentFactory.create(context, "scratch_bonuses_8h"))
                );
    }

    private void createSweepCenter(final Context context) {
        // Fixed offset of 8 hours, which is 28,800,000 ms.
        Optional.of(TimeUnit.HOURS.toMillis(8))
                .map(this::currentDateTimeAndLaunchOffset)
                .ifPresent(alarmData -> updateAlarm(
                        context,
                        alarmData.first,
                        alarmData.second,
                        AlarmIntentFactory.create(context, "sweep_stake_center_8h"))
                );
    }

    private void createNotificatation24h(final Context context) {
        // Fixed offset of 24 hours, which is 86,400,000 ms.
        Optional.of(TimeUnit.HOURS.toMillis(24))
                .map(this::currentDateTimeAndLaunchOffset)
                .ifPresent(alarmData -> updateAlarm(
                        context,
                        alarmData.first,
                        alarmData.second,
                        AlarmIntentFactory.create(context, "notifications_24h"))
                );
    }

    private void createNotificatation48h(final Context context) {
        // Fixed offset of 48 hours, which is 172,800,000 ms.
        Optional.of(TimeUnit.HOURS.toMillis(48))
                .map(this::currentDateTimeAndLaunchOffset)
                .ifPresent(alarmData -> updateAlarm(
                        context,
                        alarmData.first,
                        alarmData.second,
                        AlarmIntentFactory.create(context, "notifications_48h"))
                );
    }

    private void createNotificatation72h(final Context context) {
        // Fixed offset of 72 hours, which is 259,200,000 ms.
        Optional.of(TimeUnit.HOURS.toMillis(72))
                .map(this::currentDateTimeAndLaunchOffset)
                .ifPresent(alarmData -> updateAlarm(
                        context,
                        alarmData.first,
                        alarmData.second,
                        AlarmIntentFactory.create(context, "notifications_72h"))
                );
    }

    private void createNotification1m(final Context context) {
        // 30 days is 2,592,000,000 ms, which is past the int maximum of about 2.15 billion, so the
        // offset must stay a long.
        Optional.of(TimeUnit.DAYS.toMillis(30))
                .map(this::currentDateTimeAndLaunchOffset)
                .ifPresent(alarmData -> updateAlarm(
                        context,
                        alarmData.first,
                        alarmData.second,
                        AlarmIntentFactory.create(context, "notifications_1mth"))
                );
    }

    private void createNotificationFtue2h(final Context context) {
        // Fixed offset of 2 hours, which is 7,200,000 ms.
        Optional.of(TimeUnit.HOURS.toMillis(2))
                .map(this::currentDateTimeAndLaunchOffset)
                .ifPresent(alarmData -> updateAlarm(
                        context,
                        alarmData.first,
                        alarmData.second,
                        AlarmIntentFactory.create(context, "notifications_ftue_2h"))
                );
    }

    private void createNotificationFtue24h(final Context context) {
        // Uses the same 24-hour offset as createNotificatation24h, but under a separate action
        // name.
        Optional.of(TimeUnit.HOURS.toMillis(24))
                .map(this::currentDateTimeAndLaunchOffset)
                .ifPresent(alarmData -> updateAlarm(
                        context,
                        alarmData.first,
                        alarmData.second,
                        AlarmIntentFactory.create(context, "notifications_ftue_1d"))
                );
    }

    private void createNotificationFtue48h(final Context context) {
        // Fixed offset of 48 hours under the first-time action name.
        Optional.of(TimeUnit.HOURS.toMillis(48))
                .map(this::currentDateTimeAndLaunchOffset)
                .ifPresent(alarmData -> updateAlarm(
                        context,
                        alarmData.first,
                        alarmData.second,
                        AlarmIntentFactory.create(context, "notifications_ftue_2d"))
                );
    }

    private void createNotificationFtue72h(final Context context) {
        // Fixed offset of 72 hours under the first-time action name.
        Optional.of(TimeUnit.HOURS.toMillis(72))
                .map(this::currentDateTimeAndLaunchOffset)
                .ifPresent(alarmData -> updateAlarm(
                        context,
                        alarmData.first,
                        alarmData.second,
                        AlarmIntentFactory.create(context, "notifications_ftue_3d"))
                );
    }

    /**
     * Pairs the offset with the current time at the moment of the call, so each alarm is measured
     * from its own moment and not from a shared start time.
     */
    private Pair<DateTime, Long> currentDateTimeAndLaunchOffset(final Long launchOffset) {
        return new Pair<>(DateTime.now(), launchOffset);
    }

    /**
     * Walks from Initialize.get() to its user and then to that user's timers, dropping nulls at
     * each step. A missing root, user or timers object yields an empty stream, and then no bonus
     * alarm is set.
     */
    private Stream<MegaBonusTimers> timersStream() {
        return Stream.ofNullable(Initialize.get())
                .map(Root::getUser)
                .map(Optional::ofNullable)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(User::getTimers)
                .map(Optional::ofNullable)
                .filter(Optional::isPresent)
                .map(Optional::get);
    }
}
