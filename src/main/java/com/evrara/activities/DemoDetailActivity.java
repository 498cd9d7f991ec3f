/*
 * Shows the details of one booked demo session and drives its start and end through server calls,
 * using the device's fused location to send coordinates when a demo starts. onCreate binds the
 * views, builds the Play services client, the location request and the settings request, and then
 * checks location settings; onStart connects the client and onResume fetches the booking. Every
 * server call posts to the same endpoint with a type parameter and a request code, and onResponse,
 * onErrorResponse and the retry dialog all branch on that code. Values from the fetched booking
 * are kept in fields that the click and menu handlers read later, and onLocationChanged keeps
 * lastLocation current.
 */
package com.evrara.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.crashlytics.android.answers.LevelStartEvent;
import com.evrara.R;
import com.evrara.model.DemoBooking;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.LocationService;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for actions related to the demo service
 */
public class DemoDetailActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback, LocationListener {
    /**
     * The activity itself, used as the Context for colours and drawables when onResponse styles
     * the buttons.
     */
    Context context;
    LocationService demoDataHelper;
    DemoDetailActivity selfActivity;

    /**
     * All three start at 0. demoStatus holds the booking's today flag; 1 lets the start button
     * work and 0 shows an info alert. concernStatus 1 blocks raising a concern. benchmarkStatus
     * becomes 1 after an "end" booking state or a successful start, and only then does the
     * benchmark menu open its screen.
     */
    private int demoStatus, concernStatus, benchmarkStatus = 0;
    private AppPreferences preferences;
    private TextView boardClassView, subjectView, addressView, advancePaidView, benchmarkMenuView, benchmarkReportView;
    private ImageView endDemoButton, startDemoButton;
    /**
     * These are filled by onResponse. The empty defaults let the menu handlers compare them before
     * the first response arrives. concernSubject has no default and stays null until a booking is
     * loaded.
     */
    private String tutorPhone = "", phoneAvailable = "", phoneUnavailableMessage = "", eventTitle = "", eventLocation = "", eventDescription = "", demoId = "",
            concernSubject;
    private TextView timeslotView;

    /**
     * Provides the entry point to Google Play services.
     */
    protected GoogleApiClient apiClient;

    /**
     * Stores parameters for requests to the fused location provider.
     */
    protected LocationRequest locationRequest;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    protected com.google.android.gms.location.LocationSettingsRequest settingsRequest;

    /**
     * Represents a geographical location.
     */
    protected Location lastLocation;

    /**
     * Set once the location updates request has returned a result.
     */
    protected Boolean locationSettingsOk;

    /**
     * Request code passed to the Play Services availability check.
     */
    int resolutionRequestCode = 0;

    /**
     * The whole setup runs inside one try. If any step throws, the error is logged and the
     * remaining steps are skipped, so later steps can be left without their views or location
     * client.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_demo_detail);
            preferences = new AppPreferences(DemoDetailActivity.this);
            AppUtils.showAlert(getResources().getString(R.string.demo_details) + " (" + preferences.getProfileName() + ")", DemoDetailActivity.this);
            context = DemoDetailActivity.this;
            selfActivity = new DemoDetailActivity();
            demoDataHelper = new LocationService(this);
            bindViews();
            // Runs after bindViews. It builds the objects that onStart, onStop and the click
            // handlers use.
            setUpLocationClient();
        } catch (final Exception e) {
            ErrorLogger.logError(toString(), e);
        } catch (final OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }


    /**
     * The order matters. The settings request is built from locationRequest, and the settings
     * check needs both apiClient and settingsRequest, so each step depends on the ones before it.
     */
    private void setUpLocationClient() {
        buildApiClient();
        createLocationRequest();
        buildSettingsRequest();
        requestLocationUpdates();
    }


    /**
     * Calls to initialise UI elements of this activity
     */
    private void bindViews() {
        // Every view must be found before bindClickListeners runs, because it attaches listeners
        // to four of them.
        boardClassView = (TextView) findViewById(R.id.board_class);
        subjectView = (TextView) findViewById(R.id.subject_demo);
        addressView = (TextView) findViewById(R.id.address);
        timeslotView = (TextView) findViewById(R.id.timeslot);
        advancePaidView = (TextView) findViewById(R.id.advance_paid);
        benchmarkMenuView = (TextView) findViewById(R.id.benchmark_menu);
        benchmarkReportView = (TextView) findViewById(R.id.benchmark_report);
        startDemoButton = (ImageView) findViewById(R.id.start_demo);
        endDemoButton = (ImageView) findViewById(R.id.end_demo);
        bindClickListeners();
    }


    /**
     * Attach all onclick listeners to UI elements
     */
    private void bindClickListeners() {
        startDemoButton.setOnClickListener(DemoDetailActivity.this);
        endDemoButton.setOnClickListener(DemoDetailActivity.this);
        benchmarkMenuView.setOnClickListener(DemoDetailActivity.this);
        benchmarkReportView.setOnClickListener(DemoDetailActivity.this);
    }

    //when retry button is clicked.
    private void handleDialogChoice(int code, DialogInterface dialog, int arg) {
        // Runs when Retry is tapped on the error dialog. It reissues the call whose request code
        // failed: 138 fetches the booking again, 318 retries the start and 319 retries the end. A
        // start retry sends the stored location if there is one; with no location it re-checks
        // settings, and with no permission it asks for it using code 303. The dialog is dismissed
        // in every case.
        if (code == ApiConstants.Endpoints.RequestCodes.requestCode138) {
            requestAcceptedDetails();
        } else if (code == ApiConstants.Endpoints.RequestCodes.requestCode318) {
            if (hasLocationPermission()) {
                if (lastLocation != null) {
                    startDemo(getLocationString());
                } else {
                    requestLocationUpdates();
                }
            } else
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 303);
        } else if (code == ApiConstants.Endpoints.RequestCodes.requestCode319) {
                requestEndDemo();
            }
        dialog.dismiss();
        }


    /**
     * Fetches the last known location once connected, if none is stored yet.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // An existing lastLocation is kept. locationSettingsOk is set only after an updates
        // request has returned, so on the first connect updates are not started here. On a
        // reconnect after onStop removed them, the updates are requested again.
        if (lastLocation == null)
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (Boolean.TRUE.equals(locationSettingsOk) && hasLocationPermission())
            checkLocationSettings();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }


    public  boolean hasLocationPermission() {
        // Below API 23, location permissions are granted at install time, so the method returns
        // true. On API 23 and above it needs both fine and coarse permission.
        int sdkVersion = Build.VERSION.SDK_INT;

        /* return earlier for Android v5 and below */
        if (sdkVersion < Build.VERSION_CODES.M)
            return true;

        /* Runtime permission is ONLY for API 23 and above */
        return ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Opens this app's system details page so the user can grant the permission there.
     * onActivityResult acts only on request code 1, so code 168 triggers nothing when the user
     * returns.
     */
    private void openAppSettings(DialogInterface dialog, int arg) {
        Intent appDetailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        appDetailsIntent.addCategory("android.intent.category.DEFAULT");
        appDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(appDetailsIntent, 168);
    }

    /**
     * locString is captured when the confirmation dialog opens, so the coordinates sent are from
     * that moment, not from when OK is tapped.
     */
    private void confirmStartDemo(String locString, DialogInterface dialog, int arg) {
        startDemo(locString);
        dialog.dismiss();
    }

    /**
     * Sends the end call only after the user confirms with OK.
     */
    private void confirmStopDemo(DialogInterface dialog, int arg) {
        requestEndDemo();
        dialog.dismiss();
    }

    /**
     * Cancel on the stop dialog only closes it; no call is made.
     */
    private static void dismissStopDialog(DialogInterface dialog, int arg) {
        dialog.dismiss();
    }

    /**
     * Cancel on the start dialog only closes it; no call is made.
     */
    private static void dismissStartDialog(DialogInterface dialog, int arg) {
        dialog.dismiss();
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the LocationServices API.
     */
    protected synchronized void buildApiClient() {
        // The activity registers itself as both the connection callback and the failure listener.
        // The client is only built here; onStart connects it.
        Log.i("location", "Building GoogleApiClient");
        apiClient = new GoogleApiClient.Builder(DemoDetailActivity.this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Sets up the location request used for location updates.
     */
    protected void createLocationRequest() {
        // Asks for an update about every 10 s (10000 ms), but no more often than every 5 s, with
        // high accuracy.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build a  {@link com.google.android.gms.location.LocationSettingsRequest} that is used to check if a device's location settings are correctly configured.
     */
    protected void buildSettingsRequest() {
        // locationRequest must already exist, so createLocationRequest has to run first.
        com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
    }

    /**
     * Checks the device's location settings; the result arrives in {@link #onResult}.
     */
    protected void requestLocationUpdates() {
        // Despite its name, this only checks the device's location settings. The activity is the
        // ResultCallback, so the result goes to onResult and then to handleLocationSettingsResult,
        // which starts the updates on success.
        LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsRequest).setResultCallback(this);
    }

    /**
     * Asks for location permission if it is missing, otherwise requests location updates.
     */
    protected void ensurePermissionThenCheck() {
        // Asks for permission only on API 23 and above, and only when neither fine nor coarse is
        // granted. In every other case it goes straight to requesting updates. This test is looser
        // than hasLocationPermission, which needs both permissions.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 303);
        } else checkLocationSettings();
    }

    /**
     * Requests location updates from the fused location provider.
     */
    public void checkLocationSettings() {
        // Updates are delivered to onLocationChanged, which keeps lastLocation current for
        // getLocationString.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this).setResultCallback((ResultCallback<Status>) DemoDetailActivity.this::onLocationUpdatesResult);
    }

    /**
     * Callback method for the location updates request.
     *
     * @param status the request status
     */
    private void onLocationUpdatesResult(Status status) {
        // Set to true whatever the returned status says. onConnected reads it to decide whether to
        // request updates again after a reconnect.
        locationSettingsOk = true;
    }

    /**
     * Callback method for the location settings result.
     *
     * @param locRslt the locationSettingsResult
     */
    public void handleLocationSettingsResult(LocationSettingsResult locRslt) {
        // The status codes are told apart by their log messages below. Any code that is not listed
        // is ignored without a log.
        final String TAG = "location";
        final com.google.android.gms.common.api.Status status = locRslt.getStatus();
        switch (status.getStatusCode()) {
            case 0:
                Log.i(TAG, "All location settings are satisfied.");
                // Settings are fine, so the next step is permission and then the updates.
                ensurePermissionThenCheck();
                break;
            case 6:
                Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");
                // The resolution dialog returns through onActivityResult with request code 1. If
                // the intent cannot be sent, the failure is only logged.
                try {
                    // Show the dialog and check the result in onActivityResult(). 1 is the requestCode.
                    status.startResolutionForResult(DemoDetailActivity.this, 1);
                } catch (IntentSender.SendIntentException e) {
                    Log.i(TAG, "PendingIntent unable to execute request.");
                }
                break;
            // Nothing more is attempted in this case, so no location updates start.
            case 8502:
                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " + "not created.");
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 1, the location settings dialog, is handled here. An OK result
        // continues to permission and updates. A cancel closes this screen, because a demo cannot
        // start without location.
        switch (requestCode) {
            case 1: {// A request code used for location settings dialog.
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        Log.i("location", "User agreed to make required location settings changes.");
                        ensurePermissionThenCheck();
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        finish();
                        AppUtils.showToast(this, "Please allow GPS access to Demo");
                        Log.i("location", "User chose not to make required location settings changes.");
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Connection failures are ignored.
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    /**
     * Each update replaces the stored fix. getLocationString reads it when a start is confirmed.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    /**
     * The booking is fetched on every resume, so returning from the benchmark, settings or concern
     * screens shows fresh server state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestAcceptedDetails();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Code 303 matches all of the permission requests in this activity. On a grant,
        // ensurePermissionThenCheck runs again and now goes on to request updates.
        if (requestCode == 303) {
            // Only the first result, fine location, is checked. The dialog cannot be cancelled, so
            // its only way out is the settings button.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(getResources().getString(R.string.grant_Permission))
                        .setTitle(R.string.enable_Required_Permission)
                        .setCancelable(false)
                        .setNeutralButton("GO TO SETTINGS", (arg0, arg1) -> openAppSettings(arg0, arg1)).show();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ensurePermissionThenCheck();// obtain current/last location.
            }
        }
    }

    @Override
    public void onClick(final View view) {

        // Each button id maps to one action. For start_demo, demoStatus values other than 0 and 1
        // do nothing.
        switch (view.getId()) {
            case R.id.start_demo:
                switch (demoStatus) {
                    case 1:
                        if (!hasLocationPermission())
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 303);
                        else {
                            // This starts a new settings check, but the dialog below uses whatever
                            // location is already stored. If none is stored yet, the check runs
                            // again and the user must tap once more after a fix arrives.
                            requestLocationUpdates();
                            if (lastLocation != null) {
                                final String locString = getLocationString();
                                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                                        .setMessage(getResources().getString(R.string.start_demo))
                                        .setTitle("Alert!")
                                        .setIcon(R.drawable.nabu)
                                        .setCancelable(true)
                                        .setNegativeButton("Cancel", (dia, arg) -> dismissStartDialog(dia, arg))
                                        .setNeutralButton(android.R.string.ok, (dia, arg) -> confirmStartDemo(locString, dia, arg))
                                        .show();
                            } else
                                requestLocationUpdates();
                        }
                        break;
                    case 0:
                        // The demo is not for today, so only an explanation is shown.
                        AppUtils.showInfoAlert("Alert", getResources().getString(R.string.demo_status), DemoDetailActivity.this);
                        break;
                }
                break;
            case R.id.end_demo:
                // No status check is done here; whether the end button can be tapped depends on
                // its visibility, which onResponse sets.
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setMessage(getResources().getString(R.string.stop_demo))
                        .setTitle("Alert!")
                        .setIcon(R.drawable.nabu)
                        .setCancelable(true)
                        .setNegativeButton("Cancel", (dialog, arg) -> dismissStopDialog(dialog, arg))
                        .setNeutralButton(android.R.string.ok, (dialog, arg) -> confirmStopDemo(dialog, arg))
                        .show();
                break;
            case R.id.benchmark_menu:
                // The benchmark screen opens only when the demo is today and benchmarkStatus is 1.
                // Before the demo has started or ended, a note is shown instead.
                switch (demoStatus) {
                    case 1: {

                        switch (benchmarkStatus) {
                            case 0:
                                AppUtils.showInfoAlert("Note", getResources().getString(R.string.benchmark_available),
                                        DemoDetailActivity.this);
                                break;

                            case 1:
                                openActivity(DemoBenchSubjActivity.class);
                                break;
                        }
                    }
                    break;

                    case 0:
                        AppUtils.showInfoAlert("Note", getResources().getString(R.string.dummy_benchmark_text),
                                DemoDetailActivity.this);
                        break;
                }
                break;

            case R.id.benchmark_report:
                // The report screen opens directly. onResponse shows this view only when the
                // server reports a benchmark as available.
                openActivity(AfterDemoBenchSubjActivity.class);
                break;

        }
    }

    /**
     * Open new activity using intent.
     */
    private void openActivity(final Class m_cls) {
        // Before the new screen starts, the subject id is reset to "0" and demoId, which is the
        // booking's student id, is stored as the student id in preferences.
        final Intent newActivity = new Intent(DemoDetailActivity.this, m_cls);
        preferences.getDemoId();
        preferences.setSubjectId("0");
        newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        preferences.setStudentID(demoId);
        startActivity(newActivity);
    }

    /**
     * Handle response from server side api call.
     */
    @Override
    public void onResponse(Object response, int code) {
        // The request code decides which reply this is: 138 is booking details, 318 is a start
        // reply and 319 is an end reply. Any other code returns before hideLoading, so the loading
        // indicator stays up.
        try {
            if (code == ApiConstants.Endpoints.RequestCodes.requestCode138) {
                if (response != null) {
                    // GsonRequest was created with DemoBooking.class, so the parsed body arrives
                    // as a DemoBooking.
                    DemoBooking demoBooking = (DemoBooking) response;
                    String date = demoBooking.getDemoDate();
                    String[] temp;
                    temp = date.split("-");
                    // The server date arrives as three "-" separated parts and is shown in reverse
                    // order, so "2020-05-17" is displayed as "17-05-2020". A date with fewer than
                    // three parts throws, and the catch below prints the stack trace and hides
                    // the loading indicator.
                    date = temp[2] + "-" + temp[1] + "-" + temp[0];
                    // Used later as the subject part of the concern text when a concern is raised.
                    concernSubject = demoBooking.getStudent();
                    boardClassView.setText(demoBooking.getBoard() + " - " + demoBooking.getClassName());
                    addressView.setText(demoBooking.getAddress());
                    UiHelper.addReadMoreLink(addressView, 0, "View More", true);
                    subjectView.setText(demoBooking.getSubject());
                    timeslotView.setText(date + " , " + demoBooking.getDemoTime());
                    advancePaidView.setText(getResources().getString(R.string.rupees) + demoBooking.getAdvReceivedAmountTutor() + "/-" +
                            " [" + demoBooking.getDateAdvAmountTutor() + "]");
                    addressView.setSelected(true);
                    subjectView.setSelected(true);
                    concernStatus = demoBooking.getRaiseStatus();
                    // These trims throw if the server leaves a field null. The catch below then
                    // prints the error and hides the loading indicator, and the views already set
                    // keep their new values.
                    tutorPhone = demoBooking.getMobile().trim();
                    phoneUnavailableMessage = demoBooking.getCallMessage().trim();
                    phoneAvailable = demoBooking.getCallStatus().trim();
                    eventDescription = demoBooking.getDemoDescription();
                    eventTitle = demoBooking.getDemoTitle();
                    eventLocation = demoBooking.getDemoLocation();
                    // demoId comes from the booking's student id and is what openActivity stores
                    // in preferences.
                    demoId = demoBooking.getStudentId();
                    demoStatus = demoBooking.getToday();

                    // For a demo set for today, the server's demo state picks the layout. "start"
                    // shows the start button, "end" shows the end button and sets benchmarkStatus
                    // to 1, and "rate" hides both and may show the report. Any other string leaves
                    // the views unchanged. For other days, updateDemoButtons decides instead.
                    if (demoBooking.getToday() == 1) {

                        switch (demoBooking.getDemoStatus()) {

                            case "start":
                                startDemoButton.setVisibility(View.VISIBLE);
                                startDemoButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.start_demo_button));
                                endDemoButton.setVisibility(View.GONE);
                                benchmarkMenuView.setVisibility(View.GONE);
                                benchmarkReportView.setVisibility(View.GONE);
                                // The benchmark menu appears only when availability is exactly
                                // "1", ignoring case; for any other value it is hidden.
                                if (demoBooking.getBenchmarkAvailability().equalsIgnoreCase("1")) {
                                    benchmarkMenuView.setVisibility(View.VISIBLE);
                                    benchmarkMenuView.setBackgroundColor(ContextCompat.getColor(context, R.color.child_background));
                                } else
                                    benchmarkMenuView.setVisibility(View.GONE);

                                break;

                            case "end":
                                benchmarkStatus = 1;
                                startDemoButton.setVisibility(View.GONE);
                                benchmarkMenuView.setVisibility(View.VISIBLE);
                                endDemoButton.setVisibility(View.VISIBLE);
                                benchmarkReportView.setVisibility(View.GONE);
                                // The VISIBLE set just above is overridden here, so the
                                // availability check below alone decides whether the menu shows.
                                benchmarkMenuView.setVisibility(View.GONE);
                                if (demoBooking.getBenchmarkAvailability().equalsIgnoreCase("1")) {
                                    benchmarkMenuView.setVisibility(View.VISIBLE);
                                    benchmarkMenuView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.theme_rectangle));
                                } else
                                    benchmarkMenuView.setVisibility(View.GONE);
                                break;

                            case "rate":
                                benchmarkMenuView.setVisibility(View.GONE);
                                startDemoButton.setVisibility(View.GONE);
                                endDemoButton.setVisibility(View.GONE);
                                // After rating, only the report link can appear, and only when a
                                // benchmark is available.
                                if (demoBooking.getBenchmarkAvailability().equalsIgnoreCase("1"))
                                    benchmarkReportView.setVisibility(View.VISIBLE);
                                else
                                    benchmarkReportView.setVisibility(View.GONE);

                                break;
                        }
                    } else updateDemoButtons(demoBooking.getReportStatus(), demoBooking.getBenchmarkAvailability());

                }
            } else if (code == ApiConstants.Endpoints.RequestCodes.requestCode318) {
                // A successful start switches to the same layout as the "end" state in the details
                // branch, so the end button and benchmark menu become usable at once.
                if (response != null) {
                    DemoBooking demoBooking = (DemoBooking) response;
                    // Boolean.equals(true) autoboxes the literal. A null status throws a
                    // NullPointerException, which is caught below and printed.
                    if (demoBooking.getStatus().equals(true)) {
                        benchmarkStatus = 1;
                        startDemoButton.setVisibility(View.GONE);
                        endDemoButton.setVisibility(View.VISIBLE);
                        benchmarkReportView.setVisibility(View.GONE);
                        if (demoBooking.getBenchmarkAvailability().equalsIgnoreCase("1")) {
                            benchmarkMenuView.setVisibility(View.VISIBLE);
                            benchmarkMenuView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.theme_rectangle));
                        } else
                            benchmarkMenuView.setVisibility(View.GONE);
                    }
                    // The analytics start event is logged for every non-null start reply, even
                    // when the status is false.
                    com.crashlytics.android.answers.Answers.getInstance().logLevelStart(new LevelStartEvent().putLevelName("Demo Start"));
                }
            } else if (code == ApiConstants.Endpoints.RequestCodes.requestCode319) {

                // A successful end hides every action. The report link is shown only when a
                // benchmark is available; the VISIBLE set first is replaced by that check.
                if (response != null) {
                    DemoBooking demoBooking = (DemoBooking) response;
                    if (demoBooking.getStatus().equals(true)) {
                        startDemoButton.setVisibility(View.GONE);
                        endDemoButton.setVisibility(View.GONE);
                        benchmarkMenuView.setVisibility(View.GONE);
                        benchmarkReportView.setVisibility(View.VISIBLE);
                        if (demoBooking.getBenchmarkAvailability().equalsIgnoreCase("1"))
                            benchmarkReportView.setVisibility(View.VISIBLE);
                        else
                            benchmarkReportView.setVisibility(View.GONE);
                    }
                }
            } else {
                return;
            }
            // Reached only for the three known codes, so the indicator from the matching request
            // is hidden.
            UiHelper.hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.hideLoading();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * set the textview according to the condition
     */
    private void updateDemoButtons(String reportStatus, String benchmarkAvailability) {

        // Used when the demo is not today. A report status of "0" only reveals the report link
        // when a benchmark is available and leaves the other views as they were. Any other status
        // shows the start button with its unselected image; tapping it then shows the alert for
        // demoStatus 0 or does nothing for other values.
        if (reportStatus.equalsIgnoreCase("0")) {
            if (benchmarkAvailability.equalsIgnoreCase("1"))
                benchmarkReportView.setVisibility(View.VISIBLE);
        } else {
            startDemoButton.setVisibility(View.VISIBLE);
            startDemoButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.mipmap.start_demo_unselected));
            endDemoButton.setVisibility(View.GONE);
            benchmarkMenuView.setVisibility(View.GONE);
            benchmarkMenuView.setBackgroundColor(ContextCompat.getColor(context, R.color.child_background));
        }
    }

    /**
     * Generates a string with current location latitude and longitude
     */
    private String getLocationString() {
        // Joins the coordinates with ":" so startDemo can split them back into two parts. For
        // example, latitude 12.5 and longitude 77.25 give "12.5:77.25". lastLocation must not be
        // null.
        return String.valueOf(lastLocation.getLatitude()) + ":" + String.valueOf(lastLocation.getLongitude());
    }

    /**
     * Map replies are not used here; all three requests parse into DemoBooking objects that go to
     * onResponse.
     */
    @Override
    public void onMapResponse(Map response, int code) {
    }


    /**
     * Pass demo information in API call to know the details of demo
     */
    public void requestAcceptedDetails() {
        try {
            // The type "AcceptedDetails" and the demo id from preferences select the booking.
            // Request code 138 routes the reply to the details branch of onResponse.
            Map<String, String> getDemoDetailParams = new HashMap<>();
            getDemoDetailParams.put(ApiConstants.Endpoints.DemoBooking.typeKey, "AcceptedDetails");
            getDemoDetailParams.put(ApiConstants.Endpoints.DemoBooking.demoIdKey, preferences.getDemoId());
            Log.e("getDemoDetailParams", getDemoDetailParams.toString());
            if (NetworkUtils.isNetworkAvailable(DemoDetailActivity.this)) {
                GsonRequest request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.DemoBooking.url,
                        DemoDetailActivity.this, this, ApiConstants.Endpoints.RequestCodes.requestCode138, DemoBooking.class);
                request.setShouldCache(false);
                request.setParams(getDemoDetailParams);
                // Caching is off, so every call reaches the server. Under Volley's
                // DefaultRetryPolicy each retry adds timeout times multiplier, so with 1.0 one
                // attempt and three retries wait 30 s, 60 s, 120 s and 240 s.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                // The indicator shown here is hidden by onResponse or onErrorResponse. When
                // offline, no request is queued and no indicator is shown.
                UiHelper.showLoading(DemoDetailActivity.this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), DemoDetailActivity.this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * send location to tutor server using API call
     */
    public void startDemo(String locString) {
        try {
            // locString must have the "lat:lng" form from getLocationString. A string with fewer
            // than two parts throws an ArrayIndexOutOfBoundsException, which neither catch below
            // handles.
            String[] locPieces = locString.split(":");
            Map<String, String> getDemoDetailParams = new HashMap<>();
            getDemoDetailParams.put(ApiConstants.Endpoints.DemoBooking.typeKey, "start");
            getDemoDetailParams.put(ApiConstants.Endpoints.DemoBooking.latKey, locPieces[0]);
            getDemoDetailParams.put(ApiConstants.Endpoints.DemoBooking.lngKey, locPieces[1]);
            getDemoDetailParams.put(ApiConstants.Endpoints.DemoBooking.demoIdKey, preferences.getDemoId());
            Log.e("getDemoDetailParams", getDemoDetailParams.toString());
            if (NetworkUtils.isNetworkAvailable(DemoDetailActivity.this)) {
                // Request code 318 sends the reply to the start branch of onResponse and tells a
                // Retry to resend the start.
                GsonRequest request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.DemoBooking.url,
                        DemoDetailActivity.this, this, ApiConstants.Endpoints.RequestCodes.requestCode318, DemoBooking.class);
                request.setShouldCache(false);
                request.setParams(getDemoDetailParams);
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showLoading(DemoDetailActivity.this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), DemoDetailActivity.this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * stop demo on server side using API call
     */
    public void requestEndDemo() {
        try {
            Map<String, String> getDemoDetailParams = new HashMap<>();
            // Type "end" with the same demo id. Request code 319 routes the reply to the end
            // branch of onResponse and to the end retry.
            getDemoDetailParams.put(ApiConstants.Endpoints.DemoBooking.typeKey, "end");
            getDemoDetailParams.put(ApiConstants.Endpoints.DemoBooking.demoIdKey, preferences.getDemoId());
            Log.e("getDemoDetailParams", getDemoDetailParams.toString());
            if (NetworkUtils.isNetworkAvailable(DemoDetailActivity.this)) {
                GsonRequest request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.DemoBooking.url,
                        DemoDetailActivity.this, this, ApiConstants.Endpoints.RequestCodes.requestCode319, DemoBooking.class);
                request.setShouldCache(false);
                request.setParams(getDemoDetailParams);
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showLoading(DemoDetailActivity.this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), DemoDetailActivity.this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * Handle error if request fails.
     */
    @Override
    public void onErrorResponse(VolleyError error, int code) {
        // While the activity is finishing, only the loading indicator is hidden, so no dialog is
        // attached to a closing window. NoConnectionError is checked before NetworkError because
        // in Volley it is a subclass of it, so the other order would always show the generic
        // network message.
        if (!isFinishing()) {
            if (error instanceof TimeoutError) {
                UiHelper.hideLoading();
                showErrorDialog(getResources().getString(R.string.timeout_error),DemoDetailActivity.this, code);
            } else if (error instanceof NoConnectionError) {
                UiHelper.hideLoading();
                showErrorDialog(getResources().getString(R.string.no_connection), DemoDetailActivity.this, code);
            } else if (error instanceof AuthFailureError) {
                UiHelper.hideLoading();
                showErrorDialog(getResources().getString(R.string.auth_failure), DemoDetailActivity.this, code);
            } else if (error instanceof ServerError) {
                UiHelper.hideLoading();
                showErrorDialog(getResources().getString(R.string.server_eror), DemoDetailActivity.this, code);
            } else if (error instanceof NetworkError) {
                UiHelper.hideLoading();
                showErrorDialog(getResources().getString(R.string.netowork_error), DemoDetailActivity.this, code);
            } else {
                UiHelper.hideLoading();
                showErrorDialog(getResources().getString(R.string.webservice_error), DemoDetailActivity.this, code);}
        } else {
            UiHelper.hideLoading();
        }
    }

    /**
     * Show message to user if request fails.
     */
    private void showErrorDialog(final String error, DemoDetailActivity context, int code) {
        // The request code is passed through to Retry, which repeats the same call. The dialog can
        // be cancelled, and cancelling dismisses it without retrying.
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(error)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, msg) -> handleDialogChoice(code, dialog, msg))
                .show();
    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The menu supplies the calendar, call and raise-concern items handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.demo_menu, menu);
        return true;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    // write info into calendar.
    public void addToCalendar() {

        // ACTION_EDIT with the event item type opens a calendar editor filled with this booking's
        // title, description and location. The begin time is the current moment, not the demo's
        // date, and the end is 60 * 60 * 1000 = 3,600,000 ms (one hour) later. The all-day flag is
        // also set.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        Calendar calendar = Calendar.getInstance();
        long startTime = calendar.getTimeInMillis();
        long endTime = calendar.getTimeInMillis() + 60 * 60 * 1000;
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        intent.putExtra(CalendarContract.Events.TITLE, eventTitle);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, eventDescription);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home arrow acts like the back button and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            DemoDetailActivity.this.onBackPressed();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.calender:
                addToCalendar();
                break;

            case R.id.call_parent:
                try {
                    // phoneAvailable comes from the booking's call status. "true" opens the dialer
                    // filled with the number, which needs no call permission, and does nothing if
                    // the number is empty. "false" shows the server's message instead. Any other
                    // value does nothing.
                    if (phoneAvailable.equalsIgnoreCase("true")) {
                        if (!tutorPhone.equalsIgnoreCase("")) {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + tutorPhone));
                            startActivity(callIntent);
                        }
                    } else if (phoneAvailable.equalsIgnoreCase("false"))
                        AppUtils.showInfoAlert("Alert!", phoneUnavailableMessage, DemoDetailActivity.this);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.raiseConcern:
                // A concern status of 1 means a concern is already raised, so only a message is
                // shown. Otherwise the concern details go into preferences before
                // RaiseFeedbackActivity opens. For example, demo id "42" with subject "Math" is
                // stored as "(42)Math".
                if (concernStatus != 1) {
                    preferences.setConcernType("1");
                    preferences.setConcernId(preferences.getDemoId());
                    preferences.setTutorList("(" + preferences.getDemoId() + ")" + concernSubject);
                    preferences.setRoute("normal");
                    preferences.setHeader(getResources().getString(R.string.raise_concern_small));
                    AppUtils.openActivity(DemoDetailActivity.this, RaiseFeedbackActivity.class);
                } else
                    AppUtils.showAlert(getResources().getString(R.string.concern_message), DemoDetailActivity.this);
                break;

        }

        // Handled items still fall through to the superclass, so its return value is what the menu
        // framework gets.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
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
    protected void onStart() {
        // apiClient is created in onCreate and must exist here.
        super.onStart();
        // check whether the google play services is available or not to track location.
        com.google.android.gms.common.GoogleApiAvailability apiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        // When Play services is available, the client connects and onConnected follows. Otherwise
        // the standard error dialog is shown with request code 0.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // SUCCESS means Play services is available, so the client is connected. Otherwise
        // the availability dialog is shown using resolutionRequestCode.
        if (resultCode == com.google.android.gms.common.ConnectionResult.SUCCESS)
            apiClient.connect();
        else
            apiAvailability.showErrorDialogFragment(this, resultCode, resolutionRequestCode);
    }

    @Override
    protected void onStop() {
        // Updates can only be removed through a connected client, so removal is skipped when the
        // client is not connected. Removal must come before disconnect.
        if (apiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        apiClient.disconnect();
        super.onStop();
    }

    /**
     * Callback method for the location settings result.
     */
    @Override
    public void onResult(com.google.android.gms.common.api.Result locSettingsResult) {
        // The only ResultCallback registered with this activity is the settings check in
        // requestLocationUpdates, so the cast to LocationSettingsResult holds for every call made
        // by this activity.
        handleLocationSettingsResult((LocationSettingsResult) locSettingsResult);
    }

}
