/*
 * Shows the current local time as separate hour and minute fields with a blinking divider between
 * them. A Handler ticker refreshes the text once per second, and a broadcast receiver registered
 * while attached reacts to minute ticks, clock changes and time zone changes. The Calendar built
 * by createTime is shared by both paths and must exist before onTimeChanged runs.
 */
package net.zalvotix.androidresub.megabonus.ui.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import net.zalvotix.androidresub.R;

public class ScheduleClockView extends FrameLayout {

    private TextView hoursTextView;
    private View dividerView;
    private TextView minutesTextView;

    /**
     * Fades the divider from opaque to clear over 500 ms and back, forever, so one full blink
     * takes a second.
     */
    private AlphaAnimation alphaAnimation;

    /**
     * Never assigned in this class, so it stays false.
     */
    private boolean hasSeconds;
    private boolean shouldRunTicker;

    private Calendar calendar;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * HH gives the 24-hour hour with two digits, mm the two-digit minute.
     */
    public static final CharSequence FORMAT_HOUR;
    public static final CharSequence FORMAT_MINUTES;

    static {

        FORMAT_HOUR = "HH";
        FORMAT_MINUTES = "mm";
    }

    public ScheduleClockView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.schedule_time_view, this);
        hoursTextView = (TextView) this.findViewById(R.id.schedule_time_view_hours);
        dividerView = this.findViewById(R.id.schedule_time_view_divider);
        minutesTextView = (TextView) this.findViewById(R.id.schedule_time_view_minutes);

        // The calendar must be created before ticker.run, because onTimeChanged writes into it.
        createTime(null);
        // Starts the ticker before visibility is known. It is removed when
        // onVisibilityAggregated turns shouldRunTicker from true to false, or on detach.
        ticker.run();

        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);

        dividerView.setAnimation(alphaAnimation);
    }

    @Override public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);

        if (!shouldRunTicker && isVisible) {
            shouldRunTicker = true;

            // With hasSeconds false, becoming visible refreshes the text once instead of
            // restarting the ticker.
            if (hasSeconds) {
                ticker.run();
            } else {
                onTimeChanged();
            }
        } else if (shouldRunTicker && !isVisible) {
            shouldRunTicker = false;
            // Stops further ticks while hidden; the receiver stays registered until detach.
            handler.removeCallbacks(ticker);
        }
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        // Registered on every attach and unregistered on detach; the two must stay paired, since
        // unregisterReceiver throws for a receiver that is not registered.
        getContext().registerReceiver(broadcastReceiver, filter);
        // Rebuilds the calendar in the device's default zone in case it changed while detached.
        createTime(null);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(broadcastReceiver);
        handler.removeCallbacks(ticker);
        alphaAnimation.cancel();
    }

    private void createTime(final String timeZone) {
        // A null zone id means the default zone; an id from a time zone broadcast replaces it.
        if (timeZone != null) {
            calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        } else {
            calendar = Calendar.getInstance();
        }
    }

    private void onTimeChanged() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        hoursTextView.setText(DateFormat.format(FORMAT_HOUR, calendar));
        minutesTextView.setText(DateFormat.format(FORMAT_MINUTES, calendar));
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                String tz = intent.getStringExtra(Intent.EXTRA_TIMEZONE);
                // Falls through to onTimeChanged so the new zone shows at once, even while the
                // ticker is stopped.
                ScheduleClockView.this.createTime(tz);
            } else if (!shouldRunTicker) {
                // While the ticker is stopped, tick and time-set events are ignored.
                if (Intent.ACTION_TIME_TICK.equals(action)
                        || Intent.ACTION_TIME_CHANGED.equals(action)) {
                    return;
                }
            }
            onTimeChanged();
        }
    };

    private final Runnable ticker = new Runnable() {
        public void run() {
            onTimeChanged();

            long now = SystemClock.uptimeMillis();
            // Rounds up to the next whole second of uptime: at now = 12345 ms the next run is at
            // 13000 ms, and at 13000 it is 14000.
            long next = now + (1000 - now % 1000);

            handler.postAtTime(ticker, next);
        }
    };
}
