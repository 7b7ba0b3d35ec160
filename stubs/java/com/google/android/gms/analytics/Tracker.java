package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics tracker, see GoogleAnalytics: send queues the hit with the tracker's
 * id and screen name.
 */
public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;
    private boolean anonymizeIp;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setAnonymizeIp(boolean anonymizeIp) {
        this.anonymizeIp = anonymizeIp;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * As in HitBuilders, keys lack the real tracker's leading ampersand, so the screen name goes
     * under "cd", not "&cd".
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("tid", trackingId);
        if (screenName != null) {
            hit.put("cd", screenName);
        }
        if (anonymizeIp) {
            hit.put("aip", "1");
        }
        analytics.queue(hit);
    }
}
