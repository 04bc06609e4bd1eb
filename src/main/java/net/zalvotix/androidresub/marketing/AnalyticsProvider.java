package net.zalvotix.androidresub.marketing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Marketing analytics: the user's id and attributes and the marketing events, sent to Firebase
 * Analytics. The server turns it on or off with clientSettings.analyticsEnabledAndroid.
 */
public final class AnalyticsProvider {

    private static AnalyticsProvider instance;

    private final FirebaseAnalytics firebaseAnalytics;
    private volatile boolean enabled = true;

    private AnalyticsProvider(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static synchronized AnalyticsProvider get(Context context) {
        if (instance == null) {
            instance = new AnalyticsProvider(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Pairs the arguments up as key, value, key, value...; an odd last key is dropped.
     */
    public static Map<String, String> mapOf(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public void set(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUserId(String userId) {
        if (enabled) {
            firebaseAnalytics.setUserId(userId);
        }
    }

    public void setUserEmail(String email) {
        setCustomUserAttribute("email", email);
    }

    public void setCustomUserAttribute(String key, String value) {
        if (enabled) {
            firebaseAnalytics.setUserProperty(key.replace(' ', '_'), value);
        }
    }

    public void setUserPushNotificationSubscribed() {
        setCustomUserAttribute("push_subscribed", String.valueOf(true));
    }

    public void setUserPushNotificationUnsubscribed() {
        setCustomUserAttribute("push_subscribed", String.valueOf(false));
    }

    public void track(String event) {
        track(event, new HashMap<String, String>());
    }

    public void track(String event, Map<String, ?> properties) {
        if (!enabled) {
            return;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ?> property : properties.entrySet()) {
            bundle.putString(property.getKey(), String.valueOf(property.getValue()));
        }
        firebaseAnalytics.logEvent(event.replace(' ', '_'), bundle);
    }

    /**
     * In-app messages are not served by the analytics back end here, so there is nothing to
     * register the screen with.
     */
    public void registerInAppMessageManager(Activity activity) {
    }

    public void requestInAppMessageRefresh() {
    }
}
