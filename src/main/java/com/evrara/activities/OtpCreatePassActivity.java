/*
 * Verifies a mobile number by one-time code before the password step. onCreate reads the "number"
 * extra, binds the views, starts the resend countdown, requests a code at once and arms
 * SmsRetriever. The typed or received code goes out through verifyOtp, and a "true" status stores
 * the number in AppPreferences and opens EnterPasswordActivity. sendOtp and verifyOtp post to the
 * same URL with different type values and request codes, and onResponse and the error dialog's
 * retry branch on those codes. The active flag, set in onResume and cleared in onPause, decides
 * whether a code from MySMSBroadcastReceiver is used.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.evrara.model.StringStatusResponse;
import com.evrara.reciever.MySMSBroadcastReceiver;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.moe.pushlibrary.MoEHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Extends the plain Activity base rather than AppCompatActivity, and also implements
 * View.OnTouchListener to hide the keyboard.
 */
public class OtpCreatePassActivity extends Activity implements
        View.OnClickListener, View.OnTouchListener, Response.ErrorListener, Response.Listener {
    private EditText otpInput;
    private TextView timerView;
    private TextView resendButton;
    private ImageView submitButton;
    /**
     * True between onResume and onPause. fillOtp drops codes while it is false, because the SMS
     * listener stays bound after onPause.
     */
    boolean active = true;
    /**
     * Replaced in onCreate by the "number" intent extra. getStringExtra returns null when that
     * extra is missing, so this can become null despite the empty default. It is saved as the
     * source only after a verified code.
     */
    private String phoneNumber="";
    private MoEHelper moeHelper;
    private AppPreferences userPrefs;

    /**
     * Needs setContentView first. It wires the clicks and starts the countdown with the resend
     * button hidden.
     */
    private void bindViews() {
        otpInput = (EditText) findViewById(R.id.edt_otp);
        timerView = (TextView) findViewById(R.id.timer);
        submitButton = (ImageView) findViewById(R.id.btn_submit_otp);
        resendButton = (TextView) findViewById(R.id.btn_resend_otp);
        setupListeners();
    }

    private void setupListeners() {
        submitButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        resendButton.setVisibility(View.GONE);
        timerView.setVisibility(View.VISIBLE);
        AppUtils.startResendCountdown(timerView, resendButton);
    }

    /**
     * An empty field gives a toast and no request. Any other text, even spaces, goes to verifyOtp,
     * which upper-cases it but does not trim it.
     */
    public void validateAndSubmit() {
        try {
            if (otpInput.getText().toString().length() > 0) {
                verifyOtp();
            } else {
                AppUtils.showToast(OtpCreatePassActivity.this,"Please enter the OTP");
            }
        } catch (Exception e) {
            ErrorLogger.logError("Crash in validate fields",e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(OtpCreatePassActivity.this.toString(),e);
        }
	}


	   /**
	    * The dialog is skipped when the activity is finishing, so an error that arrives after the
	    * activity is closing does not try to show it.
	    */
	   @Override
		public void onErrorResponse(VolleyError error, final int requestCode) {
			String errorString;
			// In Volley, NoConnectionError extends NetworkError, so it is checked before
			// NetworkError to get its own message.
			if (error instanceof TimeoutError) {
	            // Every branch dismisses the loading view, so it closes even when the dialog below
	            // is skipped.
	            UiHelper.dismissLoading();
				errorString = getResources().getString(R.string.timeout_error);
			} else if (error instanceof NoConnectionError) {
	            UiHelper.dismissLoading();
				errorString = getResources().getString(R.string.no_connection);
			} else if (error instanceof AuthFailureError) {
	            UiHelper.dismissLoading();
				errorString = getResources().getString(R.string.auth_failure);
			} else if (error instanceof ServerError) {
	            UiHelper.dismissLoading();
				errorString = getResources().getString(R.string.server_eror);
			} else if (error instanceof NetworkError) {
	            UiHelper.dismissLoading();
				errorString = getResources().getString(R.string.netowork_error);
			} else {
	            UiHelper.dismissLoading();
				errorString = getResources()
						.getString(R.string.webservice_error);
			}
			if (!isFinishing()) {
				showErrorDialog(errorString, OtpCreatePassActivity.this, requestCode);
			}

		}

    /**
     * Cancelable, so back or an outside tap closes the dialog without repeating the request.
     */
    private void showErrorDialog(String errorString,
                                 OtpCreatePassActivity activity, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(errorString).setTitle("Alert !")
                .setIcon(R.drawable.nabu).setCancelable(true)
                .setNeutralButton(R.string.retry,
                        (dialog, which) -> {
                            // requestCode133 repeats sendOtp, and requestCode120 repeats verifyOtp
                            // with the current field text; other codes only close the dialog.
                            if (requestCode == Endpoints.RequestCodes.requestCode133) {
                                sendOtp();
                            } else if (requestCode == Endpoints.RequestCodes.requestCode120) {
                                verifyOtp();
                            }
                            dialog.dismiss();
                        }).show();
    }


    @Override
    public void onResponse(Object response, final int requestCode) {
        try {
            if (requestCode == Endpoints.RequestCodes.requestCode133) {
                if (response != null) {
                    StringStatusResponse status_response = (StringStatusResponse) response;

                    // A "true" status for the send call leaves the screen as it is; any other
                    // status shows the server's msg as a long toast.
                    if (status_response.getStatus().equalsIgnoreCase("true")) {
                    } else {
                        Toast.makeText(OtpCreatePassActivity.this, status_response.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }else if (requestCode == Endpoints.RequestCodes.requestCode120) {
                if (response != null) {
                    StringStatusResponse status_response=(StringStatusResponse)response;

                    if(status_response.getStatus().equalsIgnoreCase("true")) {
                        // The verified number is stored as the source, and finish() removes this
                        // screen from the back stack so that back from EnterPasswordActivity does
                        // not return to code entry.
                        userPrefs.setSource(phoneNumber);
                        userPrefs.setBackpage("activity");
                        startActivity(new Intent(OtpCreatePassActivity.this, EnterPasswordActivity.class));
                        finish();
                    }else
                    {
                        Toast.makeText(OtpCreatePassActivity.this,status_response.getMsg(),Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // An unrecognised request code returns here, before the dismissLoading call below
                // is reached.
                return;
            }

            // The loading view is dismissed only after the response is handled. If the cast or
            // getStatus() throws, the catch dismisses it and shows an error instead.
            UiHelper.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            AppUtils.showToast(OtpCreatePassActivity.this, getResources().getString(R.string.webservice_error));
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(OtpCreatePassActivity.this.toString(),e);
        }
    }
	@Override
	public void onMapResponse(Map map, int requestCode) {

	}

    /**
     * Called from onCreate, from the resend button and from the error retry. It posts the mobile
     * number, type "SendOtp" and the country code under requestCode133. The keys come from
     * Endpoints.OtpRequest, while the URL is OtpVerification.url, the same URL verifyOtp uses.
     */
    public void sendOtp() {
        try {
            {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(Endpoints.OtpRequest.usernameKey,
                        userPrefs.getMobile());
                params.put(Endpoints.OtpRequest.typeKey,"SendOtp");
                // get the current country code
                params.put(Endpoints.OtpRequest.codeKey, getResources().getString(R.string.country_code));
                Log.e("otpparams", params.toString());
                if (NetworkUtils.isNetworkAvailable(OtpCreatePassActivity.this)) {
                    GsonRequest<StringStatusResponse> gsonRequest1 = new GsonRequest<StringStatusResponse>(Request.Method.POST, Endpoints.OtpVerification.url, this, this,
                            Endpoints.RequestCodes.requestCode133,
                            StringStatusResponse.class);
                    gsonRequest1.setShouldCache(false);
                    gsonRequest1.setParams(params);
                    // The first timeout is 30 s, with up to 3 retries. Volley adds timeout ×
                    // multiplier on each retry, so with 1.0 the waits run 30, 60, 120 and 240 s.
                    gsonRequest1.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                    // Shown just before the request is queued, and closed by onResponse or
                    // onErrorResponse.
                    UiHelper.showLoading(OtpCreatePassActivity.this);
                    VolleySingleton.getInstance(OtpCreatePassActivity.this).addToRequestQueue(gsonRequest1);
                } else {
                    UiHelper.showAlert(getResources().getString(
                            R.string.no_internet_available), OtpCreatePassActivity.this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(OtpCreatePassActivity.this.toString(),e);
        }
    }

    /**
     * Posts the mobile number, type "Verify", the typed code and the country code under
     * requestCode120, so that onResponse treats a "true" reply as a verified number.
     */
    public void verifyOtp() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(Endpoints.OtpVerification.usernameKey, userPrefs.getMobile());
            params.put(Endpoints.OtpVerification.typeKey, "Verify");
            // Upper-cased with Locale.ENGLISH, so a code such as "ab1i" becomes "AB1I" on every
            // device. Under a Turkish default locale, plain toUpperCase would turn i into a dotted
            // capital İ.
            params.put(Endpoints.OtpVerification.otpKey, otpInput.getText().toString().toUpperCase(Locale.ENGLISH));
            params.put(Endpoints.OtpVerification.codeKey, getResources().getString(R.string.country_code));
            // Only the key names are logged, not the code itself.
            Log.e("otp_params", params.keySet().toString());
            if (NetworkUtils.isNetworkAvailable(OtpCreatePassActivity.this)) {
                GsonRequest<StringStatusResponse> gsonRequest = new GsonRequest<StringStatusResponse>(Request.Method.POST, Endpoints.OtpVerification.url, this, this,
                        Endpoints.RequestCodes.requestCode120,
                        StringStatusResponse.class);
                // Caching is off so that each verification reaches the server.
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showLoading(OtpCreatePassActivity.this);
                VolleySingleton.getInstance(OtpCreatePassActivity.this).addToRequestQueue(gsonRequest);
            } else {
                UiHelper.showAlert(getResources().getString(
                        R.string.no_internet_available), OtpCreatePassActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(OtpCreatePassActivity.this.toString(),e);
        }
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_submit_otp:
            validateAndSubmit();
			break;
		case R.id.btn_resend_otp:
			// Clears the old code and restarts the countdown before sendOtp runs, so the resend
			// button is hidden while the new request is in flight.
			otpInput.getText().clear();
			timerView.setVisibility(View.VISIBLE);
			resendButton.setVisibility(View.GONE);
            AppUtils.startResendCountdown(timerView, resendButton);
            sendOtp();
			break;
		default:
			break;
		}

	}

	/**
	 * sendOtp runs from onCreate, so a code is requested each time this activity is created,
	 * before any user action. userPrefs must be assigned first because sendOtp reads the mobile
	 * number from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_otp);
            Tracker mTracker = AnalyticsA.getTracker();
            mTracker.setScreenName("SignupActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            userPrefs = new AppPreferences(OtpCreatePassActivity.this);
            moeHelper= new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(OtpCreatePassActivity.this, true);
            phoneNumber = getIntent().getStringExtra("number");
            bindViews();
            sendOtp();
            // Armed after sendOtp is queued. A matching message reaches fillOtp through the
            // listener bound in onResume, and the toasts below report only whether arming worked.
            Task<Void> task = SmsRetriever.getClient(OtpCreatePassActivity.this).startSmsRetriever();

            task.addOnSuccessListener(aVoid -> showSuccess(aVoid));


            task.addOnFailureListener(e -> showFailure(e));
        } catch (Exception e) {
            ErrorLogger.logError(OtpCreatePassActivity.this.toString(),e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(OtpCreatePassActivity.this.toString(),e);
        }
	}

    /**
     * Called when the Activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        moeHelper.onStart(this);
        com.analytics.tracking.SessionTracker.startSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Called when the Activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        moeHelper.onStop(this);
        com.analytics.tracking.SessionTracker.endSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Runs when the retriever could not be armed; the exception is not used.
     */
    private void showFailure(Exception e) {
        AppUtils.showToast(getApplicationContext(), "fail");
    }

    /**
     * Runs when the retriever was armed; the Void result carries nothing.
     */
    private void showSuccess(Void aVoid) {
        AppUtils.showToast(getApplicationContext(), "success");

    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        try {
            moeHelper.onSaveInstanceState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            moeHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Set before the listener is bound, so a code delivered right after resume is accepted by
        // fillOtp.
        active = true;
        // A new listener is bound on every resume, replacing whatever was bound before.
        MySMSBroadcastReceiver.bindListener(new MySMSBroadcastReceiver.OTPReceiveListener() {
            @Override
            public void onOTPReceived(String otp) {
                fillOtp(otp);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here rather than unbinding the listener; fillOtp checks it before using a code.
        active = false;
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            moeHelper.onNewIntent(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Ignored while paused. Otherwise the code replaces the field text and verifyOtp sends it at
     * once, without validateAndSubmit's empty check.
     */
    private void fillOtp(String otp) {
        if (!active) {
            return;
        }
        otpInput.setText(otp);
        verifyOtp();
    }

    /**
     * Hides the soft keyboard for the window of the focused view. The boolean from
     * hideSoftInputFromWindow is returned, so it decides whether the touch counts as consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}
