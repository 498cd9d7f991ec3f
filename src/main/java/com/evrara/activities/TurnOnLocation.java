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
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.l;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.j;
import com.google.android.gms.location.k;
import com.google.android.gms.location.m;

/**
 * Checks location settings when the button is tapped. Once they are satisfied, it opens
 * AttendanceMarkActivity with this screen's "student_name" and "board" extras.
 */
public class TurnOnLocation extends AppCompatActivity implements f.b_2,
        f.c,
        l,j{
    private Button turnOnButton;
    protected f apiClient;
    protected LocationRequest locationRequest;
    protected com.google.android.gms.location.l settingsRequest;
    private String tag;
    protected Boolean resolved;
    int requestCode = 0;
    private boolean isResolving = false;

    protected synchronized void buildGoogleApiClient() {
        // This activity registers itself for both callback interfaces it implements.
        apiClient = new f.a_2(this)
                .a((f.b_2) this)
                .a((f.c) this)
                .a(k.a)
                .b();
    }

    @Override
    public void a(Location location) {

    }

    @Override
    public void a(Bundle bundle) {

    }

    @Override
    public void a(int i) {

    }

    @Override
    public void a(com.google.android.gms.common.b_2 connectionResult) {

    }

    @Override
    public void onResult(com.google.android.gms.common.api.k result) {
        // The cast is unconditional. Any result here that is not an m throws ClassCastException.
        handleResult((m) result);
    }

    public void handleResult(m locationSettingsResult) {
        final Status status = locationSettingsResult.a();
        // Codes other than 0, 6 and 8502 fall through and nothing is done.
        switch (status.e()) {
            case 0:
                // All location settings are satisfied.
                Log.i(tag, "All location settings are satisfied.");

                Intent intent = getIntent();
                // Missing extras come back null and are passed on to the next screen as null.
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
                    status.a(this, 1);
                } catch (IntentSender.SendIntentException e) {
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

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.a(10000L);
        locationRequest.b(5000L);
        locationRequest.a(100);
    }

    protected void buildLocationSettingsRequest() {
        com.google.android.gms.location.l.a_2 builder = new com.google.android.gms.location.l.a_2();
        builder.a(locationRequest);
        // Reads locationRequest, so createLocationRequest must run first. onCreate keeps that
        // order.
        settingsRequest = builder.a();
    }

    protected void checkLocationSettings() {
        k.d.a(
                        apiClient,
                        settingsRequest
                ).a(this);
    }

    public void startLocationUpdates() {
        k.b.a(apiClient, locationRequest, this)
                .a(new l() {

                    public void onStatus(Status status) {
                        // Set to true for any status delivered, not only for a success.
                        resolved = true;
                    }

                    @Override
                    public void onResult(com.google.android.gms.common.api.k result) {
                        onStatus((Status) result);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_turn_on_location);

        turnOnButton = (Button) findViewById(R.id.turnon_btn);
        // The client must exist before onStart uses it. onCreate always runs before onStart, so it
        // is built here.
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();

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
        // Only request code 10 is handled. An empty grantResults, as when the request is
        // cancelled, starts nothing.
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

    @Override
    protected void onStart() {
        super.onStart();
        final com.google.android.gms.common.e apiAvailability =
                com.google.android.gms.common.e.a();
        final int result = apiAvailability.a(this);
        // Only a zero result calls e() on the client. Any other value is passed on with
        // requestCode, which stays 0.
        if (result == 0)
            apiClient.e();
        else
            apiAvailability.a(this, result, requestCode);
    }
}
