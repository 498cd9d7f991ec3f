/*
 * Takes a new username from the user and saves it as pending in the session. It then POSTs a
 * change request to AccountUpdate.url through the shared Volley queue while a loader is shown.
 * Both results return to this fragment and are matched by requestCode347. A reply with status 1
 * replaces R.id.frame with OtpFragment; any other status shows the server's message. A network
 * failure opens a dialog whose retry button resubmits the request. onCreate prepares the session,
 * the MoEHelper and an Answers event. onViewCreated wires the button, and onStart and onStop
 * report to MoEHelper.
 */
package com.evrara.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.crashlytics.android.answers.CustomEvent;
import com.evrara.R;
import com.evrara.activities.MainActivity;
import com.evrara.model.ApiResponse;
import com.evrara.utils.ApiConstants.Endpoints.AccountUpdate;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ChangeUsernameFragment extends Fragment implements View.OnClickListener, Response.Listener, Response.ErrorListener {

    /**
     * Created in onCreate and used only by onStart and onStop.
     */
    private MoEHelper moeHelper;
    private EditText usernameField;
    private ImageView verifyButton;
    private String param1;
    private String param2;
    private OnChangeUsernameFragmentListener listener;
    private View rootView;
    /**
     * Created in onCreate; it supplies the user id and current username for the request, and it
     * receives the pending new username in onClick.
     */
    private AppPreferences session;

    /**
     * Builds the form fields from the session and the field's current text. If the network is
     * available it queues one POST; if not, it only shows an alert. The same method serves both
     * the first submit and the dialog retry. Any exception is printed and swallowed.
     */
    private void submitUsernameChange() {

        try {

            Map<String, String> params = new HashMap<>();

            params.put(AccountUpdate.optionKey, "User");
            params.put(AccountUpdate.taskKey, "changeUsernameRequest");
            params.put(AccountUpdate.userIdKey, session.getUserId());
            params.put(AccountUpdate.usernameKey, session.getUsername());
            // Read at call time, so a retry sends whatever the field holds when the retry button
            // is tapped.
            params.put(AccountUpdate.newUsernameKey, usernameField.getText().toString());
            params.put(AccountUpdate.codeKey, "91");

            Log.e("ChangeUsernameWS", params.toString());

            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // This fragment is passed as both the success and the error listener;
                // requestCode347 is the tag that both callbacks and the retry dialog test.
                GsonRequest<ApiResponse> updateRequest = new GsonRequest<>(Request.Method.POST, AccountUpdate.url, this, this, RequestCodes.requestCode347, ApiResponse.class);
                // Caching is off, so every submit reaches the server.
                updateRequest.setShouldCache(false);
                updateRequest.setParams(params);
                // Each attempt waits 30000 ms, with up to 3 retries; the multiplier of 1.0 keeps
                // the timeout fixed. That allows 4 attempts, about 120 s in the worst case.
                updateRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));
                // The loader is shown before queueing and is hidden again in onResponse or
                // onErrorResponse.
                UiHelper.showLoading(getActivity());
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(updateRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), getActivity());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Retry resubmits only when code equals requestCode347; for any other code the button just
     * closes the dialog.
     */
    private void showErrorDialog(String errorMessage, Context con, int code) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(con, 3);
        alertDialog.setMessage(errorMessage).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true)
                .setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (code == RequestCodes.requestCode347) {
                            submitUsernameChange();
                        }
                        dialog.dismiss();
                    }
                }).show();

    }

    @Override
    public void onErrorResponse(VolleyError e, int errorCode) {
        // A reply can arrive after the fragment has left its activity; in that case nothing is
        // done, since getResources and getContext need an attached fragment.
        if (getActivity() != null && isAdded()) {
            if (e instanceof TimeoutError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.timeout_error), getContext(), errorCode);
            } else if (e instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.no_connection), getContext(), errorCode);
            } else if (e instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.auth_failure), getContext(), errorCode);
            } else if (e instanceof ServerError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.server_eror), getContext(), errorCode);
            } else if (e instanceof NetworkError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.netowork_error), getContext(), errorCode);
            } else {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.webservice_error), getContext(), errorCode);
            }
        }
    }

    @Override
    public void onResponse(Object obj, int responseCode) {
        try {

            if (responseCode == RequestCodes.requestCode347) {

                // A null reply is ignored apart from closing the loader.
                if (obj != null) {
                    ApiResponse response = (ApiResponse) obj;

                    // Only status 1 advances to OtpFragment; for example, status 0 shows
                    // response.type and the server's message instead.
                    if (response.getStatus() == 1) {
                        if (getActivity() != null && isAdded()) {

                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        Fragment mFragment = new OtpFragment();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.frame, mFragment);
                        // commitAllowingStateLoss lets the swap go ahead even if the activity has
                        // already saved its state, where a plain commit would throw
                        // IllegalStateException.
                        ft.commitAllowingStateLoss();
                        }
                    } else {
                        AppUtils.showInfoAlert(response.type, response.getMessage(), getActivity());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UiHelper.dismissLoading();
    }

    /**
     * Left empty because this fragment's only request parses into ApiResponse and arrives through
     * onResponse.
     */
    @Override
    public void onMapResponse(Map response, int responseCode) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChangeUsernameFragmentListener) {
            listener = (OnChangeUsernameFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {

        // Only empty input is rejected; any non-empty text is accepted and sent as is.
        if (usernameField.getText().toString().length() > 0) {
            // The new value waits as the pending username; OtpFragment makes it the username once
            // the OTP is verified.
            session.setNewUsername(usernameField.getText().toString());
            submitUsernameChange();
        } else {
            AppUtils.showToast(getActivity(), "Please enter a valid Mobile Number");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any menu is built, so onCreateOptionsMenu runs and clears the host's items.
        setHasOptionsMenu(true);
        session = new AppPreferences(getActivity());
        moeHelper = new MoEHelper(getActivity());
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");

        }
        // Logged once per onCreate, with the user id and an hour such as "11 AM".
        Answers.getInstance().logCustom(new CustomEvent("Change Username").putCustomAttribute("UserID", session.getUserId())
                .putCustomAttribute("Time", String.valueOf(new SimpleDateFormat("hh a").format(Calendar.getInstance().getTime()))));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chang_user_name, container, false);
        if (listener != null) {
            listener.selectScreen(getResources().getString(R.string.change_username));
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets the host title through the listener, which is still set because it is never
        // cleared.
        listener.selectScreen("Dashboard");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity's toString() is passed as the screen name, and onStop passes the same
        // value.
        moeHelper.onFragmentStart(
                getActivity(), getActivity().toString());
    }

    @Override
    public void onStop() {
        super.onStop();
        moeHelper.onFragmentStop(
                getActivity(), getActivity().toString());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            usernameField = (EditText) view.findViewById(R.id.edtMobileNumber);
            verifyButton = (ImageView) view.findViewById(R.id.btnVerifyOtp);
            verifyButton.setOnClickListener(this);
            ((MainActivity) getActivity()).showFab();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public interface OnChangeUsernameFragmentListener {
        public void selectScreen(String choice);
    }
}
