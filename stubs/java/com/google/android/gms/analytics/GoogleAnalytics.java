package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics (the served play-services-analytics fails at run time here): the
 * trackers' hits wait in a local queue, which dispatchLocalHits empties. Nothing leaves the device.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Map<String, String>> localHits = new ArrayList<>();
    private int localDispatchPeriod;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public synchronized void dispatchLocalHits() {
        localHits.clear();
    }

    synchronized void queue(Map<String, String> hit) {
        localHits.add(hit);
    }
}
