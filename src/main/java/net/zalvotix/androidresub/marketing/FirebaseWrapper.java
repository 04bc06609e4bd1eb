/*
 * Lazily keeps a single instance bound to the application context and turns each event's string
 * map into a Bundle for logEvent.
 */
package net.zalvotix.androidresub.marketing;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.Map;

/**
 * Sends the app's diagnostic events to Firebase Analytics, each with its string parameters.
 */
public final class FirebaseWrapper {

    /**
     * Created on the first get and kept for the life of the process.
     */
    private static FirebaseWrapper instance;

    private final FirebaseAnalytics firebaseAnalytics;

    private FirebaseWrapper(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The first call makes the instance with the application context.
     */
    public static synchronized FirebaseWrapper get(Context context) {
        if (instance == null) {
            instance = new FirebaseWrapper(context.getApplicationContext());
        }
        return instance;
    }

    public void track(String event) {
        // An event without parameters is logged with an empty bundle.
        track(event, Collections.emptyMap());
    }

    public void track(String event, Map<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> param : params.entrySet()) {
            bundle.putString(param.getKey(), param.getValue());
        }
        // Unlike AnalyticsProvider, the event name is passed on unchanged; spaces are not
        // replaced.
        firebaseAnalytics.logEvent(event, bundle);
    }
}
