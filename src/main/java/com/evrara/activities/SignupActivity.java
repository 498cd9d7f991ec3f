/*
 * Collects a mobile number, a password typed twice, an optional referral code and a sign-up
 * source, checks them and drives the registration calls through one shared pair of Volley
 * callbacks. On creation it requests the source list that fills the spinner. Pressing sign-up
 * either checks the referral code first or sends the registration request at once, and a positive
 * registration reply stores the entered values in preferences and opens the OTP screen. Each
 * request carries a request code that onResponse and onErrorResponse switch on, and the error
 * dialog's Retry button uses the same code to send the failed call again. The mobileNumber,
 * password, referralCode and selectedSource fields are filled by validation and by spinner
 * selection, then read by the requests and the session save, so validation must run before any
 * request except the source fetch.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import com.crashlytics.android.answers.CustomEvent;
import com.evrara.R;
import com.evrara.adapters.SourceSpinnerAdapter;
import com.evrara.model.SourceList;
import com.evrara.model.StringStatusResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the click listener for its own views and as the response and error listener for all
 * three requests it sends.
 */
public class SignupActivity extends AppCompatActivity implements View.OnClickListener,
        Response.ErrorListener, Response.Listener {
    private EditText numberField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private EditText referralField;
    private Spinner sourceSpinner;
    private ToggleButton termsToggle;
    /**
     * Rebuilt each time a source list arrives; it holds the sources shown in the spinner.
     */
    SourceSpinnerAdapter courseAdapter;
    /**
     * Copies of the form values taken by validateAndSubmit; the request methods and
     * saveSessionFields read these fields rather than the text boxes.
     */
    private String mobileNumber;
    private String password;
    private String referralCode;
    /**
     * Id of the spinner item most recently reported as selected; it stays null until the spinner
     * reports a selection.
     */
    private String selectedSource;
    private AppPreferences session;
    private MoEHelper moEHelper;

    /**
     * Sends the failed call again, chosen by its request code: 104 is registration, 288 is the
     * referral code check and 101 is the source list; any other code only closes the dialog. The
     * stored field values are reused, so a retry sends the same data as the failed attempt.
     */
    private void retryRequest(int requestCode, DialogInterface dialog, int id) {
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode104) {
            submitRegistration();
        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode288) {
            verifyOtp();
        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode101) {
            fetchCourses();
        }
        dialog.dismiss();
    }

    private void showErrorDialog(String msg, SignupActivity context, int requestCode) {
        // Holo light themed, cancelable alert whose only button is Retry; the button sends the
        // request again, then closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(msg)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        (dialog, id) -> retryRequest(requestCode, dialog, id));
        builder.show();
    }

    /**
     * Runs the checks in a fixed order and shows only the first failure as a toast: the number
     * must be exactly 10 characters, both password fields non-empty and equal, and a source
     * chosen. For example, a number of "98765" stops at the number message even if the passwords
     * also differ. Only the referral code is trimmed.
     */
    private void validateAndSubmit() {
        try {
            mobileNumber = numberField.getText().toString();
            password = passwordField.getText().toString();
            String confirmPassword = confirmPasswordField.getText().toString();
            referralCode = referralField.getText().toString().trim();
            String msg = null;
            if (!mobileNumber.isEmpty() && mobileNumber.length() == 10) {
                if (!password.isEmpty() && !confirmPassword.isEmpty()) {
                    if (password.equals(confirmPassword)) {
                        // Rejects no selection, an empty id, or the spinner's placeholder text in
                        // any letter case.
                        if (selectedSource == null || selectedSource.isEmpty() || selectedSource.equalsIgnoreCase("--Select Source--")) {
                            msg = getResources().getString(R.string.source_val);
                        } else {
                            // A non-empty referral code sends the code check first, and
                            // registration follows only if the server answers status "1" (see
                            // onResponse). With no code, registration is sent at once.
                            if (referralCode.length() > 0) {
                                verifyOtp();
                            } else {
                                submitRegistration();
                            }
                        }
                    } else {
                        msg = getResources().getString(R.string.conf_pass);
                    }
                } else {
                    msg = getResources().getString(R.string.pass);
                }
            } else {
                msg = getResources().getString(R.string.number_val);
            }
            // msg stays null when a request was started, so no toast is shown in that case.
            if (msg != null) {
                AppUtils.showToast(this, msg);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the toggle is clicked and leaves for login only if that click left it checked;
     * finishing keeps this screen out of the back stack.
     */
    private void openLogin() {
        if (termsToggle.isChecked()) {
            AppUtils.openActivity(this, LoginActivity.class);
            finish();
        }
    }

    /**
     * Saves the entered values to preferences before opening the OTP screen and finishing this
     * one, so they outlive this activity.
     */
    private void openOtpScreen() {
        saveSessionFields();
        AppUtils.openActivity(this, OtpActivity.class);
        finish();
    }

    /**
     * Reached after a successful referral code check: it stores the form values, then sends the
     * registration request, whose success path stores them again in openOtpScreen.
     */
    private void onCodeVerified() {
        saveSessionFields();
        submitRegistration();
    }

    /**
     * Username and mobile both get the entered number, and the country code comes from the same
     * string resource that submitRegistration sends. The referral value is read again from its
     * field without trimming, while referralCode is the trimmed copy.
     */
    private void saveSessionFields() {
        session.setMobile(mobileNumber);
        session.setUsername(mobileNumber);
        session.setCountryCode(getResources().getString(R.string.country_code));
        session.setPassword(password);
        session.setSource(selectedSource);
        session.setKeyedValue(referralField.getText().toString());

    }

    /**
     * Requests the sign-up source list under code 101, parsed as SourceList, with no body
     * parameters; the reply fills the spinner. With no network it only shows an alert and the
     * spinner stays empty.
     */
    private void fetchCourses() {
        try {
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest request = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.CodesRequest.url, this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode101, SourceList.class);
                request.setShouldCache(false);
                request.setShouldCache(false);
                // Each attempt waits 40 s, the library's default retry count applies, and a
                // backoff multiplier of 1 keeps the timeout from growing between attempts.
                request.setRetryPolicy(new DefaultRetryPolicy(40000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
                // The loading indicator is hidden again in onResponse or onErrorResponse.
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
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
     * Posts the trimmed referral code for checking, with option ReferenceCode and task verifyCode,
     * under request code 288. onResponse treats status "1" as a valid code and "0" as an invalid
     * one.
     */
    public void verifyOtp() {
        try {
            HashMap<String, String> otpParams = new HashMap<>();
            otpParams.put(ApiConstants.Endpoints.CommonKeys.optionKey, "ReferenceCode");
            otpParams.put(ApiConstants.Endpoints.CommonKeys.taskKey, "verifyCode");
            otpParams.put(ApiConstants.Endpoints.CommonKeys.referralCodeKey, referralCode);
            Log.e("otpparams", otpParams.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest request = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.CommonKeys.url, this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode288, StringStatusResponse.class);
                request.setShouldCache(false);
                request.setParams(otpParams);
                request.setRetryPolicy(new DefaultRetryPolicy(40000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Exception is) {
            is.printStackTrace();
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        String msg;
        if (volleyError instanceof TimeoutError) {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.timeout_error);
        } else if (volleyError instanceof NoConnectionError) {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.no_connection);
        } else if (volleyError instanceof AuthFailureError) {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.auth_failure);
        } else if (volleyError instanceof ServerError) {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.server_eror);
        } else if (volleyError instanceof NetworkError) {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.netowork_error);
        } else {
            UiHelper.dismissLoading();
            msg = getResources().getString(R.string.webservice_error);
        }
        showErrorDialog(msg, this, requestCode);
    }

    @Override
    public void onResponse(Object o, int requestCode) {
        UiHelper.dismissLoading();
        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode104) {
                if (o == null) {
                    return;
                }
                Log.e("OTP", o.toString());
                StringStatusResponse response = (StringStatusResponse) o;
                // A registration status of "true" in any letter case moves to the OTP screen; any
                // other value is shown as an already-registered account.
                if (response.getStatus().equalsIgnoreCase("true")) {
                    openOtpScreen();
                    // Hour of day in 12-hour form, for example 3:45 PM gives "03 PM". It is logged
                    // with the stored user id as a custom sign-up event after the OTP screen has
                    // been started.
                    String currentDateTimeString = new SimpleDateFormat("hh a", Locale.US).format(Calendar.getInstance().getTime());
                    com.crashlytics.android.answers.Answers.getInstance().logCustom(new CustomEvent("Sign up")
                            .putCustomAttribute("UserID", session.getUserId())
                            .putCustomAttribute("Time", String.valueOf(currentDateTimeString)));

                } else {
                    AppUtils.showToast(this, "You have already registered, Please Login to continue");
                }
            } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode288) {
                if (o == null) {
                    return;
                }
                StringStatusResponse response = (StringStatusResponse) o;
                // Statuses other than "1" and "0" show nothing and leave the form as it is.
                if (response.getStatus().equalsIgnoreCase("1")) {
                    onCodeVerified();
                } else if (response.getStatus().equalsIgnoreCase("0")) {
                    AppUtils.showToast(this, "Invalid code. Try Again");
                }
            } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode101) {
                if (o == null) {
                    return;
                }
                SourceList listRes = (SourceList) o;

                // A null source list leaves the spinner and its listener unchanged.
                if (listRes.getSources() != null) {
                    // Copies the sources into a new list, so the adapter does not hold the reply's
                    // own list.
                    List<SourceList.Source> sourceList = new ArrayList<>(listRes.getSources());
                    courseAdapter = new SourceSpinnerAdapter(this, sourceList);
                    sourceSpinner.setAdapter(courseAdapter);
                    sourceSpinner.setSelection(0);
                    sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            sourceSpinner.setSelection(position);
                            SourceList.Source name = (SourceList.Source) sourceSpinner.getItemAtPosition(position);
                            // Stores the item's id, not its label, and validation and the session
                            // save read that value.
                            selectedSource = name.getId();
                            Log.e("Selected Course", "" + selectedSource);
                        }

                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getResources().getString(R.string.webservice_error));

        } catch (OutOfMemoryError o1) {
            o1.printStackTrace();
        }
    }

    @Override
    public void onMapResponse(Map map, int requestcode) {

    }

    /**
     * Posts the entered number and the country code resource under request code 104 and expects a
     * StringStatusResponse whose status onResponse checks. The password is not sent here;
     * saveSessionFields keeps it in preferences.
     */
    public void submitRegistration() {
        try {
            HashMap<String, String> signupParams = new HashMap<>();
            signupParams.put(ApiConstants.Endpoints.OtpRequest.usernameKey, mobileNumber);
            signupParams.put(ApiConstants.Endpoints.OtpRequest.codeKey, getResources().getString(R.string.country_code));
            Log.e("otpparams", signupParams.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest request = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.OtpRequest.url, this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode104, StringStatusResponse.class);
                request.setShouldCache(false);
                request.setParams(signupParams);
                request.setRetryPolicy(new DefaultRetryPolicy(40000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.see_pass:
                passwordField.setTransformationMethod(new PasswordTransformationMethod());
                break;
            case R.id.see_confirm_pass:
                confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                break;
            case R.id.signup_btn:
                validateAndSubmit();
                break;
            case R.id.toogle_switch:
                openLogin();
                break;
            case R.id.existing_click:
                AppUtils.openActivity(this, LoginActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_signup);
            session = new AppPreferences(this);
            moEHelper = new MoEHelper(this);
            // Opts the push helper out of IMEI collection before any of its lifecycle calls below.
            moEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            numberField = (EditText) findViewById(R.id.number);
            passwordField = (EditText) findViewById(R.id.password);
            confirmPasswordField = (EditText) findViewById(R.id.create_password);
            referralField = (EditText) findViewById(R.id.referral_code);
            sourceSpinner = (Spinner) findViewById(R.id.source);
            termsToggle = (ToggleButton) findViewById(R.id.toogle_switch);
            ImageView signupButton = (ImageView) findViewById(R.id.signup_btn);
            ImageView seePassView = (ImageView) findViewById(R.id.see_pass);
            ImageView seeConfirmPassView = (ImageView) findViewById(R.id.see_confirm_pass);
            TextView termsText = (TextView) findViewById(R.id.txtTandC);
            TextView existingLink = (TextView) findViewById(R.id.existing_click);
            // The HTML anchor becomes a clickable span, and LinkMovementMethod makes taps on it
            // open the link.
            termsText.setText(Html.fromHtml("<a href=\"https://www.learnhub.example/terms-and-conditions/\">Terms & Conditions</a> "));
            termsText.setLinksClickable(true);
            termsText.setMovementMethod(LinkMovementMethod.getInstance());

            fetchCourses();

            signupButton.setOnClickListener(this);

            termsToggle.setOnClickListener(this);
            existingLink.setOnClickListener(this);
            AppUtils.setPasswordToggleOnClick(passwordField, seePassView);
            AppUtils.setPasswordToggleOnClick(confirmPasswordField, seeConfirmPassView);

        } catch (Exception e) {
            ErrorLogger.logError(toString(), e);
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            moEHelper.onNewIntent(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            moEHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            moEHelper.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            moEHelper.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            moEHelper.onStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            moEHelper.onStop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
