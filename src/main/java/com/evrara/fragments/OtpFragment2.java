/*
 * Sends a one-time code to the stored mobile number and verifies it before moving to
 * EnterPasswordActivity. When the view is created, it starts the SMS retriever, starts the resend
 * countdown and posts a "SendOtp" request with request code 133. The code comes either from the
 * user pressing submit, which checks that it is not empty, or from MySMSBroadcastReceiver through
 * onOtpReceived, which is registered only between onResume and onPause. Both paths lead to
 * verifyOtp, which posts a "Verify" request with code 120. A "true" status opens
 * EnterPasswordActivity. Network errors open a dialog whose retry button re-sends whichever of the
 * two requests failed.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.activities.EnterPasswordActivity;
import com.evrara.model.StringStatusResponse;
import com.evrara.reciever.MySMSBroadcastReceiver;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.moe.pushlibrary.MoEHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OtpFragment2 extends Fragment
        implements View.OnClickListener, com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener {

    private AppPreferences userSession;
    private ImageView otpSubmit;
    private TextView resendOtp;
    private EditText otp;
    private String mParam1;
    private String mParam2;
    private TextView Timer;

    public OtpFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created here, not in onViewCreated, because sendOtpRequest runs from onViewCreated and
        // reads the mobile number from it.
        userSession = new AppPreferences(getActivity());
        MoEHelper.getInstance(getActivity()).optOutOfIMEICollection(getActivity(), true);

        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_otp, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Start the SMS retriever so the OTP can be read automatically
        Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
        // Only toasts "success" or "fail" about starting the retriever; the code itself arrives
        // through onOtpReceived.
        task.addOnSuccessListener(this::showSuccess);
        task.addOnFailureListener(this::showFailure);
        otp = (EditText) view.findViewById(R.id.edt_otp);
        Timer = (TextView) view.findViewById(R.id.timer);

        resendOtp = (TextView) view.findViewById(R.id.btn_resend_otp);
        otpSubmit = (ImageView) view.findViewById(R.id.btn_submit_otp);
        otpSubmit.setOnClickListener(this);
        resendOtp.setOnClickListener(this);
        // The resend button stays hidden while the countdown view is shown, and both are passed to
        // AppUtils.startResendCountdown.
        resendOtp.setVisibility(View.GONE);
        Timer.setVisibility(View.VISIBLE);
        AppUtils.startResendCountdown(Timer, resendOtp);
        // A code is requested as soon as the screen appears, with no user action.
        sendOtpRequest();

    }

    public void sendOtpRequest() {
        try {
            Map<String, String> map = new HashMap<String, String>();
            // The stored mobile number and the country-code resource together identify where the
            // code is sent.
            map.put(ApiConstants.Endpoints.OtpRequest.usernameKey, userSession.getMobile());

            map.put(ApiConstants.Endpoints.OtpRequest.typeKey, "SendOtp");
            map.put(ApiConstants.Endpoints.OtpRequest.codeKey, getResources().getString(R.string.country_code));
            Log.e("otpparams", map.toString());
            if (NetworkUtils.isConnected(getActivity())) {
                // Posts to the same URL as verifyOtp; the two requests differ in their type value,
                // "SendOtp" or "Verify", and in request code, 133 or 120.
                GsonRequest<StringStatusResponse> gsonRequest = new GsonRequest<StringStatusResponse>
                        (Request.Method.POST, ApiConstants.Endpoints.OtpVerification.url, this, this,
                                ApiConstants.Endpoints.RequestCodes.requestCode133, StringStatusResponse.class);


                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(map);
                // The timeout doubles on each retry: 30 s, 60 s, 120 s and 240 s across the first
                // attempt and three retries.
                DefaultRetryPolicy Retry = new DefaultRetryPolicy(30000, 3, (float) 1.0);
                gsonRequest.setRetryPolicy(Retry);
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(gsonRequest);

            } else {
                UiHelper.showAlert(String.valueOf(getResources().getString(R.string.no_internet_available)), getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            ErrorLogger.logError(this.toString(), outOfMemoryError);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestcode) {
        // Callbacks that arrive after detach are dropped, because getResources would throw without
        // an attached activity.
        if (getActivity() != null && isAdded()) {
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.timeout_error), getContext(), requestcode);


            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.no_connection), getContext(), requestcode);

            } else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.auth_failure), getContext(), requestcode);

            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.server_eror), getContext(), requestcode);

            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.netowork_error), getContext(), requestcode);

            } else {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.webservice_error), getContext(), requestcode);

            }
        }
    }

    private void showErrorDialog(String error, Context context, final int requestcode) {


        AlertDialog.Builder alert = new AlertDialog.Builder(context,
                3);
        alert.setMessage(error)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (arg0, arg1) -> {
                    // Retry re-sends the request whose code failed: 133 asks for a new code, and
                    // 120 verifies the current field text again.
                    if (requestcode == ApiConstants.Endpoints.RequestCodes.requestCode133) {
                        sendOtpRequest();
                    } else if (requestcode == ApiConstants.Endpoints.RequestCodes.requestCode120) {

                        verifyOtp();
                    }
                    arg0.dismiss();
                });
        alert.show();
    }

    @Override
    public void onResponse(Object response, int requestcode) {
        try {
            if (requestcode == ApiConstants.Endpoints.RequestCodes.requestCode133) {
                if (response != null) {
                    StringStatusResponse resp = (StringStatusResponse) response;
                    // getStatus() is dereferenced directly; a response without a status throws, is
                    // caught below, and the loading indicator is dismissed there.
                    if (resp.getStatus().equalsIgnoreCase("true")) {


                    } else {
                        // When sending fails, the server's message is shown. A "true" status does
                        // nothing here and only falls through to dismissLoading.
                        Toast.makeText(getActivity(), resp.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }

            } else if (requestcode == ApiConstants.Endpoints.RequestCodes.requestCode120) {
                if (response != null) {
                    StringStatusResponse resp = (StringStatusResponse) response;
                    if (resp.getStatus().equalsIgnoreCase("true")) {

                        // Verification succeeded, so the password screen opens and the back-page
                        // preference is set to "fragment".
                        Intent intent = new Intent(getActivity(), EnterPasswordActivity.class);
                        startActivity(intent);

                        userSession.setBackpage("fragment");
                    } else {
                        Toast.makeText(getActivity(), resp.getMsg(), Toast.LENGTH_LONG).show();
                    }

                }
            } else {
                // An unknown request code returns before dismissLoading, so the loading indicator
                // is left as it is.
                return;
            }
            // Reached for either known request code, whether the status was true or false, and
            // even when the response was null.
            UiHelper.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            if (getActivity() != null && isAdded()) {
                // Unlike OffersFragment, a parse failure here shows a toast rather than a retry
                // dialog.
                Toast.makeText(getActivity(), getResources().getString(R.string.webservice_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onMapResponse(Map response, int requestcode) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_resend_otp:
                // The field is emptied on resend so the old code is not sent with the new one.
                otp.getText().clear();
                Timer.setVisibility(View.VISIBLE);
                resendOtp.setVisibility(View.GONE);
                AppUtils.startResendCountdown(Timer, resendOtp);
                sendOtpRequest();


                break;
            case R.id.btn_submit_otp:
                validateOtp();
                break;
        }
    }

    public void validateOtp() {
        try {
            boolean isValid = true;
            // Only emptiness is checked: any non-empty text, such as "0000", goes on to verifyOtp.
            if (otp.getText().toString().length() > 0) {


            } else {
                AppUtils.showToast(getActivity(), "Please enter the OTP");
                isValid = false;
            }

            if (isValid == true) {
                verifyOtp();
            }
        } catch (Exception e) {
            ErrorLogger.logError("Crash in validate fields", e);
        } catch (OutOfMemoryError outOfMemoryError) {
            ErrorLogger.logError(this.toString(), outOfMemoryError);
        }
    }

    private void showSuccess(Void aVoid) {
        AppUtils.showToast(getActivity(), "success");
    }

    private void showFailure(Exception e) {
        AppUtils.showToast(getActivity(), "fail");
    }

    /**
     * Reads the current text of the OTP field, so it works for typed codes, codes filled in from
     * SMS, and retries from the error dialog.
     */
    public void verifyOtp() {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put(ApiConstants.Endpoints.OtpVerification.usernameKey,userSession.getMobile());
            map.put(ApiConstants.Endpoints.OtpVerification.typeKey,"Verify");
            // Locale.ENGLISH keeps the upper-casing the same on every device locale; for example,
            // "ab12" is sent as "AB12".
            map.put(ApiConstants.Endpoints.OtpVerification.otpKey,otp.getText().toString().toUpperCase(Locale.ENGLISH));
            map.put(ApiConstants.Endpoints.OtpVerification.codeKey,getResources().getString(R.string.country_code));
            // only the keys are logged so the OTP does not end up in the log
            Log.e("otp_params", map.keySet().toString());
            // When offline only an alert is shown, and no request or loading indicator is started.
            if (NetworkUtils.isConnected(getActivity())) {
                GsonRequest<StringStatusResponse> gsonRequest = new GsonRequest<StringStatusResponse>
                        (Request.Method.POST, ApiConstants.Endpoints.OtpVerification.url, this, this,
                                ApiConstants.Endpoints.RequestCodes.requestCode120,
                                StringStatusResponse.class);


                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(map);
                DefaultRetryPolicy Retry = new DefaultRetryPolicy
                        (30000, 3, (float) 1.0);
                gsonRequest.setRetryPolicy(Retry);
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(gsonRequest);
            } else {
                UiHelper.showAlert(String.valueOf(getResources().getString(R.string.no_internet_available)), getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            ErrorLogger.logError(this.toString(), outOfMemoryError);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OtpListener, even though the interface declares no methods;
        // otherwise attaching throws.
        if (context instanceof OtpListener) {
            listener = (OtpListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference when the fragment detaches.
        listener = null;
    }

    private OtpListener listener;

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so a received code reaches this fragment only
        // while it is resumed.
        MySMSBroadcastReceiver.setOtpListener(this::onOtpReceived);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting null removes this fragment's callback from the receiver's static slot.
        MySMSBroadcastReceiver.setOtpListener(null);
    }

    private void onOtpReceived(String otp) {
        Log.d("OTP", "OTP received");
        //filling the edittext with the otp
        this.otp.setText(otp);
        // Calls verifyOtp directly, without going through validateOtp and its emptiness check.
        verifyOtp();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items added by the host or other fragments while this screen is shown.
        menu.clear();
    }

    /**
     * Has no methods; onAttach uses it only as a type check on the host.
     */
    public interface OtpListener {


    }
}
