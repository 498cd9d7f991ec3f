// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics), an analytics service: activity starts and stops are logged.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    static final String TAG = "GAv4";
    private static GoogleAnalytics instance;
    private int dispatchPeriod;

    /**
     * The context is ignored and no hits are ever sent; the calls below only write to the log.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void reportActivityStart(Activity activity) {
        Log.d(TAG, "activity start " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        Log.d(TAG, "activity stop " + activity.getClass().getSimpleName());
    }

    public void setLocalDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
        Log.d(TAG, "dispatch period " + dispatchPeriod + " s");
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
