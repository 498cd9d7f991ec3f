/*
 * Runs the login screen and sends a signed-in user on to the screen the server names next.
 * onCreate binds the views, wires the listeners and asks for the permissions this screen needs.
 * The login button triggers validateInput, then loginUser, which posts request 102. A successful
 * reply fills sessionStore and posts request 286, whose reply passes a screen name to
 * navigateToScreen. Both requests report back through onResponse and onErrorResponse, and the
 * request code decides which branch runs. A failure shows an alert whose retry button sends the
 * same request code back through handleRetry.
 */
package com.evrara.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.evrara.R;
import com.evrara.model.ProfileResponse;
import com.evrara.model.SessionInfo;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.moe.pushlibrary.MoEHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static com.evrara.utils.ApiConstants.Endpoints.InfoDetails.typeKey;
import static com.evrara.utils.ApiConstants.Endpoints.InfoDetails.userIdKey;
import static com.evrara.utils.ApiConstants.Endpoints.InfoDetails.userVersionKey;
import static com.evrara.utils.ApiConstants.Endpoints.FcmToken.fcmIdKey;
import static com.evrara.utils.ApiConstants.Endpoints.LoginParams.deviceNameKey;
import static com.evrara.utils.ApiConstants.Endpoints.LoginParams.passwordKey;
import static com.evrara.utils.ApiConstants.Endpoints.LoginParams.platformKey;
import static com.evrara.utils.ApiConstants.Endpoints.LoginParams.usernameKey;
import static com.evrara.utils.ApiConstants.Endpoints.RequestCodes.requestCode102;
import static com.evrara.utils.ApiConstants.Endpoints.RequestCodes.requestCode286;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
        Response.ErrorListener, Response.Listener {

    private EditText mobileField, passwordField;
    private ImageView loginButton, seePassButton;
    private TextView forgotPassLink, signUpLink;
    private ToggleButton toggleSwitch;
    private String mobileNumber, password;
    /**
     * Shared preferences store for the session: login status, user id, profile data and the
     * per-step edit flags reset in navigateToScreen.
     */
    AppPreferences sessionStore;
    /**
     * moeHelper is created in onCreate and receives each lifecycle callback below;
     * moeHelperInstance comes from MoEHelper.getInstance and is used only to set the user's number
     * after login.
     */
    private MoEHelper moeHelper,moeHelperInstance;
    /**
     * Asked for in onCreate with request code 1. Order matters: onRequestPermissionsResult only
     * looks at grantResults[0], which is the entry for ACCESS_COARSE_LOCATION.
     */
    String[] requiredPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private void bindViews() {
        mobileField = (EditText) findViewById(R.id.number);
        passwordField = (EditText) findViewById(R.id.password);
        loginButton = (ImageView) findViewById(R.id.login_btn);
        seePassButton = (ImageView) findViewById(R.id.see_pass);
        TextView t_c_text = (TextView) findViewById(R.id.txtTandC);
        forgotPassLink = (TextView) findViewById(R.id.forgot_pass);
        signUpLink = (TextView) findViewById(R.id.new_click);
        toggleSwitch = (ToggleButton) findViewById(R.id.toogle_switch);
        // Html.fromHtml turns the anchor into a link span, but a tap only opens it once
        // LinkMovementMethod is set on the view below.
        t_c_text.setText(Html.fromHtml("<a href=\"https://www.learnhub.example/terms-and-conditions/\">Terms & Conditions</a> "));
        t_c_text.setLinksClickable(true);
        t_c_text.setMovementMethod(LinkMovementMethod.getInstance());
        // Listeners are attached only after every field above is assigned, because setListeners
        // dereferences them.
        setListeners();
    }

    /**
     * Re-sends the failed request by its code: 102 repeats loginUser with the mobileNumber and
     * password from the last validateInput, and 286 repeats requestUserStep. Any other code only
     * closes the dialog.
     */
    private void handleRetry(int whichRequest, DialogInterface dialog, int which) {
        if (whichRequest == ApiConstants.Endpoints.RequestCodes.requestCode102) {
            loginUser();
        } else if (whichRequest == ApiConstants.Endpoints.RequestCodes.requestCode286) {
            requestUserStep();
        }
        dialog.dismiss();
    }

    private void onSettingsClicked(DialogInterface dialog, int which) {
        openAppSettings();
    }

    /**
     * The retry button passes whichRequest on to handleRetry, so the same alert can retry either
     * request.
     */
    private void showAlert(String message, LoginActivity loginActivity, int whichRequest) {
        new AlertDialog.Builder(loginActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> handleRetry(whichRequest, dialog, which))
                .show();
    }

    private void setListeners() {
        loginButton.setOnClickListener(this);
        forgotPassLink.setOnClickListener(this);
        toggleSwitch.setOnClickListener(this);
        signUpLink.setOnClickListener(this);
        // The password visibility toggle is wired through AppUtils rather than through onClick.
        AppUtils.setPasswordToggleOnClick(passwordField, seePassButton);
    }

    /**
     * Reads both fields into the mobileNumber and password fields, which loginUser and onResponse
     * read later, and sends the request only when both checks pass.
     */
    private void validateInput() {
        mobileNumber = mobileField.getText().toString();
        password = passwordField.getText().toString();
        // The check counts characters only: "98765" (5) shows the number_val toast, while any
        // 10-character entry goes on to the password check.
        if (mobileNumber.isEmpty() || mobileNumber.length() != 10) {
            AppUtils.showToast(this, getResources().getString(R.string.number_val));
        } else if (password.isEmpty())
            AppUtils.showToast(this, getResources().getString(R.string.pass));
        else {
            loginUser();
        }
    }

    /**
     * Opens the sign-up screen and closes this one only when the click left the switch checked;
     * unchecking it does nothing.
     */
    private void onToggleChecked() {
        if (toggleSwitch.isChecked()) {
            AppUtils.openActivity(this, SignupActivity.class);
            finish();
        }
    }

    private void openAppSettings() {
        // The "package:" URI opens this app's own details page in system settings, where the user
        // can grant what was denied.
        Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this.getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(myAppSettings, 168);
    }

    /**
     * Sends the login request tagged with code 102. The response is handled in onResponse(Object, int) and
     * a failure in onErrorResponse(VolleyError, int). The loading indicator is shown only once the request is
     * queued, so the offline branch shows its alert without one.
     */
    private void loginUser() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(usernameKey, mobileNumber);
            params.put(passwordKey, password);
            params.put(userVersionKey, AppUtils.getAppVersion(this));
            params.put(platformKey, AppUtils.getOsVersion());
            params.put(deviceNameKey, AppUtils.getDeviceName());
            // An absent push token is sent as an empty string, so the parameter is always present
            // in the request.
            params.put(fcmIdKey, FirebaseInstanceId.getInstance().getToken()!=null?FirebaseInstanceId.getInstance().getToken():"");
            // The password is left out of the log
            Map<String, String> loggedParams = new HashMap<>(params);
            loggedParams.remove(passwordKey);
            Log.e("loginParams", loggedParams.toString());

            // With no network nothing is queued and no loading indicator is shown.
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest<ProfileResponse> requestTask = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.LoginParams.url, this, this, requestCode102, ProfileResponse.class);
                requestTask.setShouldCache(false);
                requestTask.setParams(params);
                // 30000 ms first timeout and 1 retry; with a backoff multiplier of 1.0 Volley
                // doubles the timeout, so the retry waits up to 60000 ms.
                requestTask.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(requestTask);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server which screen the user should see next. It reads the user id that onResponse
     * has just saved, so it must run after a successful login. It shows no loading indicator of
     * its own.
     */
    private void requestUserStep() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(typeKey, "UserStep");
            params.put(userIdKey, sessionStore.getUserId());
            Log.e("params", params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest<SessionInfo> requestTask = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.InfoDetails.url, this,
                        this, requestCode286, SessionInfo.class);
                requestTask.setShouldCache(false);
                requestTask.setParams(params);
                // Up to 3 retries; with multiplier 1.0 each timeout doubles: 30, 60, 120 and 240
                // seconds.
                requestTask.setRetryPolicy(new DefaultRetryPolicy(30000,3,1.0f));
                VolleySingleton.getInstance(this).addToRequestQueue(requestTask);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows an alert with a retry option when a request fails.
     *
     * @param error       contains error info.
     * @param whichReques request code of the failed request.
     */
    @Override
    public void onErrorResponse(VolleyError error, int whichReques) {
        // The indicator is dismissed before the finishing check, so it also closes when no alert
        // is shown.
        UiHelper.dismissLoading();
        // No dialog is shown once the activity is finishing, because its window is going away.
        if (!isFinishing()) {
            String errorMessage;
            if (error instanceof TimeoutError) {
                errorMessage = getResources().getString(R.string.timeout_error);
            } else if (error instanceof NoConnectionError) {
                errorMessage = getResources().getString(R.string.no_connection);
            } else if (error instanceof AuthFailureError) {
                errorMessage = getResources().getString(R.string.auth_failure);
            } else if (error instanceof ServerError) {
                errorMessage = getResources().getString(R.string.server_eror);
            } else if (error instanceof NetworkError) {
                errorMessage = getResources().getString(R.string.netowork_error);
            } else { // ParseError
                errorMessage = getResources().getString(R.string.webservice_error);
            }
            // The request code is passed through so that the alert's retry re-sends the request
            // that failed.
            showAlert(errorMessage, this, whichReques);
        }
    }

    /**
     * Handles the login and user step responses.
     *
     * @param json        contains response coming from server.
     * @param whichReques request code of the answered request.
     */
    @Override
    public void onResponse(Object json, int whichReques) {
        try {
            // Request 102 is the login reply; a null reply falls through to dismissLoading with no
            // message.
            if (whichReques == requestCode102) {
                if (json != null) {
                    ProfileResponse mResponse = (ProfileResponse) json;
                    // The server reports success as the string "true", compared without case; a
                    // null status throws and ends in the catch below with a retryable alert.
                    if (mResponse.getStatus().equalsIgnoreCase("true")) {
                        AppUtils.setUserAttribute("USER_ATTRIBUTE_USER_MOBILE",mobileNumber,this);

                        AppUtils.setUserAttribute("USER_ATTRIBUTE_USER_NAME",mobileNumber,this);
                        AppUtils.trackEvent2("UserName", mobileNumber , "Login Success!", this);
                        moeHelperInstance.setNumber(mobileNumber);
                        // These session values must be saved before requestUserStep, which reads
                        // the user id back from sessionStore.
                        sessionStore.setUserId(mResponse.getUserId());
                        sessionStore.setLoginStatus(true);
                        sessionStore.setUsername(mobileNumber);
                        sessionStore.setProfileName(mResponse.getName());
                        // A missing builder is stored as an empty string, so later reads of it
                        // never see null.
                        sessionStore.setBuilder(mResponse.getBuilder() != null ? mResponse.getBuilder().trim() : "");
                        requestUserStep();

                        Answers.getInstance().logLogin(new LoginEvent()
                                .putMethod("Log In")
                                .putCustomAttribute("UserID", mobileNumber)
                                .putSuccess(true));
                    } else {
                        AppUtils.showInfoAlert("Alert", mResponse.getMsg(), this);
                    }
                }
            } else {
                // Any other code, or a null reply to 286, returns before dismissLoading is
                // reached.
                if (whichReques != requestCode286 || json == null) {
                    return;
                }
                SessionInfo mResponse = (SessionInfo) json;
                // Hands the server's status to navigateToScreen as the screen name and getNewCheck
                // as the code kept for the dashboard.
                navigateToScreen(mResponse.getStatus(), mResponse.getNewCheck());
            }
            // For request 102 this runs right after request 286 is queued, so the indicator is
            // gone while the step request is still in flight.
            UiHelper.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.webservice_error), this, whichReques);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a screen name to the activity to open, clears that step's edit flag where it has one,
     * and then closes the login screen. A null screen_name makes the switch throw a
     * NullPointerException.
     */
    public void navigateToScreen(String screen_name, int requestCode) {
        Class<? extends Activity> targetActivity;
        switch (screen_name) {
            // "Profile" and "Step1" both lead to the basic details step.
            case "Profile":
            case "Step1":
                targetActivity = StepBasicDetailsActivity.class;
                sessionStore.setEditBasic(false);
                break;
            case "Step2":
                targetActivity = StepAboutActivity.class;
                sessionStore.setEditAbout(false);
                break;
            case "Step3":
                targetActivity = StepResidenceDetailsActivity.class;
                sessionStore.setEditAddress(false);
                break;
            case "Step4":
                targetActivity = StepSubjectSelectActivity.class;
                break;
            case "Step5":
                targetActivity = StepPreferredLocationActivity.class;
                break;
            case "Step6":
                targetActivity = StepAvailabilityActivity.class;
                sessionStore.setEditAvailability(false);
                break;
            case "Step7":
                targetActivity = StepExpectedFeesActivity.class;
                break;
            case "Step8":
                targetActivity = StepQualificationActivity.class;
                sessionStore.setEditQualification(false);
                break;
            case "Dashboard":
                targetActivity = MainActivity.class;
                // Only the dashboard keeps requestCode, saved as the new-screen value in
                // sessionStore.
                sessionStore.setNewScreen(requestCode);
                break;
            default:
                // Unknown names throw before any activity is opened, so the login screen stays
                // open.
                throw new IllegalArgumentException("Invalid screen_name : " + screen_name);
        }
        AppUtils.openActivity(this, targetActivity);
        // finish removes the login screen from the back stack, so Back from the next screen does
        // not return here.
        finish();
    }

    @Override
    public void onMapResponse(Map response, int whichReques) {

    }

    @Override
    public void onClick(View view) {
        // Only the views registered in setListeners deliver clicks here.
        switch (view.getId()) {
            case R.id.login_btn:
                validateInput();
                break;
            case R.id.forgot_pass:
                AppUtils.openActivity(this, CreatePasswordActivity.class);
                break;
            case R.id.toogle_switch:
                onToggleChecked();
                break;
            case R.id.new_click:
                // Sign-up replaces this screen, unlike forgot password, which opens on top of it.
                AppUtils.openActivity(this, SignupActivity.class);
                finish();
                break;
            case R.id.see_pass:
                // Masks the password field again with the standard dots transformation.
                passwordField.setTransformationMethod(new PasswordTransformationMethod());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);
            sessionStore = new AppPreferences(this);
            moeHelper = new MoEHelper(this);

            // IMEI collection is switched off on the application-context instance before this
            // activity's instance is fetched and used.
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            moeHelperInstance = MoEHelper.getInstance(this);
            bindViews();
            // Permissions are asked for only when at least one is missing; the result arrives in
            // onRequestPermissionsResult with code 1.
            if (!AppUtils.hasPermissions(this, requiredPermissions)) {
                ActivityCompat.requestPermissions(this, requiredPermissions, 1);
            }
            // "hh a" records only the 12-hour hour, for example "03 PM"; the user id is whatever
            // sessionStore holds before this login.
            Answers.getInstance().logCustom(new CustomEvent("Log In")
                    .putCustomAttribute("UserID", sessionStore.getUserId())
                    .putCustomAttribute("Time", String.valueOf(new SimpleDateFormat("hh a").format(Calendar.getInstance()
                            .getTime()))));
        }catch(Exception e){
            // A failure anywhere in setup is logged, and the screen stays as far as it got.
            ErrorLogger.logError(toString(),e);
        }
        catch (OutOfMemoryError e){
            ErrorLogger.logError(toString(),e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Each lifecycle callback below forwards to moeHelper, and its exceptions are printed
            // so they cannot stop the activity.
            moeHelper.onNewIntent(this,intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the code used in onCreate. A denied first permission opens a dialog that cannot
        // be cancelled and whose only button leads to the app settings page.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setMessage(getResources().getString(R.string.grant_Permission))
                    .setTitle(R.string.enable_Required_Permission)
                    .setCancelable(false)
                    .setNeutralButton("GO TO SETTINGS", (dialog, which) -> onSettingsClicked(dialog, which))
                    .show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            moeHelper.onRestoreInstanceState(savedInstanceState);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            moeHelper.onResume(this);

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            moeHelper.onSaveInstanceState(outState);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            moeHelper.onStart(this);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            moeHelper.onStop(this);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
