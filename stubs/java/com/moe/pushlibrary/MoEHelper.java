// Stand-in for MoEngage's MoEHelper (com.moe.pushlibrary.MoEHelper), a push and analytics service: each call is logged.
package com.moe.pushlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

/**
 * Unlike the SDK, nothing is stored or sent: calls at most write a debug log line (without the
 * number or attribute values), the Context is ignored, and the instance-state calls do nothing.
 */
public class MoEHelper {
    private static final String TAG = "MoEHelper";
    private static MoEHelper instance;

    public MoEHelper(Context context) {
    }

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MoEHelper(context);
        }
        return instance;
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "start " + activity.getClass().getSimpleName());
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "stop " + activity.getClass().getSimpleName());
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "new intent " + activity.getClass().getSimpleName());
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onFragmentStart(Activity activity, String fragmentName) {
        Log.d(TAG, "fragment start " + fragmentName);
    }

    public void onFragmentStop(Activity activity, String fragmentName) {
        Log.d(TAG, "fragment stop " + fragmentName);
    }

    public void optOutOfIMEICollection(Context context, boolean optOut) {
        Log.d(TAG, "IMEI collection opt-out " + optOut);
    }

    public void setExistingUser(boolean existing) {
        Log.d(TAG, "existing user " + existing);
    }

    public void setNumber(String number) {
        Log.d(TAG, "number set");
    }

    public void setUserAttribute(String name, String value) {
        Log.d(TAG, "user attribute " + name);
    }

    public void trackEvent(String action, JSONObject attributes) {
        Log.d(TAG, "event " + action + " " + attributes);
    }
}
