// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), a crash reporting service: it keeps the user's name and email and logs them.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static String userName;
    private static String userEmail;

    public static void setUserName(String name) {
        userName = name;
        Log.d("Crashlytics", "user name " + userName);
    }

    public static void setUserEmail(String email) {
        userEmail = email;
        Log.d("Crashlytics", "user email " + userEmail);
    }
}
