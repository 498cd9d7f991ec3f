/*
 * Verifies a phone number with a one-time password and then opens whichever signup step or
 * dashboard the server names. Tapping check sends the number through sendOtp; a successful send
 * reveals the OTP field and starts the resend countdown. The code is then either submitted by hand
 * or, while the screen is resumed, filled in from an SMS through MySMSBroadcastReceiver, and
 * verifyOtp posts it with the device details. A successful verify stores the session in
 * AppPreferences and chains fetchUserStep, whose reply picks the next screen in navigateToScreen.
 * Every request reports to onResponse(Object, int) or onErrorResponse(VolleyError, int) by its
 * request code, and a failure offers a retry keyed by the same code.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;

import com.evrara.R;
import com.evrara.codec.IdCodec;
import com.evrara.model.StatusResponse2;
import com.evrara.models.VerifyLoginResponse;
import com.evrara.models.UserStepResponse;
import com.evrara.reciever.MySMSBroadcastReceiver;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.ApiConstants.SessionKeys;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.ApiConstants.ProfileKeys;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.moe.pushlibrary.MoEHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener and both Volley callbacks, so one onResponse(Object, int)
 * handles all three request codes.
 */
public class ChangeMyDeviceVerificationActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {

    TextView submitView;
    TextView checkView;
    TextView timerView;
    TextView resendOtpView;
    private EditText otpField, mobileNumberField;
    private LinearLayout otpLayout;
    /**
     * Read from the input only when check is tapped; sendOtp, resend, verifyOtp and the stored
     * session all use this copy, so later edits to the field have no effect until check is tapped
     * again.
     */
    private String mobileNumber = "";
    /**
     * Written when a verify succeeds and read back by fetchUserStep, so it is the link between
     * those two requests.
     */
    private AppPreferences sessionManager;
    /**
     * Given the verified number in onResponse(Object, int) once the login succeeds.
     */
    private MoEHelper moEHelper;

    private void showErrorDialog(String errorMsg, Activity activity, int requestCode) {
        // Cancelable alert with a single Retry button; the request code it captures decides in
        // retryAfterDialog which request is sent again.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(errorMsg)
                .setTitle("Alert !")
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, id) -> {
                    retryAfterDialog(requestCode, dialog, id);
                });
        builder.show();
    }

    private void sendOtp() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("type", "SendOtp");
            // The number is sent as IdCodec.encode produces it, with country code 91
            // passed on its own.
            params.put("username", IdCodec.encode(mobileNumber));
            params.put("code", "91");
            Log.e("sendOtp", params.toString());
            if (NetworkUtils.isNetworkAvailable(ChangeMyDeviceVerificationActivity.this)) {
                GsonRequest<StatusResponse2> otpRequest = new GsonRequest<>(Request.Method.POST,
                        "https://www.learnportal.example/TWS_2021/VerifyOtp.php", ChangeMyDeviceVerificationActivity.this, this,
                        RequestCodes.SEND_OTP_REQUEST, StatusResponse2.class);
                otpRequest.setShouldCache(false);
                otpRequest.setParams(params);
                // Same retry policy as the other requests here: a 30-second first timeout that
                // doubles on each of up to 3 retries.
                otpRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showProgress(ChangeMyDeviceVerificationActivity.this);
                VolleySingleton.getInstance(ChangeMyDeviceVerificationActivity.this).addToRequestQueue(otpRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), ChangeMyDeviceVerificationActivity.this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * Runs right after a successful verify and shows no progress of its own; it relies on the
     * progress verifyOtp showed staying up until onResponse(Object, int) handles this response.
     */
    private void fetchUserStep() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.NAME_TYPE, "UserStep");
            // These are the user id and session id that a successful verify has just stored, so
            // this request must run after those setters.
            params.put("user_id", sessionManager.getUserId());
            params.put("session_id", sessionManager.getSessionId());
            // Only the keys are logged so the session id stays out of the log
            Log.e("params", params.keySet().toString());
            if (NetworkUtils.isNetworkAvailable(ChangeMyDeviceVerificationActivity.this)) {
                GsonRequest<UserStepResponse> otpRequest = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.BASE_SIGNUP_API, ChangeMyDeviceVerificationActivity.this, this,
                        RequestCodes.USER_STEP_REQUEST, UserStepResponse.class);
                otpRequest.setShouldCache(false);
                otpRequest.setParams(params);
                otpRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                VolleySingleton.getInstance(ChangeMyDeviceVerificationActivity.this).addToRequestQueue(otpRequest);

            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), ChangeMyDeviceVerificationActivity.this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void verifyOtp() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("type", "VerifyLogin");
            params.put(ProfileKeys.PROFILE_MOBILE, IdCodec.encode(mobileNumber));
            // The typed OTP is encoded the same way as the number before it is sent.
            params.put("otp", IdCodec.encode(otpField.getText().toString()));
            params.put(ApiConstants.DEVICE_TYPE, AppUtils.getDeviceType(this));
            params.put(ProfileKeys.PROFILE_DEVICE_ID, AppUtils.getDeviceId());
            params.put(ProfileKeys.PROFILE_DEVICE_NAME, AppUtils.getDeviceName());
            params.put(SessionKeys.APP_VERSION_ORIGIN, AppUtils.getAppVersion(this));
            // Only the keys are logged so the OTP stays out of the log
            Log.e("verifyotp", params.keySet().toString());
            if (NetworkUtils.isNetworkAvailable(ChangeMyDeviceVerificationActivity.this)) {
                GsonRequest<VerifyLoginResponse> otpRequest = new GsonRequest<>(Request.Method.POST,
                        "https://www.learnportal.example/TWS_2021/VerifyOtp.php", ChangeMyDeviceVerificationActivity.this, this,
                        RequestCodes.SEND_VERIFY_OTP_REQUEST, VerifyLoginResponse.class);
                otpRequest.setShouldCache(false);
                otpRequest.setParams(params);
                otpRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showProgress(ChangeMyDeviceVerificationActivity.this);
                VolleySingleton.getInstance(ChangeMyDeviceVerificationActivity.this).addToRequestQueue(otpRequest);
            } else {

                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), ChangeMyDeviceVerificationActivity.this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    private void retryAfterDialog(int requestCode, DialogInterface dialogInterface, int i) {
        // Each failed request is resent by its own method, so the retry repeats exactly the step
        // that failed.
        if (requestCode == RequestCodes.SEND_OTP_REQUEST) {
            sendOtp();
        } else if (requestCode == RequestCodes.SEND_VERIFY_OTP_REQUEST) {
            verifyOtp();
        } else if (requestCode == RequestCodes.USER_STEP_REQUEST) {
            // The user-step request shows no progress of its own, so the retry shows it here; the
            // other two resends show theirs inside their methods.
            UiHelper.showProgress(ChangeMyDeviceVerificationActivity.this);
            fetchUserStep();
        }
        dialogInterface.dismiss();
    }


    /**
     * Called from the SMS listener set in onResume; it fills the field and submits at once,
     * skipping the empty check in verifyEnteredOtp.
     */
    private void onOtpReceived(String otp) {
        Log.d("OTP", "OTP received");
        otpField.setText(otp);
        verifyOtp();
    }

    private void initViews() {
        mobileNumberField = findViewById(R.id.edtMobileNumber);
        otpField = findViewById(R.id.edt_otp);
        otpLayout = findViewById(R.id.otp_layout);
        LinearLayout timerLayout = findViewById(R.id.timer_layout);
        resendOtpView = findViewById(R.id.btn_resend_otp);
        submitView = findViewById(R.id.submit);
        checkView = findViewById(R.id.check);
        timerView = findViewById(R.id.timer);
        LinearLayout checkLayout = findViewById(R.id.check_number);
        submitView.setOnClickListener(this);
        checkView.setOnClickListener(this);
        resendOtpView.setOnClickListener(this);
        // The OTP section stays hidden until a send succeeds in onResponse(Object, int).
        otpLayout.setVisibility(View.GONE);
        // Start listening for the OTP SMS so it can be filled in automatically
        Task task = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(this).startSmsRetriever();
        // These listeners only log the outcome; the code itself arrives later through
        // MySMSBroadcastReceiver.
        task.addOnSuccessListener((OnSuccessListener<Void>) aVoid -> Log.e("OTPretriver", "success"));

        task.addOnFailureListener(e -> Log.e("OTPretriver", "success"));
    }

    public void verifyEnteredOtp() {
        try {
            // Only an empty field is rejected here; the length and content of the code are left to
            // the server.
            if (otpField.getText().toString().length() > 0) {
                verifyOtp();
            } else {
                AppUtils.showToast(ChangeMyDeviceVerificationActivity.this, "Please enter the OTP");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Object response, int requestId) {
        try {
            if (requestId == RequestCodes.SEND_OTP_REQUEST) {
                if (response != null) {
                    StatusResponse2 otpResponse = (StatusResponse2) response;
                    // This uses equals, so only the exact lowercase string true counts here, while
                    // the verify branch ignores case.
                    if (otpResponse.getStatus().equals("true")) {
                        otpLayout.setVisibility(View.VISIBLE);
                        // Disabling check keeps mobileNumber fixed for the rest of the flow; after
                        // this, a new code comes only from resend.
                        checkView.setEnabled(false);
                        checkView.setBackgroundColor(getResources().getColor(R.color.child_background));
                        otpField.requestFocus();
                        AppUtils.startResendCountdown(timerView, resendOtpView);
                    } else {
                        AppUtils.showAlertAndOpen("Oops!!!", otpResponse.getMessage(),
                                ChangeMyDeviceVerificationActivity.this, LoginActivity.class);
                    }
                }
            }
            if (requestId == RequestCodes.SEND_VERIFY_OTP_REQUEST) {
                if (response != null) {
                    VerifyLoginResponse verifyLoginResponse = (VerifyLoginResponse) response;
                    if (verifyLoginResponse.getStatus().equalsIgnoreCase("true")) {
                        AppUtils.setUserAttribute("USER_ATTRIBUTE_USER_MOBILE", mobileNumber,
                                ChangeMyDeviceVerificationActivity.this);
                        AppUtils.setUserAttribute("USER_ATTRIBUTE_USER_NAME", verifyLoginResponse.getUserName(),
                                ChangeMyDeviceVerificationActivity.this);
                        //push event for login
                        AppUtils.trackEvent2("UserName", mobileNumber,
                                "Login Success!", ChangeMyDeviceVerificationActivity.this);
                        moEHelper.setNumber(mobileNumber);
                        // The session id and user id are stored before fetchUserStep, which reads
                        // them back from the preferences.
                        sessionManager.setSessionId(verifyLoginResponse.getSessionId());
                        // The preferences keep the encoded number, while the attribute and
                        // tracking calls above get the plain number.
                        String enMobileNumber = IdCodec.encode(mobileNumber);
                        sessionManager.setMobile(enMobileNumber);
                        sessionManager.setUsername(verifyLoginResponse.getUserName());
                        // A null user id throws here, after the earlier fields are already stored;
                        // the catch then shows the web-service alert and fetchUserStep is never
                        // sent.
                        sessionManager.setUserId(verifyLoginResponse.getUserId().trim());
                        sessionManager.setAccountType(verifyLoginResponse.getAccountType());
                        fetchUserStep();
                    } else {
                        AppUtils.showInfoAlert("Oops!!!", verifyLoginResponse.getMessage(),
                                ChangeMyDeviceVerificationActivity.this);
                    }
                }
            } else if (requestId == RequestCodes.USER_STEP_REQUEST) {
                if (response != null) {
                    UserStepResponse userStepResponse = (UserStepResponse) response;
                    if (userStepResponse.isError()) {
                        AppUtils.showInfoAlert(getResources().getString(R.string.oops), userStepResponse.getMessage(),
                                ChangeMyDeviceVerificationActivity.this);
                    } else {
                        // An unknown screen name throws IllegalArgumentException, which the catch
                        // below reports with an alert.
                        navigateToScreen(userStepResponse.getScreenName(), userStepResponse.getUniqueId());
                        UiHelper.hideProgress();
                    }

                }
            }


        } catch (Exception e) {
            // Any failure in the branches above ends here with the general alert, including a cast
            // to the wrong response class or an unknown screen name.
            e.printStackTrace();
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), ChangeMyDeviceVerificationActivity.this);
        }
        // Hides the progress after every reply, whichever branch ran.
        UiHelper.hideProgress();
    }

    @Override
    public void onMapResponse(Map map, int requestCode) {

    }


    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        // The progress is closed first, so it never stays behind the dialog or on a finishing
        // screen.
        UiHelper.hideProgress();
        if (!isFinishing()) {
            // Offer a retry for the failed request, with a message matching the error type
            if (error instanceof TimeoutError) {

                showErrorDialog(getResources().getString(R.string.timeout_error), ChangeMyDeviceVerificationActivity.this, requestId);
            } else if (error instanceof NoConnectionError) {
                // In Volley, NoConnectionError is a subclass of NetworkError, so this branch must
                // come before the NetworkError test to keep its own message.
                showErrorDialog(getResources().getString(R.string.no_connection), ChangeMyDeviceVerificationActivity.this, requestId);
            } else if (error instanceof com.android.volley.AuthFailureError) {
                showErrorDialog(getResources().getString(R.string.auth_failure), ChangeMyDeviceVerificationActivity.this, requestId);
            } else if (error instanceof ServerError) {
                showErrorDialog(getResources().getString(R.string.server_eror), ChangeMyDeviceVerificationActivity.this, requestId);
            } else if (error instanceof NetworkError) {
                showErrorDialog(getResources().getString(R.string.netowork_error), ChangeMyDeviceVerificationActivity.this, requestId);
            } else {
                showErrorDialog(getResources().getString(R.string.webservice_error), ChangeMyDeviceVerificationActivity.this, requestId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Opens LoginActivity first and then lets the default handling finish this screen; the
        // toolbar's up arrow takes the same path through onOptionsItemSelected.
        AppUtils.openActivity(this, LoginActivity.class);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                verifyEnteredOtp();
                break;
            case R.id.btn_resend_otp:
                // Resending restarts the timer and requests a new OTP for the number already entered
                otpField.getText().clear();
                timerView.setVisibility(View.VISIBLE);
                resendOtpView.setVisibility(View.GONE);
                AppUtils.startResendCountdown(timerView, resendOtpView);
                // Uses the number saved at the last check tap, not the current text of the field.
                sendOtp();
                break;
            case R.id.check:
                mobileNumber = mobileNumberField.getText().toString();
                if (mobileNumber.length() > 0) {
                    // Accepts 1 to 10 characters: a 10-digit number passes, while an 11-digit one
                    // gets the same toast as an empty field; the characters themselves are not
                    // checked.
                    if (mobileNumber.length() < 11) {
                        sendOtp();

                    } else {
                        Toast.makeText(this, "Please enter mobile number", Toast.LENGTH_LONG).show();
                    }
                } else {

                    Toast.makeText(this, "Please enter mobile number", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_my_device);
        sessionManager = new AppPreferences(this);
        moEHelper = MoEHelper.getInstance(this);
        FirebaseAnalytics.getInstance(this);
        // The caller must supply the route_from extra; the change-device value gives the
        // change-my-device title and any other value gives the login-with-OTP title, while a
        // missing extra makes getStringExtra return null and this line throw.
        AppUtils.setupToolbarWithBack(getIntent().getStringExtra(getString(R.string.route_from)).equalsIgnoreCase(getResources().getString(R.string.change_device)) ? getResources().getString(R.string.change_my_device) : getResources().getString(R.string.login_with_otp), this);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set statically on the receiver, so it is installed only while this
        // screen is resumed and cleared in onPause, keeping SMS codes from reaching a paused
        // screen.
        MySMSBroadcastReceiver.setOtpListener((message) -> {
            ChangeMyDeviceVerificationActivity.this.onOtpReceived(message);
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MySMSBroadcastReceiver.setOtpListener(null);
    }

    // Opens the screen of the signup step reported by the server
    public void navigateToScreen(String screen_name, int Unique) {
        Class cls;
        // Most step cases reset that step's edit flag to false before opening it; Step4 resets
        // none, and Dashboard instead stores the unique id as the new screen.
        switch (screen_name) {
            case "Profile":
            case "Step1":
                sessionManager.setEditBasic(false);
                cls = StepBasicDetailsActivity.class;
                break;
            case "Step2":
                sessionManager.setEditAbout(false);
                cls = StepAboutActivity.class;
                break;
            case "Step3":
                sessionManager.setEditAddress(false);
                cls = StepResidenceDetailsActivity.class;
                break;
            case "Step6":
                sessionManager.setEditAvailability(false);
                cls = StepAvailabilityActivity.class;
                break;
            case "Step8":
                sessionManager.setEditQualification(false);
                cls = StepQualificationActivity.class;
                break;
            case "Step4":
                cls = StepSubjectSelectActivity.class;
                break;
            case "Dashboard":
                sessionManager.setNewScreen(Unique);
                cls = MainActivity.class;
                break;
            default:
                // In this case nothing is opened or finished, so the user stays on this screen.
                throw new IllegalArgumentException("Invalid screen_name : " + screen_name);
        }
        AppUtils.openActivity(this, cls);
        // Finishing removes this screen, so going back from the next screen does not return to OTP
        // entry.
        finish();
    }
}
