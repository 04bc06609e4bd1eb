package net.zalvotix.androidresub;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.zalvotix.androidresub.marketing.AnalyticsProvider;
import net.zalvotix.androidresub.marketing.FirebaseWrapper;
import net.zalvotix.androidresub.model.initialize.Initialize;

import org.joda.time.LocalDateTime;

/**
 * Diagnostic events of the client, sent through FirebaseWrapper with the local time only while
 * the server enables Android logs (clientSettings.logsEnabledAndroid).
 */
public final class TrackerUtil {

    private static TrackerUtil staticInstance;

    private final Context context;

    private TrackerUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TrackerUtil getInstance(Context context) {
        return new TrackerUtil(context);
    }

    /**
     * Sets the instance trackStatically reports through.
     */
    public static void init(Activity activity) {
        staticInstance = getInstance(activity);
    }

    /**
     * Does nothing before init.
     */
    public static void trackStatically(String event) {
        if (staticInstance != null) {
            staticInstance.track(event);
        }
    }

    /**
     * The varargs are pairs of key and value.
     */
    public void track(String event, String... keysAndValues) {
        track(event, AnalyticsProvider.mapOf(keysAndValues));
    }

    public void track(String event, Map<String, String> params) {
        if (Initialize.trackAndroid()) {
            Map<String, String> map = new HashMap<>(params);
            map.put("time", String.valueOf(LocalDateTime.now()));
            FirebaseWrapper.get(context).track(event, map);
        }
    }
}
