// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics.Tracker): hits are logged with the screen name set.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Hits, exception reporting and auto activity tracking are only logged here, unlike Google
 * Analytics, whose Tracker sends hits to its servers.
 */
public class Tracker {
    private final String trackingId;
    private String screenName;
    private boolean exceptionReporting;
    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        Log.d(GoogleAnalytics.TAG, "hit " + hit);
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
        Log.d(GoogleAnalytics.TAG, "exception reporting " + exceptionReporting);
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
        Log.d(GoogleAnalytics.TAG, "auto activity tracking " + autoActivityTracking);
    }
}
