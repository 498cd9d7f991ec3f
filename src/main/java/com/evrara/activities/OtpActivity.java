/*
 * Runs the one-time-code step of sign-up: the user types or receives a code, and the screen posts
 * it with the stored registration details to the registration endpoint. onCreate binds the views,
 * starts the resend countdown and asks SmsRetriever to listen for the code. onResume hooks
 * MySMSBroadcastReceiver so that a received code is filled in and submitted at once. submitSignup
 * and resendOtp each post a Volley GsonRequest tagged with its own request code, and onResponse,
 * onErrorResponse and the error dialog's retry button branch on that code. A successful
 * registration stores the user id and login state in AppPreferences and moves to
 * StepBasicDetailsActivity.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.evrara.R;
import com.evrara.model.ChatMessage;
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
import com.google.firebase.iid.FirebaseInstanceId;
import com.moe.pushlibrary.MoEHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener and as both Volley callbacks, so every request sent here reports
 * back to onResponse or onErrorResponse with the request code it was created with.
 */
public class OtpActivity extends AppCompatActivity implements
        View.OnClickListener, Response.ErrorListener, Response.Listener {
    private EditText otpInput;
    private TextView timerView;
    private TextView resendButton;
    private ImageView submitButton;
    /**
     * Created in onCreate. It supplies the mobile number, password, source and keyed value that
     * submitSignup sends, and it receives the user id and flags after a successful sign-up.
     */
    AppPreferences userPrefs;
    boolean active = true;
    /**
     * Each lifecycle call (start, stop, state save and restore, new intent) is forwarded to it,
     * and each forward is wrapped in its own try so that a failure there does not abort the
     * activity callback.
     */
    private MoEHelper moeHelper;

    /**
     * Must run after setContentView, because findViewById searches the inflated activity_otp
     * layout. It ends by wiring the listeners and starting the countdown.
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
        // The screen starts in the waiting state, with the timer shown and resend hidden, and then
        // both views are handed to AppUtils.startResendCountdown.
        resendButton.setVisibility(View.GONE);
        timerView.setVisibility(View.VISIBLE);
        AppUtils.startResendCountdown(timerView, resendButton);
    }

    /**
     * Only checks that the field is not empty. The length is taken before trimming, so a field of
     * only spaces passes, and submitSignup then sends an empty code after its trim.
     */
    public void validateAndSubmit() {
        try {
            if (otpInput.getText().toString().length() > 0) {
                submitSignup();
            } else {
                AppUtils.showToast(OtpActivity.this,"Please enter the OTP");
            }
        } catch (Exception e) {
            ErrorLogger.logError("Crash in validate fields",e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(OtpActivity.this.toString(),e);
        }
    }


	/**
	 * The request calls this with the code it was created with, and that code is passed on so the
	 * dialog's retry knows which call to repeat.
	 */
	@Override
	public void onErrorResponse(VolleyError error, final int requestCode) {
		// A request can finish after the activity has begun finishing, and building a dialog on a
		// finishing activity can fail, so then the loading view is dismissed and the dialog skipped.
		UiHelper.dismissLoading();
		if (!isFinishing()) {
			String errorString;
			// In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
			// before NetworkError or it would get the generic network message.
			if (error instanceof TimeoutError) {
				errorString = getResources().getString(R.string.timeout_error);
			} else if (error instanceof NoConnectionError) {
				errorString = getResources().getString(R.string.no_connection);
			} else if (error instanceof AuthFailureError) {
				errorString = getResources().getString(R.string.auth_failure);
			} else if (error instanceof ServerError) {
				errorString = getResources().getString(R.string.server_eror);
			} else if (error instanceof NetworkError) {
				errorString = getResources().getString(R.string.netowork_error);
			} else {
				errorString = getResources()
						.getString(R.string.webservice_error);
			}
			showErrorDialog(errorString, OtpActivity.this, requestCode);
		}

	}

    /**
     * The dialog is cancelable, so back or an outside tap closes it without retrying.
     */
    private void showErrorDialog(String errorString,
                                 OtpActivity activity, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(errorString).setTitle("Alert !")
                .setIcon(R.drawable.nabu).setCancelable(true)
                .setNeutralButton(R.string.retry,
                        (dialog, which) -> {
                            // Retry re-sends requestCode103 through submitSignup and
                            // requestCode104 through resendOtp; any other code only closes the
                            // dialog.
                            if (requestCode == Endpoints.RequestCodes.requestCode103) {
                                submitSignup();
                            } else if (requestCode == Endpoints.RequestCodes.requestCode104) {
                                resendOtp();
                            }
                            dialog.dismiss();
                        }).show();
    }


	@Override
	public void onResponse(Object response, final int requestCode) {
		// Dismissed first so the loading view goes away on every path, including the early returns
		// for a null response.
		UiHelper.dismissLoading();
		try {
			if (requestCode == Endpoints.RequestCodes.requestCode103) {
				if (response == null) {
					return;
				}
				ChatMessage registerResponse = (ChatMessage) response;
                // The status is compared case-sensitively here, unlike the resend branch below. A
                // status other than exactly "true" or "false" is ignored with no message.
                if (registerResponse.getStatus().equals("true")) {
                    //get user Id
                    userPrefs.setUserId(registerResponse.getUserId());
                    userPrefs.setLoginStatus(true);
                    userPrefs.setNewScreen(registerResponse.getNewCheck());
                    // The server may omit the builder field; an empty value is stored in that
                    // case.
                    userPrefs.setBuilder(registerResponse.getBuilder() != null ? registerResponse.getBuilder().trim() : "");
                    userPrefs.setEditBasic(false);
                    // finish() after starting the next screen removes this one from the back
                    // stack, so back from the next screen does not return to code entry.
                    AppUtils.openActivity(OtpActivity.this, StepBasicDetailsActivity.class);
                    finish();
                    // finish() only schedules the close, so this sign-up event is still logged.
                    Answers.getInstance().logSignUp(new SignUpEvent().putMethod("SignupSuccess")
                            .putSuccess(true));
                } else if (registerResponse.getStatus().equals("false")) {
                    AppUtils.showToast(OtpActivity.this, registerResponse.getMessage());
                }
            } else if (requestCode == Endpoints.RequestCodes.requestCode104) {
                if (response == null) {
                    return;
                }
                Log.e("OTP", response.toString());
                // Only a "false" status shows a message. A successful resend shows nothing, since
                // onClick has already restarted the countdown.
                if (((StringStatusResponse) response).getStatus().equalsIgnoreCase
                        ("false")) {
                    AppUtils.showToast(OtpActivity.this, "You have already registered, Please Login to continue");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(OtpActivity.this.toString(),e);
        }
	}

	@Override
	public void onMapResponse(Map map, int requestCode) {

	}

	/**
	 * Builds the registration form from stored preferences, device details and the typed code, and
	 * posts it tagged requestCode103 so that onResponse reads the reply as a ChatMessage. It is
	 * reached from validateAndSubmit, fillOtp and the retry button, and each time it reads the
	 * current field text.
	 */
	public void submitSignup() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put(Endpoints.RegistrationParams.usernameKey,
					userPrefs.getMobile());
			params.put(Endpoints.RegistrationParams.referralCodeKey,
					userPrefs.getKeyedValue());
			params.put(Endpoints.RegistrationParams.passwordKey,
					userPrefs.getPassword());
			// get latest version of app
			params.put(Endpoints.InfoDetails.platformKey, AppUtils.getAppVersion(OtpActivity.this));
			params.put(Endpoints.RegistrationParams.sourceKey, userPrefs.getSource());
			params.put(Endpoints.RegistrationParams.deviceNameKey,
					AppUtils.getDeviceName());
			params.put(Endpoints.RegistrationParams.platformKey,
					AppUtils.getOsVersion());
            // get the current country code
            params.put(Endpoints.RegistrationParams.codeKey, getResources().getString(R.string.country_code));
            params.put(Endpoints.RegistrationParams.otpKey, otpInput.getText().toString().trim());
            // A null token is sent as an empty string, so the key is always present in the form.
            params.put(Endpoints.FcmToken.fcmIdKey,(FirebaseInstanceId.getInstance().getToken()!=null)?FirebaseInstanceId.getInstance().getToken():"");
            // Only the key names are logged, not the values.
            Log.e("signupParams", params.keySet().toString());
            // With no network the request is not queued and no loading view is shown; the user
            // only sees the alert.
            if (NetworkUtils.isNetworkAvailable(OtpActivity.this)) {
                GsonRequest<ChatMessage> gsonRequest = new GsonRequest<ChatMessage>(Request.Method.POST, Endpoints.RegistrationParams.url, this, this,
                        Endpoints.RequestCodes.requestCode103,
                        ChatMessage.class);
                // Caching is off so that every submit reaches the server instead of reusing a
                // stored reply.
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                // The first timeout is 30 s, with up to 3 retries. On each retry Volley adds
                // timeout × multiplier, so with 1.0 the waits run 30, 60, 120 and 240 s over at
                // most four attempts.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                // Shown just before the request is queued; onResponse and onErrorResponse each
                // dismiss it when the request ends.
                UiHelper.showLoading(OtpActivity.this);
                VolleySingleton.getInstance(OtpActivity.this).addToRequestQueue(gsonRequest);
            } else {
                UiHelper.showAlert(getResources().getString(
                        R.string.no_internet_available), OtpActivity.this);
            }
        } catch (Exception e) {
            ErrorLogger.logError("Crash in Signup WS",e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(OtpActivity.this.toString(),e);
        }
	}

    /**
     * Asks for a new code for the stored mobile number. Only the number and the country code are
     * sent, tagged requestCode104, so the StringStatusResponse goes to the resend branch of
     * onResponse.
     */
    public void resendOtp() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(Endpoints.OtpRequest.usernameKey,
                    userPrefs.getMobile());
            params.put(Endpoints.OtpRequest.codeKey, getResources().getString(R.string.country_code));
            Log.e("otpparams", params.toString());
            if (NetworkUtils.isNetworkAvailable(OtpActivity.this)) {
                GsonRequest<StringStatusResponse> gsonRequest1 = new GsonRequest<StringStatusResponse>(Request.Method.POST, Endpoints.OtpRequest.url, this, this,
                        Endpoints.RequestCodes.requestCode104,
                        StringStatusResponse.class);
                gsonRequest1.setShouldCache(false);
                gsonRequest1.setParams(params);
                gsonRequest1.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showLoading(OtpActivity.this);
                VolleySingleton.getInstance(OtpActivity.this).addToRequestQueue(gsonRequest1);
            } else {
                UiHelper.showAlert(getResources().getString(
                        R.string.no_internet_available), OtpActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(OtpActivity.this.toString(),e);
        }
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_submit_otp:
            validateAndSubmit();
			break;
		case R.id.btn_resend_otp:
			// Resend clears any old code and restarts the countdown before the request goes out,
			// so the resend button is hidden again while the new request runs.
			otpInput.getText().clear();
			timerView.setVisibility(View.VISIBLE);
			resendButton.setVisibility(View.GONE);
            AppUtils.startResendCountdown(timerView, resendButton);
            resendOtp();
			break;
		default:
			break;
		}

	}

	/**
	 * All steps run inside one try. If any step throws, the later steps, such as bindViews or
	 * starting the SMS retriever, are skipped and the error is only logged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_otp);
            Tracker mTracker = AnalyticsA.getTracker();
            mTracker.setScreenName("SignupActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            // userPrefs must exist before bindViews and before any request, since both submit
            // paths read from it.
            userPrefs = new AppPreferences(OtpActivity.this);
            moeHelper= new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(OtpActivity.this, true);
            bindViews();

            // startSmsRetriever only arms the retriever. The code itself arrives later through
            // MySMSBroadcastReceiver and the listener bound in onResume, and the toasts below
            // report only whether arming worked.
            Task<Void> task = SmsRetriever.getClient(OtpActivity.this).startSmsRetriever();

            task.addOnSuccessListener(aVoid -> showSuccess(aVoid));


            task.addOnFailureListener(e -> showFailure(e));
        } catch (Exception e) {
            ErrorLogger.logError(OtpActivity.this.toString(),e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(OtpActivity.this.toString(),e);
        }
    }

    /**
     * Called when the Activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            moeHelper.onStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Session and analytics tracking start here and are paired with the matching end calls in
        // onStop.
        com.analytics.tracking.SessionTracker.startSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Called when the Activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            moeHelper.onStop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.analytics.tracking.SessionTracker.endSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Runs when the retriever could not be armed; the exception itself is not used.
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
        // The listener is bound on every resume, so the most recently resumed screen receives the
        // code. onPause unbinds it.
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
        // With null bound, a code that arrives while this screen is paused reaches no listener, so
        // neither fillOtp nor submitSignup runs in the background.
        MySMSBroadcastReceiver.bindListener(null);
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
     * Submits straight away without validateAndSubmit's empty check, so whatever string the
     * receiver passes is placed in the field and sent.
     */
    private void fillOtp(String otp) {
        otpInput.setText(otp);
        submitSignup();
    }
}
