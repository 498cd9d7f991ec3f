// Stand-in for Play services' GoogleApiAvailability (com.google.android.gms.common.GoogleApiAvailability): the stand-ins play the services' part, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** There is nothing to repair, so no dialog is shown. */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        Log.w("GoogleApiAvailability", "no dialog for error " + errorCode);
        return false;
    }
}
