/*
 * Application subclass that sets up crash reporting, analytics, push messaging and session
 * tracking once per process, before any activity starts. The Google Analytics tracker is kept in a
 * static field so other code can reach it through getTracker. Failures in the SDK setup are caught
 * and printed, so startup goes on.
 */
package com.evrara.activities;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.view.ViewConfiguration;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.evrara.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.MoEngage;

import java.io.IOException;
import java.lang.reflect.Field;

public class AnalyticsA extends Application {

    /**
     * Stays null until onCreate reaches the tracker line, and stays null if an earlier step in
     * that try throws.
     */
    public static Tracker tracker;
    GoogleAnalytics analytics;

    public static Tracker getTracker() {
        return tracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any code loads classes from secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept outside the try so that crash reporting is set up even if a later step throws.
        Crashlytics crashlyticsKit = new Crashlytics();
        Fabric.with(this,crashlyticsKit);
        try {
            FirebaseApp.initializeApp(this);
            analytics = GoogleAnalytics.getInstance(this);
            // The period is in seconds: 30 * 60 = 1800, so stored hits are sent every 30 minutes.
            analytics.setLocalDispatchPeriod(30 * 60);
            tracker = analytics.newTracker(getString(R.string.ga_tracking_id));
            tracker.enableExceptionReporting(true);
            tracker.enableAutoActivityTracking(true);
            MoEngage moEngage = new MoEngage.Builder(this, "YOUR_MOENGAGE_APP_ID")
                    .setNotificationSmallIcon(R.mipmap.notification_icon)
                    .setNotificationLargeIcon(R.mipmap.app_icon)
                    .build();
            MoEngage.initialise(moEngage);
            MoEHelper.getInstance(getApplicationContext()).setExistingUser(true);
            // An empty VM policy replaces any earlier one and turns off all VM-level StrictMode
            // checks.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .build());
            com.analytics.tracking.SessionTracker.init(this, "rr");
            com.analytics.tracking.SessionTracker.setLogEnabled(false);
            // getToken blocks on network I/O, so it runs on its own thread instead of the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Setting this private field to false makes ViewConfiguration report no hardware menu
            // key, which makes the action bar show its overflow menu. If the field cannot be found
            // or set, the exception is printed and startup goes on.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
