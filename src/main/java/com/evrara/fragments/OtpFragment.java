/*
 * Confirms a username change with a one-time password sent by SMS. onViewCreated shows the prompt
 * with the pending new username, starts the resend countdown and starts the Play services SMS
 * Retriever. While the fragment is resumed, a code passed on by MySMSBroadcastReceiver is typed
 * into the input and sent at once. The user can also submit by hand, or press resend to restart
 * the countdown and ask for a new code. Both requests use the AccountUpdate endpoint and one
 * onResponse, told apart by request code.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.android.volley.Request;
import com.android.volley.json.GsonRequest;

import com.evrara.R;
import com.evrara.activities.MainActivity;
import com.evrara.model.ApiResponse;
import com.evrara.reciever.MySMSBroadcastReceiver;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class OtpFragment extends Fragment implements View.OnClickListener, com.android.volley.Response.ErrorListener, com.android.volley.Response.Listener {
    ImageView submitButton;
    private TextView resendButton;
    /**
     * Holds the user id, the current username and the pending new username. It is created in
     * onViewCreated and read by both requests.
     */
    private AppPreferences session;

    public OtpFragment() {
    }

    /**
     * Copied from the arguments under param1 and param2 in onCreate; nothing else in this class
     * reads either field.
     */
    private String firstParam;
    private String secondParam;

    /**
     * Set to the host activity in onAttach and cleared again in onDetach.
     */
    private OnOtpListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnOtpListener makes attachment fail with a
        // RuntimeException. Every host activity must therefore declare the interface, even though
        // it has no methods.
        if (context instanceof OnOtpListener) {
            listener = (OnOtpListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Whenever it is called, it empties the menu it is given, removing items added before this
        // point.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_otp, container
                , false);


    }


    /**
     * The Otp input.
     */
    private EditText otpInput;
    /**
     * The Timer view.
     */
    private TextView timerView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new AppPreferences(getActivity());
        TextView textView = (TextView) view.findViewById(R.id.txt_enter_otp);
        otpInput = (EditText) view.findViewById(R.id.edt_otp);
        resendButton = (TextView) view.findViewById(R.id.btn_resend_otp);
        submitButton = (ImageView) view.findViewById(R.id.btn_submit_otp);
        submitButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        timerView = (TextView) view.findViewById(R.id.timer);
        // The prompt is the enter_otp string, a space, then the pending new username from the
        // preferences.
        textView.setText(getResources().getString(R.string.enter_otp) + " " + session.getNewUsername());

        // The resend handler resets the timer and button visibility and calls this again.
        AppUtils.startResendCountdown(timerView, resendButton);


        // The task reports only whether the retriever started, shown as a short success or fail
        // toast. The code itself arrives later through MySMSBroadcastReceiver and the listener set
        // in onResume.
        Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                //show success
                showSuccess(result);

            }


        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                //show fail
                showFailure(e);
            }
        });
    }

    private void showSuccess(Void result) {
        AppUtils.showToast(getActivity(), "success");
    }

    private void showFailure(Exception e) {
        AppUtils.showToast(getActivity(), "fail");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The anonymous listener holds a reference to this fragment, so it is registered only
        // while the fragment is resumed. A code received then fills the input and triggers
        // verification.
        MySMSBroadcastReceiver.setOtpListener(new MySMSBroadcastReceiver.OTPReceiveListener() {
            @Override
            public void onOTPReceived(String otp) {
                onOtpReceived(otp);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // On pause the shared no-op listener replaces the one set in onResume. A code arriving
        // while paused is dropped, and the receiver no longer reaches this fragment or its views.
        MySMSBroadcastReceiver.setOtpListener(NO_OTP_LISTENER);
    }

    /**
     * Listener kept while not resumed. It holds no reference to any fragment.
     */
    private static final MySMSBroadcastReceiver.OTPReceiveListener NO_OTP_LISTENER = new MySMSBroadcastReceiver.OTPReceiveListener() {
        @Override
        public void onOTPReceived(String otp) {
        }
    };

    /**
     * Puts the received code into the input before calling requestVerification. That method reads
     * the code from the input, not from this argument.
     */
    private void onOtpReceived(String otp) {

        Log.d("OTP", "OTP received");
        otpInput.setText(otp);
        requestVerification();

    }


    /**
     * Retry re-sends the request that failed. requestCode347 repeats the change request;
     * requestCode350Alt repeats verification with whatever the input holds now. Any other code
     * just closes the dialog.
     */
    private void showErrorDialog(String errorMessage, Context mContext, final int requestCode1) {
        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setMessage(errorMessage).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (requestCode1 == ApiConstants.Endpoints.RequestCodes.requestCode347) {
                    requestUsernameChange();
                } else if (requestCode1 == ApiConstants.Endpoints.RequestCodes.requestCode350Alt) {
                    requestVerification();
                }
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error, int requestCode) {
        // Nothing happens once the fragment is detached, since getResources and the dialog both
        // need the activity.
        if (getActivity() != null && isAdded()) {
            // NoConnectionError is checked before NetworkError because Volley makes it a subclass
            // of NetworkError; reversing the order would hide the more specific message.
            if (error instanceof com.android.volley.TimeoutError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.timeout_error), getContext(), requestCode);
            } else if (error instanceof com.android.volley.NoConnectionError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.no_connection), getContext(), requestCode);
            } else if (error instanceof com.android.volley.AuthFailureError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.auth_failure), getContext(), requestCode);
            } else if (error instanceof com.android.volley.ServerError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.server_eror), getContext(), requestCode);
            } else if (error instanceof com.android.volley.NetworkError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.netowork_error), getContext(), requestCode);
            } else {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.webservice_error), getContext(), requestCode);
            }
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode350Alt) {
                if (response != null) {
                    ApiResponse getPostRes = (ApiResponse) response;
                    // Status 1 means verified. The pending new username is copied into the stored
                    // username before MainActivity opens. Any other status shows the server's
                    // message and leaves the stored username unchanged.
                    if (getPostRes.getStatus() == 1) {
                        session.setUsername(session.getNewUsername());
                        AppUtils.showAlertAndOpen(getPostRes.type, getPostRes.getMessage(), getActivity(), MainActivity.class);
                    } else {
                        AppUtils.showInfoAlert(getPostRes.type, getPostRes.getMessage(), getActivity());

                    }
                }
            } else if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode347) {
                if (response != null) {
                    ApiResponse getPostRes = (ApiResponse) response;
                    // For a change request only failures are shown. On status 1 the user just
                    // waits for the new SMS, with the countdown already running.
                    if (getPostRes.getStatus() != 1) {

                        AppUtils.showInfoAlert(getPostRes.type, getPostRes.getMessage(), getActivity());


                    }
                }
            }
        } catch (Exception e) {
            // A failed cast or missing field is only printed; the line below still closes the
            // indicator.
            e.printStackTrace();
        }
        // Runs for every reply, whatever its code and even after an exception, so the indicator
        // opened by either request is always closed here.
        UiHelper.dismissLoading();
    }


    @Override
    public void onMapResponse(Map params, int endPoint) {

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only the two buttons registered in onViewCreated reach this
        // method.
        switch (v.getId()) {
            case R.id.btn_submit_otp:
                validateOtpInput();
                break;
            case R.id.btn_resend_otp:
                // Clears the old code before asking for a new one. Pressing submit without typing
                // then shows the toast instead of sending the old code.
                otpInput.getText().clear();
                timerView.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.GONE);
                AppUtils.startResendCountdown(timerView, resendButton);
                // The UI is reset before the request. The countdown therefore runs even when the
                // device is offline and no request goes out.
                requestUsernameChange();
                break;
        }

    }

    /**
     * Asks the server to start changing the stored username to the pending new one, with replies
     * tagged requestCode347. When offline it only shows an alert.
     */
    private void requestUsernameChange() {
        try {

            Map<String, String> params = new HashMap();
            params.put(ApiConstants.Endpoints.AccountUpdate.optionKey, "User");
            params.put(ApiConstants.Endpoints.AccountUpdate.taskKey, "changeUsernameRequest");
            params.put(ApiConstants.Endpoints.AccountUpdate.userIdKey, session.getUserId());
            params.put(ApiConstants.Endpoints.AccountUpdate.usernameKey, session.getUsername());
            params.put(ApiConstants.Endpoints.AccountUpdate.newUsernameKey, session.getNewUsername());
            // A fixed code value sent with every change request.
            params.put(ApiConstants.Endpoints.AccountUpdate.codeKey, "91");
            Log.e("ChangeUsernameWS", params.toString());
            if (NetworkUtils.isOnline(getActivity())) {
                final GsonRequest<ApiResponse> myReq = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.AccountUpdate.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode347, ApiResponse.class);
                myReq.setShouldCache(false);
                myReq.setParams(params);
                // The same Volley retry policy as verification: a 30000 ms first timeout, up to 3
                // retries, and a timeout that doubles on each retry.
                myReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(myReq);
            } else {

                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Validates Fields on Submit Button Press
     */

    private void validateOtpInput() {
        try {

            // Any non-empty input is sent, with no check of its length or characters. For example,
            // "1" is submitted and the server decides whether it is valid.
            if (otpInput.getText().toString().length() > 0) {
                requestVerification();
            } else {
                AppUtils.showToast(getActivity(), "Please enter the OTP");
            }

        } catch (Exception e) {
            // Failures are logged under a fixed tag and no request is sent.
            ErrorLogger.logError("Crash in validate fields", e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }
    /**
     * Sends the typed or received OTP along with both usernames. Replies use requestCode350Alt and
     * are handled in onResponse(Object, int).
     */
    private void requestVerification() {
        try {

            Map<String, String> params = new HashMap();
            params.put(ApiConstants.Endpoints.AccountUpdate.optionKey, "User");
            params.put(ApiConstants.Endpoints.AccountUpdate.taskKey, "requestVerification");
            // Both usernames are read from the preferences at send time, so the pending new
            // username must already be stored when this runs.
            params.put(ApiConstants.Endpoints.AccountUpdate.userIdKey, session.getUserId());
            params.put(ApiConstants.Endpoints.AccountUpdate.usernameKey, session.getUsername());
            params.put(ApiConstants.Endpoints.AccountUpdate.newUsernameKey, session.getNewUsername());
            // The code is read from the input at send time, so manual, automatic and retried
            // submits all send the same field.
            params.put(ApiConstants.Endpoints.AccountUpdate.otpKey, otpInput.getText().toString());
            params.put(ApiConstants.Endpoints.AccountUpdate.descriptionKey, "Android");
            // log the request without the one-time password
            Map<String, String> logParams = new HashMap<>(params);
            // Only the log copy loses the code; params still holds it, and params is what the
            // request sends.
            logParams.remove(ApiConstants.Endpoints.AccountUpdate.otpKey);
            Log.e("ChangeUsernameWS", logParams.toString());
            if (NetworkUtils.isOnline(getActivity())) {
                // This request code routes the reply to the verification branch of onResponse and
                // a failure to the verification retry in showErrorDialog.
                final GsonRequest<ApiResponse> myReq = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.AccountUpdate.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode350Alt, ApiResponse.class);
                myReq.setShouldCache(false);
                myReq.setParams(params);
                myReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(myReq);
            } else {

                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The interface On otp listener.
     */
    public interface OnOtpListener {

    }


}
