// Stand-in for the session-tracking analytics SDK the app calls in onStart/onStop (one class for its four obfuscated names):
// it counts started screens, so a session runs from the first start to the last stop, and logs sessions, page views and events.
package com.analytics.tracking;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public final class SessionTracker {
    private static final String TAG = "SessionTracker";
    private static boolean logEnabled = true;
    private static int started;
    private static long sessionStart;

    private SessionTracker() {
    }

    public static void init(Context context, String apiKey) {
        log("init " + context.getPackageName());
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static synchronized void startSession(Context context) {
        if (started++ == 0) {
            sessionStart = SystemClock.elapsedRealtime();
            log("session start " + context.getClass().getSimpleName());
        }
    }

    public static synchronized void endSession(Context context) {
        if (started > 0 && --started == 0) {
            log("session end " + context.getClass().getSimpleName() + " after "
                    + (SystemClock.elapsedRealtime() - sessionStart) + " ms");
        }
    }

    public static void onPageView() {
        log("page view");
    }

    public static void logEvent(String eventId) {
        log("event " + eventId);
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }
}
