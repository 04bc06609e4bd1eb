/*
 * Converts schedule records from the network into ScheduleItem display values: times become local
 * HH:mm:ss text, the duration becomes minutes or hours text, and cash and status come from string
 * resources. create returns the next big prize and the list as a pair.
 */
package net.zalvotix.androidresub.megabonus.ui.schedule;

import android.content.Context;

import androidx.core.util.Pair;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.megabonus.data.shedule.ScheduleItemRo;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScheduleItemFactory {

    /**
     * Joda formatters are immutable, so one shared instance serves every call.
     */
    private static DateTimeFormatter sTimeFormatter = DateTimeFormat.forPattern("HH:mm:ss");

    private ScheduleItemFactory() {
    }

    public static Pair<ScheduleItem, List<ScheduleItem>> create(final Context context,
                                                                final ScheduleItemRo nextBigPrize,
                                                                final List<ScheduleItemRo> input) {
        // nextBigPrize is read without a null check, so it must be present.
        ScheduleItem bigPrizeUi = mapToUi(context, nextBigPrize);
        // A null list gives an empty result list.
        List<ScheduleItem> ui = Stream.ofNullable(input)
                .map((it) -> mapToUi(context, it))
                .collect(Collectors.toList());

        return new Pair<>(bigPrizeUi, ui);
    }

    private static ScheduleItem mapToUi(final Context context, final ScheduleItemRo input) {
        // Reads the value as epoch milliseconds in UTC and converts it to the device zone; for 0
        // in a zone two hours ahead of UTC the text is 02:00:00.
        DateTime finishDateTime = new DateTime(input.getFinishTimeInMillis(), DateTimeZone.UTC)
                .withZone(DateTimeZone.getDefault());

        DateTime startDateTime = new DateTime(input.getStartTimeInMillis(), DateTimeZone.UTC)
                .withZone(DateTimeZone.getDefault());

        return new ScheduleItem(
                sTimeFormatter.print(finishDateTime),
                sTimeFormatter.print(startDateTime),
                mapDurationToUi(context, input.getDurationMinutes()),
                input.getGameId(),
                input.getGameImgUrl(),
                context.getString(R.string.schedule_cash_format, Long.valueOf(input.getCash())),
                input.isSelected(),
                input.isClassic(),
                input.isPlayable(),
                context.getString(input.isClassic() ? R.string.schedule_status_classic : R.string.schedule_status_premium)
        );
    }

    private static String mapDurationToUi(final Context context, final long durationMinutes) {
        Duration duration = new Duration(TimeUnit.MINUTES.toMillis(durationMinutes));

        // getStandardHours truncates: 45 minutes gives 0 hours and the minutes format with 45,
        // while 90 minutes gives 1 hour and the hours format with 1.
        if (duration.getStandardHours() < 1) {
            return context.getString(R.string.schedule_duration_format, durationMinutes);
        } else {
            return context.getString(R.string.schedule_duration_hours_format, duration.getStandardHours());
        }
    }
}
