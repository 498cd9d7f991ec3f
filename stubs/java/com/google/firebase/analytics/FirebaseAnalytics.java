// Stand-in for Firebase's FirebaseAnalytics (com.google.firebase.analytics.FirebaseAnalytics), an analytics service.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Holds no state and records or sends nothing.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
