/*
 * Computes when an alarm should fire: it adds an offset in milliseconds to a time, and if the
 * result falls in the nightly quiet window from 23:00 to 07:00, moves it to 07:00. Both
 * computations are returned as function objects so they can be applied to chosen times.
 */
package net.zalvotix.androidresub.notification.local;

import androidx.annotation.VisibleForTesting;

import com.annimon.stream.function.BiFunction;
import com.annimon.stream.function.Function;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class AlarmTimeFunctions {

   private static final int ZERO = 0;
   private static final int START_WORK_HOUR = 8;
   private static final int END_WORK_HOUR = 23;

   @VisibleForTesting
   public static BiFunction<DateTime, Long, DateTime> calculateAlarmTimeWithOffset() {
      return (currentTime, interval) -> {
         DateTime alarmTime = currentTime.plus(interval);
         final Interval notWorkInterval = calcualteSleepInterval().apply(
               alarmTime.getHourOfDay() < (START_WORK_HOUR - 1) ? alarmTime.minusDays(1) : alarmTime);
         final int hours = alarmTime.getHourOfDay();

         // The check matches hours 23 and 0 to 6; for example 22:30 plus 1h is 23:30, which moves
         // to 07:00 the next morning, while 07:15 stays as it is.
         if (hours > (END_WORK_HOUR - 1) || hours < (START_WORK_HOUR - 1)) {
            alarmTime = notWorkInterval.getEnd();
         }

         return alarmTime;
      };
   }

   @VisibleForTesting
   // 11pm - 7am of the next day
   static Function<DateTime, Interval> calcualteSleepInterval() {
      return currentTime -> {
         // The window starts at 23:00 on the given day and plusHours(8) gives 07:00 the next day.
         final DateTime start = currentTime.withTimeAtStartOfDay().withTime(END_WORK_HOUR, ZERO, ZERO, ZERO);
         final DateTime end = start.plusHours(START_WORK_HOUR);
         final Interval interval = new Interval(
               start,
               end
         );
         return interval;
      };
   }


   private AlarmTimeFunctions() {

   }
}
