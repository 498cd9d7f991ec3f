/*
 * Checks the device location settings before moving on to attendance marking. onCreate builds a
 * GoogleApiClient for LocationServices, a LocationRequest and a LocationSettingsRequest built from
 * that request. onStart connects the client when Play services return a zero status, and onStop
 * disconnects it. Tapping the turn-on button sends the settings check, whose result comes back
 * through onResult to handleResult. handleResult then opens AttendanceMarkActivity with the
 * student name and board, shows the system resolution dialog, or only logs.
 */
package com.evrara.activities;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.evrara.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;

public class TurnOnLocation extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback,LocationListener{
    private Button turnOnButton;
    protected GoogleApiClient apiClient;
    protected LocationRequest locationRequest;
    protected com.google.android.gms.location.LocationSettingsRequest settingsRequest;
    private String tag;
    /**
     * Boxed, so it is null until the location-update status callback sets it to true.
     */
    protected Boolean resolved;
    int requestCode = 0;
    private boolean isResolving = false;

    /**
     * Only builds the client; onStart connects it, and the settings and update calls need that
     * connection.
     */
    protected synchronized void buildGoogleApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    @Override
    public void onResult(com.google.android.gms.common.api.Result result) {
        // The cast is unconditional. Any result here that is not a LocationSettingsResult throws
        // ClassCastException.
        handleResult((LocationSettingsResult) result);
    }

    public void handleResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // A status code matching none of the three cases falls through, and nothing happens.
        switch (status.getStatusCode()) {
            case 0:
                // All location settings are satisfied.
                Log.i(tag, "All location settings are satisfied.");

                // Copies the extras this activity was started with unchanged; a missing extra is
                // passed on as null. This activity is not finished, so Back returns here.
                Intent intent = getIntent();
                String student_name = intent.getStringExtra("student_name");
                String board = intent.getStringExtra("board");
                Intent attendanceintent = new Intent(this, AttendanceMarkActivity.class);
                attendanceintent.putExtra("student_name", student_name);
                attendanceintent.putExtra("board", board);
                startActivity(attendanceintent);

                break;
            case 6:
                // Location settings are not satisfied. But could be fixed by showing the user
                // a dialog.
                Log.i(tag, "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");
                try {
                    // Show the resolution dialog with request code 1.
                    status.startResolutionForResult(this, 1);
                } catch (IntentSender.SendIntentException e) {
                    // If the pending intent cannot be sent, the user sees no dialog and only a log
                    // entry is made.
                    Log.i(tag, "PendingIntent unable to execute request.");
                }
                break;
            case 8502:
                // Location settings are not satisfied. However, we have no way to fix the
                // settings so we won't show the dialog.
                Log.i(tag, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");
                break;
        }
    }

    /**
     * The 10000 ms interval asks for an update about every 10 s, and the 5000 ms fastest interval
     * allows updates as often as every 5 s. The priority is passed as a raw number.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(100);
    }

    /**
     * Must run after createLocationRequest, since addLocationRequest takes the current field;
     * onCreate keeps that order.
     */
    protected void buildLocationSettingsRequest() {
        com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
    }

    /**
     * Asynchronous: the check returns a pending result, and this activity receives it as the
     * ResultCallback in onResult. It needs the client and the settings request from onCreate.
     */
    protected void checkLocationSettings() {
        LocationServices.SettingsApi.checkLocationSettings(
                        apiClient,
                        settingsRequest
                ).setResultCallback(this);
    }

    /**
     * The status callback sets resolved to true for any returned status, success or not, because
     * onStatus ignores its argument. onResult casts the result to Status unconditionally.
     */
    public void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this)
                .setResultCallback(new ResultCallback() {

                    public void onStatus(Status status) {
                        resolved = true;
                    }

                    @Override
                    public void onResult(com.google.android.gms.common.api.Result result) {
                        onStatus((Status) result);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_turn_on_location);

        turnOnButton = (Button) findViewById(R.id.turnon_btn);
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();

        // Nothing is checked until the user taps, and each tap sends a fresh settings check.
        turnOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLocationSettings();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 10 is handled, and only when the first result is granted. An empty
        // grantResults array, as after a cancelled request, fails the length test.
        if (requestCode == 10) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs on every start, so the client reconnects each time the activity becomes visible again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        final com.google.android.gms.common.GoogleApiAvailability apiAvailability =
                com.google.android.gms.common.GoogleApiAvailability.getInstance();
        final int result = apiAvailability.isGooglePlayServicesAvailable(this);
        // Only a zero result calls connect() on the client. Any other value is passed on with
        // requestCode, which stays 0.
        if (result == 0)
            apiClient.connect();
        else
            apiAvailability.showErrorDialogFragment(this, result, requestCode);
    }

    @Override
    protected void onStop() {
        // Disconnects before super.onStop, closing the connection opened in onStart.
        apiClient.disconnect();
        super.onStop();
    }
}
