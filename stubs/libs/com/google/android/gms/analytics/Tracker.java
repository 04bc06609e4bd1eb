// Stand-in for Google Analytics' Tracker (see GoogleAnalytics): keeps the hits it is sent, with the screen name set.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&cd", screenName);
        hits.add(hit);
        Log.d("Tracker", trackingId + " " + hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
