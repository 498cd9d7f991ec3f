/*
 * Lets a tutor mark the start and end of a tutoring session, with each mark tagged by the device's
 * latitude and longitude. On create it posts a status request for today (requestCode226) and shows
 * one of three layouts based on the reply, while a GoogleApiClient connects fused location and
 * keeps currentLocation up to date. The start and end buttons need location permission and a known
 * fix; they then show a confirm dialog and post a StartTimer or StopTimer request. Every request
 * goes to one URL with this activity as both listeners, and onResponse tells the replies apart by
 * request code. Values needed to repeat a failed request are kept in AppPreferences, and the retry
 * dialog's button replays the request from them through handleAttendanceAction.
 */
package com.evrara.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.model.SessionInfo;
import com.evrara.model.SessionStatus;
import com.evrara.model.SessionSummary;
import com.evrara.reciever.AlarmReceiver;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own click, Volley reply and error, GoogleApiClient connection,
 * settings-result and location listener, so every callback runs on this instance and shares its
 * fields without other objects.
 */
public class AttendanceMarkActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,ResultCallback,LocationListener {

    /**
     * Constant used in the location settings dialog.
     */
    private static final int REQUEST_CHECK_SETTINGS = 0x1;
    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * studentName comes from the launching intent and is reused in the concern tutor list;
     * warningMessage comes from the status reply and stays null until that reply arrives.
     */
    private String studentName, warningMessage;
    /**
     * Preference store holding the row id and user id sent with every attendance request, plus the
     * validation, net hours, content type, set id and yes/no status that the retry path reads
     * back.
     */
    private AppPreferences session;
    private TextView startAttendanceButton, endAttendanceButton, netTimeText, startTimeText, startTimeAmText;
    private LinearLayout startLayout, endLayout, netTimeLayout, startTimeLayout;
    /**
     * One builder field is reused by every confirm and alert dialog; each use replaces it with a
     * new builder before setting it up.
     */
    private AlertDialog.Builder dialogBuilder;
    private ImageView contactUsImage;
    /**
     * Kept as a field so submitStopAttendance can close the picker dialog that
     * showTimePickerDialog opened.
     */
    private Dialog timePickerDialog;
    private TextView netStartTimeText, netStopTimeText;
    /**
     * Last hour and minute reported by the picker listener; both stay 0 until the picker reports a
     * change.
     */
    private int tutoringHours, tutoringMinutes;
    /**
     * Gate for the chapter dialog in showChapterConfirm; it is set by a content availability of
     * "1" in the status reply.
     */
    private boolean confirmReady =false;

    /**
     * Location Api
     */

    protected Location currentLocation;
    /**
     * Built in createLocationRequest; buildLocationSettingsRequest and startLocationUpdates both
     * read it, so it must exist before either runs.
     */
    protected LocationRequest locationRequest;
    /**
     * Null until the first requestLocationUpdates result sets it to true; onConnected reads it to
     * restart updates after a reconnect.
     */
    protected Boolean settingsEnabled;
    /**
     * Built in setupViews during onCreate, then connected in onStart and disconnected in onStop.
     */
    protected GoogleApiClient googleApiClient;
    protected LocationSettingsRequest locationSettingsRequest;
    /**
     * Passed as the request code to the Play services error dialog that onStart shows when
     * services are not available.
     */
    int resolutionRequestCode = 0;

    /**
     * Notification
     */

    AlarmManager alarmManager;
    /**
     * Note area shown while a session can be started or is running, and hidden once the summary is
     * shown.
     */
    private LinearLayout attendanceNoteLayout;
    /**
     * Starts at 1 so the start button works until the status reply replaces it with
     * getShowSessionButton; a start tap with any value other than 1 shows the warning instead of
     * starting.
     */
    private int attendanceStatus = 1;

    /**
     * Schedules the alarm broadcast ten seconds before the given number of seconds has passed.
     */

    private void scheduleAlarm(int seconds, int id) {
        // The alarm delivers this explicit broadcast to AlarmReceiver.
        Intent intent = new Intent(AttendanceMarkActivity.this, AlarmReceiver.class);

        // The id becomes the PendingIntent request code, which keeps alarms for different ids
        // apart; with flags 0 the same id returns the matching PendingIntent, and set() on it
        // replaces any alarm already set for it.
        PendingIntent pIntent = PendingIntent.getBroadcast(this.getApplicationContext(),
                id, intent, 0);
        // For 3600 seconds this gives (3600 - 10) * 1000 = 3,590,000 ms. The product is an int
        // before it is widened to long, so the result is exact only while seconds stays below
        // about 2,147,493. A value under 10 gives a time in the past, and AlarmManager fires such
        // an alarm at once.
        long firesec = (seconds - 10) * 1000;
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP measures from wall-clock time and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + firesec, pIntent);
    }

    /**
     * Asks for high-accuracy fixes about every 10 s, never more often than every 5 s.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
         locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Wraps locationRequest so the settings check asks whether the device can serve that exact
     * request.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * Handles the connection failure event
     *
     * @param connectionResult
     */

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // A last known fix is taken only when none is held, so a newer fix from onLocationChanged
        // is not replaced on reconnect; getLastLocation may return null, and then the field stays
        // null until updates deliver a fix.
        if (currentLocation == null) {
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
        // After a reconnect in onStart, updates that were running before onStop start again.
        if (Boolean.TRUE.equals(settingsEnabled)) {
            // settingsEnabled is true only after updates started once, so the first connect does
            // not start them; that happens through the settings check.
            checkPermissionAndStartUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Receives the result of the location settings check.
     */
    @Override
    public void onResult(Result settingsResult) {
        // This listener is registered only in checkLocationSettings, so the result here is always
        // a LocationSettingsResult; the update request in startLocationUpdates uses its own
        // anonymous callback.
        handleSettingsResult((LocationSettingsResult) settingsResult);
    }

    /**
     * Handles the location settings result, prompting the user to turn GPS on when needed.
     */
    public void handleSettingsResult(LocationSettingsResult result) {
        // SUCCESS goes on to permissions and updates. RESOLUTION_REQUIRED opens the system dialog,
        // whose answer arrives in onActivityResult under REQUEST_CHECK_SETTINGS.
        // SETTINGS_CHANGE_UNAVAILABLE and any other code only log or do nothing, so no updates
        // start and currentLocation keeps whatever onConnected found.
        final Status status = result.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i("location", "All location settings are satisfied.");
                checkPermissionAndStartUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i("location", "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");
                try {
                    // Needs an Activity because the system dialog returns its answer through
                    // onActivityResult.
                    status.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);

                } catch (IntentSender.SendIntentException e) {
                    Log.i("location", "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i("location", "Location settings are inadequate, and cannot be " +
                        "fixed here. Dialog not created.");
                break;
        }
    }


    /**
     * Handles the user's answer to the location settings dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only REQUEST_CHECK_SETTINGS is handled, so coming back from the app settings page opened
        // with 168 triggers nothing here.
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i("location", "User agreed to make required location settings changes.");
                        // Accepting the change goes straight to the permission check, which starts
                        // updates when permission is held.
                        checkPermissionAndStartUpdates();

                        break;
                    case Activity.RESULT_CANCELED:
                        // Declining closes the screen, because both the start and end marks need a
                        // location.
                        finish();
                        AppUtils.showToast(this, "Please allow GPS access to mark the attendance");
                        Log.i("location", "User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // Checking if devices have gms
        if (resultCode == ConnectionResult.SUCCESS) {
            // onStart runs after onCreate, so googleApiClient is already built by setupViews; a
            // successful connect calls onConnected.
            googleApiClient.connect();

        } else {
            // Without Play services the client is never connected, so no fix is fetched and the
            // buttons only fire settings checks.
            googleApiAvailability.showErrorDialogFragment(this, resultCode, resolutionRequestCode);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Updates are removed and the client disconnected only while connected; after the next
        // onStart, onConnected restarts updates if settingsEnabled was set.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
    }

    protected synchronized void buildGoogleApiClient() {
        Log.i("location", "Building GoogleApiClient");
        // Both callback casts point back at this activity, so connect results land in onConnected
        // and onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API)
                .build();
    }

    public boolean hasLocationPermission() {
        // Below API 23 location permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // Both fine and coarse permission must be granted here, so holding only one makes the
        // buttons request permissions again.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    protected void checkLocationSettings() {
        // The check is asynchronous and its result reaches onResult, so a caller that reads
        // currentLocation right after this call sees the value held before the check.
        LocationServices.SettingsApi.checkLocationSettings(
                googleApiClient,
                locationSettingsRequest).setResultCallback(this);
    }

    protected void checkPermissionAndStartUpdates() {
        // Permissions are requested only when both are missing; with either one granted the code
        // goes on to start updates.
        if (Build.VERSION.SDK_INT >= 23 &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            // Request code 303 is the one onRequestPermissionsResult matches; the button handlers
            // use it too.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    303);
        } else {
            startLocationUpdates();
        }
    }

    public void startLocationUpdates() {
        // Fixes arrive in onLocationChanged. The result callback marks updates as running for any
        // returned status, because handleStatus never reads the status it receives.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, locationRequest, this).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                handleStatus((Status) result);
            }

            private void handleStatus(Status status) {
                settingsEnabled = true;
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix replaces the last one; formatLocation reads this field when a button is tapped
        // or a request is retried.
        currentLocation = location;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 303:
                // Only the first entry, fine location, is read. An empty results array, as after
                // an interrupted request, takes neither branch and does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // The dialog cannot be cancelled, so the user's only way on is the settings
                    // page.
                    dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    dialogBuilder.setMessage(getResources().getString(R.string.grant_Permission))
                            .setTitle(R.string.enable_Required_Permission).setCancelable(false).setNeutralButton("GO TO SETTINGS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Opens this app's details page so the user can grant the permission
                            // by hand.
                            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivityForResult(i, 168);
                        }
                    }).show();


                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With permission now granted, the check falls through to
                    // startLocationUpdates.
                    checkPermissionAndStartUpdates();

                }
                return;
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three handled here are ignored.
        switch (v.getId()) {

            case R.id.contact_us:
                openRaiseConcern(v);
                break;

            case R.id.start_attendance:

                // The status reply sets attendanceStatus; for example a value of 2 leaves the
                // button enabled, but a tap still shows the server's warning instead of starting.
                if (attendanceStatus != 1) {
                    showWarning();
                } else {
                    if (hasLocationPermission()) {

                        // The check fires and returns at once, so the branch below uses the fix
                        // already held; when none is held yet, the tap only triggers checks and
                        // the user must tap again once a fix arrives.
                        checkLocationSettings();
                        if (currentLocation != null) {

                            // The coordinates are captured before the dialog opens, so fixes that
                            // arrive while it is shown do not change what is sent.
                            final String startLatlong = formatLocation();
                            dialogBuilder = new AlertDialog.Builder(AttendanceMarkActivity.this, AlertDialog.THEME_HOLO_LIGHT);


                            // Cancel only dismisses; OK sends StartTimer through onStartConfirmed
                            // with the captured coordinates.
                            dialogBuilder.setMessage(getResources().getString(R.string.start_attendance)).setTitle("Confirm!").setIcon(R.drawable.nabu).setCancelable(true).setNegativeButton("Cancel", (dialog, id) -> dismissDialog(dialog, id)).setNeutralButton(android.R.string.ok, (dialog, id) -> onStartConfirmed(startLatlong, dialog, id)).show();
                        } else {
                            checkLocationSettings();
                        }
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                303);
                    }
                }


                break;


            // Unlike start, ending does not check attendanceStatus.
            case R.id.end_attendance:

                if (hasLocationPermission()) {

                    checkLocationSettings();
                    if (currentLocation != null) {

                        final String latLong = formatLocation();
                        dialogBuilder = new AlertDialog.Builder(AttendanceMarkActivity.this, AlertDialog.THEME_HOLO_LIGHT);

                        // OK sends StopTimer with validation "1" and empty net hours through
                        // onStopConfirmed.
                        dialogBuilder.setMessage(getResources().getString(R.string.stop_attendance)).setTitle("Confirm!").setIcon(R.drawable.nabu).setCancelable(true).setNegativeButton("Cancel", (dialog, id) -> cancelDialog(dialog, id)).setNeutralButton(android.R.string.ok, (dialog, id) -> onStopConfirmed(latLong, dialog, id)).show();
                    } else {
                        checkLocationSettings();
                    }
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION},
                            303);
                }


                break;

        }
    }

    /**
     * The id argument is unused; the method exists to match the dialog listener signature for the
     * lambda.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {

        dialog.dismiss();
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * The request is queued before the dialog closes; the reply arrives later in onResponse under
     * requestCode227.
     */
    private void onStartConfirmed(String latLong, DialogInterface dialog, int id) {

        callStartTimer(latLong);
        dialog.dismiss();
    }

    private void onStopConfirmed(String latLong, DialogInterface dialog, int id) {
        // Validation and net hours are saved before sending so that a retry of requestCode228
        // resends the same "1" and empty values.
        session.setValidation("1");
        session.setNethour("");
        callStopTimer(latLong, "1", "");

        dialog.dismiss();
    }

    /**
     * Needs currentLocation to be non-null. For example 10.5 and -20.25 become "10.5:-20.25"; the
     * request builders split on ":" to get latitude and longitude back, and a minus sign does not
     * interfere.
     */
    private String formatLocation() {
        String text = String.valueOf(currentLocation.getLatitude()) + ":"
                + String.valueOf(currentLocation.getLongitude());
        return text;
    }

    /**
     * binds the views and shows the student, board and date details
     */
    private void bindViews() {
        Intent intent = getIntent();
        // Extras from the launching intent; either may be null if the caller did not supply it.
        studentName = intent.getStringExtra("student_name");
        String selectedBoard = intent.getStringExtra("board");
        startTimeLayout = (LinearLayout) findViewById(R.id.start_time_layout);
        attendanceNoteLayout = (LinearLayout) findViewById(R.id.attendance_note);
        startLayout = (LinearLayout) findViewById(R.id.start_layout);
        endLayout = (LinearLayout) findViewById(R.id.end_layout);
        netTimeLayout = (LinearLayout) findViewById(R.id.net_time_layout);
        contactUsImage = (ImageView) findViewById(R.id.contact_us);
        startAttendanceButton = (TextView) findViewById(R.id.start_attendance);
        endAttendanceButton = (TextView) findViewById(R.id.end_attendance);
        TextView studentNameText = (TextView) findViewById(R.id.student_name);
        TextView boardText = (TextView) findViewById(R.id.attboard_class);
        TextView dateText = (TextView) findViewById(R.id.date);
        netTimeText = (TextView) findViewById(R.id.net_time);
        netStopTimeText = (TextView) findViewById(R.id.net_stop_time);
        netStartTimeText = (TextView) findViewById(R.id.net_start_time);
        startTimeText = (TextView) findViewById(R.id.start_time);
        startTimeAmText = (TextView) findViewById(R.id.start_time_am);

        // The date shown comes from the device, not from the server's status reply.
        dateText.setText(AppUtils.getCurrentDate());
        studentNameText.setText(studentName);
        try {
            // The board line is filled only when online. A missing board extra throws inside this
            // try, is printed and caught, and leaves the line unset.
            if(NetworkUtils.isConnected(this)) {
                boardText.setText(selectedBoard.toUpperCase() + " , " + session.getProfileClass());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the picker's submit button; the picked hour and minute act as a session length
     * rather than a clock time.
     */
    private void submitStopAttendance(View v) {

        // Rejects a length of 00:00 and any hour value above 3. For example 03:59 passes, while
        // 04:00 and 00:00 are refused, and the dialog stays open because it is only dismissed in
        // the else branch.
        if ((tutoringHours == 0 && tutoringMinutes == 0) || tutoringHours > 3 ) {
            Toast.makeText(getApplicationContext(), "Tutoring hour(s) should not be less than 0 hours and more than 4 hours.", Toast.LENGTH_LONG).show();
        } else {
            // Zero-padded with a fixed locale, so 2 h 5 min becomes "02:05" on any device.
            String tutoringTime = String.format(Locale.US, "%02d", tutoringHours) + ":" + String.format(Locale.US, "%02d", tutoringMinutes);
            // The picker closes before the location check, so when no fix is held the picked time
            // is not sent and the user has to end again.
            timePickerDialog.dismiss();
            if (hasLocationPermission()) {

                if (currentLocation != null) {

                    final String latLong = formatLocation();
                    // Saved before sending so that a retry of requestCode228 replays validation
                    // "0" with the same hours.
                    session.setValidation("0");
                    session.setNethour(tutoringTime);
                    callStopTimer(latLong, "0", tutoringTime);
                } else {
                    checkLocationSettings();
                }
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        303);
            }
        }
    }

    /**
     * The order matters: the client must exist before the request, the request before the settings
     * request, and the settings request before the check that uses it.
     */
    private void setupViews() {
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();
        checkLocationSettings();
    }

    /**
     * Only these three views get click listeners here; the contact icon is rebound to a lambda
     * later when the summary shows.
     */
    private void bindClickListeners() {
        startAttendanceButton.setOnClickListener(this);
        endAttendanceButton.setOnClickListener(this);
        contactUsImage.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The layout must be set before bindViews looks up its views.
            setContentView(R.layout.activity_attendance_mark);

            AppUtils.showAlert(getResources().getString(R.string.mark_attendance_tittle), this);
            // The session is created before bindViews and fetchDetailsByDate, which both read it.
            session = new AppPreferences(this);
            bindViews();
            bindClickListeners();
            // Views are bound before the status request because its reply shows and hides them.
            fetchDetailsByDate();
            setupViews();
        } catch (Exception e) {
            // Exceptions and out-of-memory errors are logged, not rethrown, so the screen stays
            // with whatever steps finished before the failure.
            ErrorLogger.logError(toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * The TimePicker argument is unused; only the reported hour and minute are stored for
     * submitStopAttendance.
     */
    private void setTutoringTime(TimePicker timePicker, int hourOfDay, int minute) {
        tutoringHours = hourOfDay;
        tutoringMinutes = minute;
    }

    /**
     * Body: type StartTimer, lat, lng, row id and user id. The reply comes back to onResponse(Object, int)
     * under requestCode227.
     */
    private void callStartTimer(String latLong) {
        try {
            // latLong must contain ":" as formatLocation builds it; without it, index 1 throws,
            // and the outer catch logs the error without sending.
            String[] latLongSplit = latLong.split(":");
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.AttendanceParams.typeKey, "StartTimer");
            params.put(ApiConstants.Endpoints.AttendanceParams.latKey, latLongSplit[0]);
            params.put(ApiConstants.Endpoints.AttendanceParams.lngKey, latLongSplit[1]);
            // The row id ties the timer to the session selected elsewhere; the same value becomes
            // the alarm request code when the start succeeds.
            params.put(ApiConstants.Endpoints.AttendanceParams.idKey, session.getRowIdOrNull());
            params.put(ApiConstants.Endpoints.AttendanceParams.userIdKey, session.getUserId());

            Log.e("callStartTimer", params.toString());

            if (NetworkUtils.isConnected(this)) {
                GsonRequest<SessionInfo> jsonRequest = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.AttendanceParams.url, this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode227, SessionInfo.class);
                jsonRequest.setShouldCache(false);
                jsonRequest.setParams(params);
                // A 10 s timeout with 0 retries and backoff 1 gives a single attempt; a timeout
                // reaches onErrorResponse as TimeoutError and offers a retry.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        0,
                        1f));
                // The loading indicator shows before the request is queued; the reply and error
                // handlers dismiss it.
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(jsonRequest);
            } else {
                // Offline, nothing is queued and only the alert is shown.
                UiHelper.showAlert("Connect your internet", this);
            }

        } catch (Exception e) {
            ErrorLogger.logError("App crash in callStartTimer", e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * validation is "1" from the confirm dialog, with empty netHours, or "0" from the picker, with
     * netHours as "HH:MM".
     */
    private void callStopTimer(String latLong, String validation, String netHours) {
        try {
            String[] latLongSplit = latLong.split(":");
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.AttendanceParams.typeKey, "StopTimer");
            params.put(ApiConstants.Endpoints.AttendanceParams.idKey, session.getRowIdOrNull());
            params.put(ApiConstants.Endpoints.AttendanceParams.userIdKey, session.getUserId());
            params.put(ApiConstants.Endpoints.AttendanceParams.latKey, latLongSplit[0]);
            params.put(ApiConstants.Endpoints.AttendanceParams.lngKey, latLongSplit[1]);
            params.put(ApiConstants.Endpoints.AttendanceParams.validationKey, validation);
            params.put(ApiConstants.Endpoints.AttendanceParams.netHoursKey, netHours);

            Log.e("callStopTimer", params.toString());

            if (NetworkUtils.isConnected(this)) {
                // The reply is decoded as SessionSummary and routed under requestCode228.
                GsonRequest<SessionSummary> jsonRequest = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.AttendanceParams.url, this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode228, SessionSummary.class);
                jsonRequest.setShouldCache(false);
                jsonRequest.setParams(params);
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        0,
                        1f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(jsonRequest);
            } else {
                UiHelper.showAlert("Connect your internet", this);
            }

        } catch (Exception e) {
            ErrorLogger.logError("App crash in callStopTimer", e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }


    /**
     * Asks for today's record for the session row, and the reply under requestCode226 decides
     * which layout to show.
     */
    private void fetchDetailsByDate() {
        try {

            if (NetworkUtils.isConnected(this)) {

                // A fixed day-month-year pattern with dashes and a US locale keeps digits and
                // order the same on any device; the device's default time zone decides which day
                // is today.
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                Date date = new Date();
                String currentDate = dateFormat.format(date);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.Endpoints.AttendanceParams.typeKey, "GetDetailsByDate");
                params.put(ApiConstants.Endpoints.AttendanceParams.idKey, session.getRowIdOrNull());
                params.put(ApiConstants.Endpoints.AttendanceParams.dateKey, currentDate);

                Log.e("callCurrentDetails", params.toString());

                GsonRequest<SessionStatus> jsonRequest = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.AttendanceParams.url, this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode226, SessionStatus.class);
                jsonRequest.setShouldCache(false);
                jsonRequest.setParams(params);
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        0,
                        1f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(jsonRequest);
            } else {
                // When offline, no layout is shown or hidden, so the screen keeps its layout
                // defaults.
                UiHelper.showAlert(getResources().getString(R.string.internet_alert), this);
            }

        } catch (Exception e) {
            ErrorLogger.logError("App crash in callCurrentDetails", e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * asks whether a new chapter is being taught and sends the answer to the server
     * @param target StartStatus or StopStatus
     */
    private void showChapterConfirm(String setId, final String target) {

        String message;
        // Only "StartStatus", in any case, picks the new chapter text; every other target gets the
        // old chapter text.
        if (target.equalsIgnoreCase("StartStatus")) {
            message = getResources().getString(R.string.new_chapter);
        } else {
            message = getResources().getString(R.string.old_chapter);
        }
        final String teacherQueryId = setId;
        // Target and set id are saved so a retry of requestCode343 can rebuild the same request.
        session.setContentType(target);
        session.setSetId(setId);
        // Set here at once, without a wait on the main thread, so the dialog always appears. A
        // content availability of "1" in the status reply sets it too.
        confirmReady = true;
        if (confirmReady) {
            dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            dialogBuilder.setMessage(message).setTitle("Confirm!")
                    .setIcon(R.drawable.nabu)
                    .setCancelable(false)
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // "No" is stored as "2", which callChapterDetails maps to
                                    // requestCode344.
                                    session.setYesNoStatus("2");
                                    callChapterDetails(target,"2",teacherQueryId);
                                    dialog.dismiss();
                                }
                            })
                    .setNeutralButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // "Yes" is stored as "1", which callChapterDetails maps to
                                    // requestCode343, whose success opens ContentSubjActivity.
                                    session.setYesNoStatus("1");
                                    callChapterDetails(target, "1",teacherQueryId);
                                }
                            }).show();
        }
    }

    /**
     * shows an error alert with a retry button that repeats the failed request
     * @param message error message
     * @param activity reference of the activity
     * @param requestCode id of the failed request
     */
    private void showRetryAlert(String message, final AttendanceMarkActivity activity, final int requestCode) {
        // The retry button hands the failed request's code to handleAttendanceAction, which
        // repeats it and closes this dialog.
        new AlertDialog.Builder(activity, 3).setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> activity.handleAttendanceAction(requestCode, dialog, which))
                .show();
    }

    /**
     * displays the server's warning about why attendance can't be marked
     */
    private void showWarning() {

        // warningMessage is null until the status reply sets it, so a warning shown before that
        // has no server text.
        AppUtils.showInfoAlert("Alert!!!", warningMessage, this);
    }

    /**
     * Opened when the stop reply asks for a manual duration; its submit path leads to StopTimer
     * with validation "0".
     */
    public void showTimePickerDialog(String alertMessage) {
        // The dialog is stored in the field so submitStopAttendance can close it after a valid
        // entry.
        timePickerDialog = new Dialog(AttendanceMarkActivity.this, R.style.cust_dialog);
        timePickerDialog.setTitle(getResources().getString(R.string.location_alert));
        timePickerDialog.setContentView(R.layout.dialog_end_attendance);
        // Back presses cannot close the dialog, so it closes only through a submit that passes the
        // duration check.
        timePickerDialog.setCancelable(false);
        TextView submitButton = (TextView) timePickerDialog.findViewById(R.id.submit);
        TextView description = (TextView) timePickerDialog.findViewById(R.id.description);
        description.setText(alertMessage);
        TimePicker simpleTimePicker = (TimePicker) timePickerDialog.findViewById(R.id.simpleTimePicker); // initiate a time picker
        // A 24-hour view starting at 00:00 lets the hour and minute read directly as a length of
        // time.
        simpleTimePicker.setIs24HourView(true);
        simpleTimePicker.setCurrentHour(0);
        simpleTimePicker.setCurrentMinute(0);
        // Blocking focus on the picker's inner fields means values change through the spinners and
        // reach the change listener.
        simpleTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        simpleTimePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> setTutoringTime(view, hourOfDay, minute));
        timePickerDialog.show();

        submitButton.setOnClickListener((v) -> submitStopAttendance(v));
    }

    /**
     * Switches to the running layout, with the start time shown and the end button visible, after
     * a successful StartTimer reply.
     */
    private void onAttendanceStartUp(SessionInfo response) {
        hideLayout(startLayout);
        showLayout(attendanceNoteLayout);
        hideLayout(netTimeLayout);
        showLayout(startTimeLayout);
        showLayout(endLayout);
        startTimeAmText.setText(response.getFormattedStartTime());
        startTimeText.setText(response.getStartTime());
        // The system setting is written only when the app holds write-settings permission; a
        // failure there is printed and does not stop the steps below.
        if (AppUtils.hasWritePermission(this))
            try {
                Settings.System.putInt(getContentResolver(), Settings.System.ALARM_ALERT, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        // The row id is parsed as the alarm request code; a row id that is not a number throws
        // here, and the reply handler's catch shows the retry alert although the layout has
        // already switched.
        scheduleAlarm(response.getSeconds(), Integer.parseInt(session.getRowIdOrNull()));
        // The start reply's session id becomes the set id for the chapter question.
        showChapterConfirm(response.getSessionId(), "StartStatus");
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {

        // While the screen is finishing, only the loading indicator is closed and no dialog is
        // shown on the dying activity.
        if (!isFinishing()) {

            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                showRetryAlert(getResources().getString(R.string.timeout_error), this, requestId);
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                showRetryAlert(getResources().getString(R.string.no_connection), this, requestId);
            }else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                showRetryAlert(getResources().getString(R.string.auth_failure), this, requestId);
            }else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                showRetryAlert(getResources().getString(R.string.server_eror), this, requestId);
            }else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                showRetryAlert(getResources().getString(R.string.netowork_error), this, requestId);
            } else {
                UiHelper.dismissLoading();
                showRetryAlert(getResources().getString(R.string.webservice_error), this, requestId);
            }

        } else {
            UiHelper.dismissLoading();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(Object response, int requestId) {

        try {

            // Replies are dispatched by the request code given to each GsonRequest; every branch
            // casts to the type that request was built with.
            if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode227) {

                // A null reply only closes the loading indicator, with no message or retry.
                if (response == null) {
                    UiHelper.dismissLoading();
                    return;
                }
                try {
                    SessionInfo responseData = (SessionInfo) response;
                    // The status is compared as the string "true"; a null status throws and is
                    // caught below, where it shows the retry alert.
                    if (responseData.getStatus().equals("true")) {
                        onAttendanceStartUp(responseData);
                    } else {

                        // A refused start shows the server's message, with a button that opens the
                        // raise-concern screen.
                        dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                        dialogBuilder.setMessage(responseData.getMessage()).setTitle(getResources().getString(R.string.location_alert)).setIcon(R.drawable.nabu).setCancelable(true).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setNeutralButton(R.string.raise_concern_small, (dialog, id) -> AttendanceMarkActivity.this.openRaiseConcernFromDialog(dialog, id)).show();
                    }

                    UiHelper.dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    UiHelper.dismissLoading();
                    showRetryAlert(getResources().getString(R.string.webservice_error), this, requestId);
                } catch (OutOfMemoryError e) {
                    ErrorLogger.logError(toString(), e);
                }

            } else if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode228) {
                try {
                    if (response == null) {
                        UiHelper.dismissLoading();
                        return;
                    }
                    SessionSummary responseData = (SessionSummary) response;

                    // On success the summary layout replaces everything else, and the contact icon
                    // is rebound to the raise-concern handler.
                    if (responseData.getStatus().equals("true")) {
                        hideLayout(startLayout);
                        hideLayout(attendanceNoteLayout);
                        showLayout(netTimeLayout);
                        hideLayout(startTimeLayout);
                        hideLayout(endLayout);
                        netStartTimeText.setText((responseData.getFormattedStartTime()));
                        netStopTimeText.setText(responseData.getFormattedEndTime());
                        netTimeText.setText(responseData.getNetHours());
                        contactUsImage.setOnClickListener((v) -> openRaiseConcernFromContact(v));


                        UiHelper.dismissLoading();
                        // The stop reply's summary id becomes the set id for the chapter question.
                        showChapterConfirm(responseData.getSummaryId(), "StopStatus");
                    } else {
                        // Only "false" together with a disable-validation flag of "true" opens the
                        // duration picker; any other failure shows the server's message.
                        if (responseData.getStatus().equals("false") && responseData.getDisableValidation().equals("true")) {
                            UiHelper.dismissLoading();
                            showTimePickerDialog(responseData.getMessage());
                        } else {
                            UiHelper.dismissLoading();
                            AppUtils.showInfoAlert(getResources().getString(R.string.alert), responseData.getMessage(), this);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UiHelper.dismissLoading();
                    showRetryAlert(getResources().getString(R.string.webservice_error), this, requestId);
                } catch (OutOfMemoryError e) {
                    ErrorLogger.logError(toString(), e);
                }

            } else if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode226) {


                try {
                    // A null reply skips every layout change, but the loading indicator is still
                    // closed below.
                    if (response != null) {
                        SessionStatus responseData = (SessionStatus) response;

                        // Status "-" shows the start layout; the other handled values are "S" and
                        // "P", and any other value leaves the layouts as the XML set them.
                        if (responseData.getStatus().equalsIgnoreCase("-")) {
                            showLayout(startLayout);
                            attendanceStatus = responseData.getShowSessionButton();
                            warningMessage = responseData.getSessionButtonMsg();
                            // A flag of 0 disables and greys the start button and shows the
                            // warning at once; any other value enables it, and the click handler
                            // still checks for exactly 1.
                            if (attendanceStatus == 0) {
                                showWarning();
                                startAttendanceButton.setEnabled(false);
                                startAttendanceButton.setBackgroundColor(getResources().getColor(R.color.child_background));
                            } else {
                                startAttendanceButton.setEnabled(true);
                            }

                            showLayout(attendanceNoteLayout);
                            hideLayout(netTimeLayout);
                            hideLayout(startTimeLayout);
                            hideLayout(endLayout);
                            responseData.getContentAvailability();
                            if (responseData.getContentAvailability() != null && responseData.getContentAvailability().equalsIgnoreCase("1")) {
                                confirmReady = true;
                            }

                        } else if (responseData.getStatus().equalsIgnoreCase("S")) {
                            hideLayout(startLayout);
                            showLayout(attendanceNoteLayout);
                            hideLayout(netTimeLayout);
                            showLayout(startTimeLayout);
                            showLayout(endLayout);
                            startTimeAmText.setText(responseData.getFormattedStartTime());
                            startTimeText.setText(responseData.getStartTime());

                        } else if (responseData.getStatus().equalsIgnoreCase("P")) {
                            hideLayout(startLayout);
                            hideLayout(attendanceNoteLayout);
                            showLayout(netTimeLayout);
                            hideLayout(startTimeLayout);
                            hideLayout(endLayout);
                            netStartTimeText.setText(responseData.getFormattedStartTime());
                            netStopTimeText.setText(responseData.getFormattedEndTime());
                            netTimeText.setText(responseData.getNetHours());
                            contactUsImage.setOnClickListener((v) -> openRaiseConcern(v));
                        }
                    }

                    UiHelper.dismissLoading();
                } catch (Exception e) {
                    // Failures are logged, then a retry of the status request is offered.
                    ErrorLogger.logError(toString(), e);
                    UiHelper.dismissLoading();
                    showRetryAlert(getResources().getString(R.string.webservice_error), this, requestId);
                } catch (OutOfMemoryError e) {
                    ErrorLogger.logError(toString(), e);
                }

            } else if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode343){
                // This branch closes the info indicator rather than the loading one that
                // callChapterDetails showed.
                UiHelper.dismissInfo();
                if (response != null) {

                    SessionStatus statusResponse = (SessionStatus) response;
                    // Only a "true" status opens the content screen; any other value does nothing
                    // more.
                    if(statusResponse.getStatus().equalsIgnoreCase("true")) {
                        startActivity(new Intent(this, ContentSubjActivity.class));
                    }
                }

            }else if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode344) {
                // The "No" answer's reply only closes the loading indicator.
                UiHelper.dismissLoading();
                if (response != null) {

                    SessionStatus statusResponse = (SessionStatus) response;
                }
            }

        } catch (Exception e) {
            ErrorLogger.logError(toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }

    }

    /**
     * The feedback screen opens first and the session fields are written after it. For row id 42
     * the tutor list becomes "(42)" followed by the student name.
     */
    private void openRaiseConcern(View v) {

        AppUtils.openActivity(AttendanceMarkActivity.this, RaiseFeedbackActivity.class);
        session.setConcernType("2");
        session.setConcernId(session.getRowIdOrNull());
        session.setTutorList("(" + session.getRowIdOrNull() + ")" + studentName);
        session.setRoute("normal");
        session.setHeader(getResources().getString(R.string.raise_concern_small));
    }

    /**
     * Same steps as openRaiseConcern, with the signature a dialog button listener needs.
     */
    private void openRaiseConcernFromDialog(DialogInterface dialog, int id) {
        AppUtils.openActivity(AttendanceMarkActivity.this, RaiseFeedbackActivity.class);
        session.setConcernType("2");
        session.setConcernId(session.getRowIdOrNull());
        session.setTutorList("(" + session.getRowIdOrNull() + ")" + studentName);
        session.setRoute("normal");
        session.setHeader(getResources().getString(R.string.raise_concern_small));
    }

    /**
     * Same steps as openRaiseConcern, bound to the contact icon after a successful stop.
     */
    private void openRaiseConcernFromContact(View v) {
        AppUtils.openActivity(AttendanceMarkActivity.this, RaiseFeedbackActivity.class);
        session.setConcernType("2");
        session.setConcernId(session.getRowIdOrNull());
        session.setTutorList("(" + session.getRowIdOrNull() + ")" + studentName);
        session.setRoute("normal");
        session.setHeader(getResources().getString(R.string.raise_concern_small));
    }

    @Override
    public void onMapResponse(Map response, int requestCode) {

    }

    private void showLayout(LinearLayout view1) {
        // Shows the layout again after hideLayout removed it.
        view1.setVisibility(View.VISIBLE);
    }

    private void hideLayout(LinearLayout view1) {
        // GONE removes the layout from the flow as well as hiding it, so the visible sections
        // close up.
        view1.setVisibility(View.GONE);
    }

    /**
     * Repeats the request named by requestId. Start and stop read a fresh fix, stop also reads its
     * validation and hours from the session, and the chapter request reads its saved arguments.
     * requestCode344 has no branch, so retrying it only closes the dialog.
     */
    private void handleAttendanceAction(int requestId, DialogInterface dialog, int id) {
        if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode227) {

            if (hasLocationPermission()) {
                if (currentLocation != null) {

                    // A new fix is read here, so the retried start may carry coordinates that
                    // differ from the failed one.
                    callStartTimer(formatLocation());
                } else {
                    checkLocationSettings();
                }
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        303);

            }
        } else if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode228) {
            if (hasLocationPermission()) {

                if (currentLocation != null) {

                    // The stored validation and hours repeat whichever of the confirm or picker
                    // paths sent the failed stop.
                    callStopTimer(formatLocation(), session.getValidation(), session.getNethour());
                } else {
                    checkLocationSettings();
                }
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        303);

            }
        } else if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode226) {
            fetchDetailsByDate();

        } else if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode343) {
            callChapterDetails(session.getContentType(), session.getYesNoStatus(), session.getSetId());

        }
        // The retry dialog closes whatever branch ran, including when the request could not be
        // resent.
        dialog.dismiss();
    }

    /**
     * Posts the chapter answer. "1" is routed under requestCode343 and any other answer under
     * requestCode344, so onResponse knows which reply it has.
     */
    private void callChapterDetails(String chapterType, String yesOrNo, String setId) {
        try {
            int key = 0;
            if( yesOrNo.equals("1")) {
                key = ApiConstants.Endpoints.RequestCodes.requestCode343;
            }else{
                key = ApiConstants.Endpoints.RequestCodes.requestCode344;
            }
            if(NetworkUtils.isConnected(this)){
                Map<String, String> params = new HashMap<>();
                // The type is the target passed to showChapterConfirm, either "StartStatus" or
                // "StopStatus", and the id is the set id saved there.
                params.put(ApiConstants.Endpoints.AttendanceParams.typeKey, chapterType);
                params.put(ApiConstants.Endpoints.AttendanceParams.idKey, setId);
                params.put(ApiConstants.Endpoints.AttendanceParams.statusKey, yesOrNo);
                Log.e("contentWS", params.toString());
                GsonRequest<SessionStatus> jsonRequest = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.AttendanceParams.url, this, this,
                        key, SessionStatus.class);
                jsonRequest.setShouldCache(false);
                jsonRequest.setParams(params);
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        0,
                        1f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(jsonRequest);
            }else{
                UiHelper.showAlert(getResources().getString(R.string.internet_alert), this);
            }

        } catch (Exception e) {
            ErrorLogger.logError("App crash in callCurrentDetails", e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }
}
