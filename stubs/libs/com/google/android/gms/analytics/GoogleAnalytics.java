// Stand-in for Google Analytics (play-services-analytics): the served 8.4.0 needs the obfuscated internals of
// play-services-basement 8.4.0, which can't load beside the 17.x GMS libraries. Only the called members.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
