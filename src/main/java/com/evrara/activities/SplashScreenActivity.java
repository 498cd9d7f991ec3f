/*
 * Shows the launch screen, posts an app and device check-in to the server and routes the user
 * based on the reply. onCreate binds the views and sends the check, and a pull-to-refresh gesture
 * sends it again; each reply or error hides the loading indicator and the refresh spinner. A
 * parsed reply sends the user to login, to a blocking update screen or, for a logged-in user, to
 * the screen the server names through openScreen, and this activity finishes after routing.
 * Errors, including an unknown screen name, show a dialog whose Retry button sends the check
 * again.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.evrara.fragments.AttendanceFragment;
import com.evrara.model.SessionInfo;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Handles its own Volley replies and also implements the title-change callback of
 * AttendanceFragment.
 */
public class SplashScreenActivity extends AppCompatActivity implements
        Response.ErrorListener,
        Response.Listener, AttendanceFragment.OnTitleChangeListener {
    /**
     * Device model, read once when the class is loaded.
     */
    public static String deviceModel = Build.MODEL;
    private AppPreferences session;
    private LinearLayout splashLayout;
    private ImageView logoView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Only the version check, code 264, is sent again; any other code only closes the dialog.
     */
    private void retryVersionCheck(int requestCode, DialogInterface dialog, int id) {
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode264) {
            checkVersion();
        }
        dialog.dismiss();
    }

    private void showErrorDialog(String msg, SplashScreenActivity context, int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(msg)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        (dialog, id) -> retryVersionCheck(requestCode, dialog, id));
        builder.show();
    }

    private void bindViews() {
        session = new AppPreferences(this);
        splashLayout = (LinearLayout) findViewById(R.id.splash_layout);
        logoView = (ImageView) findViewById(R.id.logo);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
    }

    /**
     * Sends type Splash together with the app version, push token, stored user id, device name, OS
     * version and a local timestamp as POST parameters under code 264; the reply is parsed as
     * SessionInfo.
     */
    public void checkVersion() {
        try {
            Map<String, String> versionParams = new HashMap<>();
            versionParams.put(ApiConstants.Endpoints.InfoDetails.typeKey, "Splash");
            versionParams.put(ApiConstants.Endpoints.InfoDetails.userVersionKey, AppUtils.getAppVersion(this));
            // A null push token is sent as an empty string, so the parameter map never holds null
            // for it.
            versionParams.put(ApiConstants.Endpoints.FcmToken.fcmIdKey, FirebaseInstanceId.getInstance().getToken() != null ? FirebaseInstanceId.getInstance().getToken() : "");
            versionParams.put(ApiConstants.Endpoints.InfoDetails.tutorIdKey, session.getUserId());
            versionParams.put(ApiConstants.Endpoints.InfoDetails.deviceNameKey, AppUtils.getDeviceName());
            versionParams.put(ApiConstants.Endpoints.InfoDetails.platformKey, AppUtils.getOsVersion());
            // Timestamp runs from year down to seconds on a 24-hour clock, with dots between the
            // fields, in US locale so the digits are always ASCII.
            versionParams.put("session_timestamp", new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss", Locale.US).format(new Date()));
            Log.e("parameter", versionParams.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.InfoDetails.url, this,
                        this, ApiConstants.Endpoints.RequestCodes.requestCode264, SessionInfo.class);
                request.setShouldCache(false);
                request.setParams(versionParams);
                // Each attempt waits 30 s, and a multiplier of 1 keeps the timeout from growing
                // between retries.
                request.setRetryPolicy(new DefaultRetryPolicy(30000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.internet_alert), this);
                // Stops the pull-to-refresh spinner here, because no reply will arrive to stop it.
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("App crash in versioncheck WS", e);
        } catch (OutOfMemoryError o) {
            ErrorLogger.logError("Out of memory exception", o);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        UiHelper.dismissLoading();
        String msg;
        volleyError.printStackTrace();
        if (volleyError instanceof TimeoutError) {
            msg = getResources().getString(R.string.timeout_error);
        } else if (volleyError instanceof NoConnectionError) {
            msg = getResources().getString(R.string.no_connection);
        } else if (volleyError instanceof AuthFailureError) {
            msg = getResources().getString(R.string.auth_failure);
        } else if (volleyError instanceof ServerError) {
            msg = getResources().getString(R.string.server_eror);
        } else if (volleyError instanceof NetworkError) {
            msg = getResources().getString(R.string.netowork_error);
        } else {
            msg = getResources().getString(R.string.webservice_error);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        showErrorDialog(msg, this, requestCode);
    }

    @Override
    public void onResponse(Object o, int requestCode) {
        try {
            UiHelper.dismissLoading();
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode264) {
                if (o == null) {
                    return;
                }
                SessionInfo sessionInfo = (SessionInfo) o;
                if (sessionInfo.getActive()) {
                    if (sessionInfo.getVersionStatus().equalsIgnoreCase("true")) {
                        // A non-empty stored user id means someone is logged in, so the server's
                        // status decides which screen opens.
                        if (session.getUserId() != null && session.getUserId().length() > 0) {
                            openScreen(sessionInfo.getStatus(), sessionInfo.getNewCheck());
                            // openScreen finishes the activity itself, so returning here skips the
                            // finish below.
                            return;
                        } else {
                            AppUtils.openActivity(this, LoginActivity.class);
                        }
                    } else {
                        AppUtils.openActivity(this, UpdateBlockActivity.class);
                    }

                } else {
                    // An inactive account clears all stored preferences before login opens.
                    session.clear();
                    AppUtils.openActivity(this, LoginActivity.class);
                }
                finish();
            }
        } catch (Exception e) {
            // Also catches the IllegalArgumentException that openScreen throws for an unknown
            // screen name, and a null version status; both show the retry dialog.
            e.printStackTrace();
            showErrorDialog(getResources().getString(R.string.webservice_error), this, requestCode);
        }

    }


    @Override
    public void selectScreen(String screenName) {
        // Sets the action bar title to the given screen name.
        getSupportActionBar().setTitle(screenName);
    }

    // Opens the screen matching the profile step reported by the server
    public void openScreen(String screenName, int newCheck) {
        // Step1 and Profile both open basic details, and Dashboard stores newCheck before opening
        // the main screen. Steps 1, 2, 3, 6 and 8 reset their edit flag to false, while steps 4, 5
        // and 7 change no preference. Names must match exactly, including case, and a null name
        // makes the switch throw NullPointerException.
        Class screenClass;
        switch (screenName) {
            case "Dashboard":
                session.setNewScreen(newCheck);
                screenClass = MainActivity.class;
                break;
            case "Step1":
                screenClass = StepBasicDetailsActivity.class;
                session.setEditBasic(false);
                break;
            case "Step2":
                screenClass = StepAboutActivity.class;
                session.setEditAbout(false);
                break;
            case "Step3":
                screenClass = StepResidenceDetailsActivity.class;
                session.setEditAddress(false);
                break;
            case "Step4":
                screenClass = StepSubjectSelectActivity.class;
                break;
            case "Step5":
                screenClass = StepPreferredLocationActivity.class;
                break;
            case "Step6":
                screenClass = StepAvailabilityActivity.class;
                session.setEditAvailability(false);
                break;
            case "Step7":
                screenClass = StepExpectedFeesActivity.class;
                break;
            case "Step8":
                screenClass = StepQualificationActivity.class;
                session.setEditQualification(false);
                break;
            case "Profile":
                screenClass = StepBasicDetailsActivity.class;
                session.setEditBasic(false);
                break;
            default:
                throw new IllegalArgumentException("Invalid screen_name : "
                        + screenName);
        }
        AppUtils.openActivity(this, screenClass);
        finish();
    }

    @Override
    public void onMapResponse(Map map, int requestcode) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash_screen);
            // Binding comes first because checkVersion and the refresh listener use the session
            // and swipeRefresh fields.
            bindViews();
            checkVersion();
            // Pull-to-refresh sends the same check again.
            swipeRefresh.setOnRefreshListener(this::checkVersion);
        } catch (Exception e) {
            ErrorLogger.logError("App crash in on create splash", e);
        } catch (OutOfMemoryError o) {
            ErrorLogger.logError(toString(), o);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the backgrounds of the root layout and the logo, so those views no longer
        // reference their drawables.
        splashLayout.setBackgroundResource(0);
        logoView.setBackgroundResource(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Drops the same backgrounds as onDestroy as soon as the screen is paused.
        splashLayout.setBackgroundResource(0);
        logoView.setBackgroundResource(0);
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts analytics activity reporting, which onStop pairs with reportActivityStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
