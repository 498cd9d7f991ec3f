/*
 * Lets a user pick one of their online connects and, after a confirmation, ask the server to reset
 * that class. onCreate loads the connects at once under request code 562, and the reply fills the
 * spinner with "(id)name" labels. Picking a label stores its id in connectId, and the reset
 * button's confirmation dialog triggers resetClass under code 563. Both requests pass this
 * activity as both listener arguments; c handles replies by code, and failures go through g to a
 * dialog whose retry repeats the call for the same code.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import android.support.v7.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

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
import com.evrara.codec.IdCodec;
import com.evrara.databinding.ActivityReallowClassBinding;
import com.evrara.models.OnlineConnectsResponse;
import com.evrara.model.StatusResponse5;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReallowClassActivity extends AppCompatActivity implements Response.ErrorListener,
        Response.Listener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    AppPreferences session;
    ActivityReallowClassBinding binding;
    /**
     * Plain id cut from the chosen spinner label; it is empty after the placeholder is chosen and
     * is encoded again before being sent.
     */
    private String connectId;

    /**
     * Retry dialog for a failed request; the request code is kept so handleRetry repeats the same
     * call.
     */
    private void showErrorDialog(String alert, Activity activity, final int requestCode) {
        new AlertDialog.Builder(activity, 3)
                .setMessage(alert)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> handleRetry(requestCode, dialog, which))
                .show();
    }

    /**
     * 562 reloads the connect list and 563 sends the reset again with the current connectId,
     * without the confirmation dialog shown on the first try.
     */
    private void handleRetry(int requestCode, DialogInterface dialogInterface, int i) {
        if (requestCode == 562)
            fetchOnlineConnects();
        else if (requestCode == 563)
            resetClass();
        dialogInterface.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // session is created before fetchOnlineConnects runs, because the request reads the user
        // and session ids from it.
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(ReallowClassActivity.this, R.layout.activity_reallow_class);
        AppUtils.setupToolbarWithBack(getString(R.string.reset_class_tittle), this);
        session = new AppPreferences(this);
        binding.connectSpinner.setOnItemSelectedListener(this);
        binding.btnReset.setOnClickListener(this);
        fetchOnlineConnects();
    }

    // Request parameters as text for logging, with the session token masked
    private static String paramsForLog(Map<String, String> params) {
        Map<String, String> logged = new HashMap<>(params);
        if (logged.containsKey("session_id")) {
            logged.put("session_id", "***");
        }
        return logged.toString();
    }

    /**
     * Sends the reset for the chosen connect under request code 563; the reply is shown in the 563
     * branch of c.
     */
    private void resetClass() {
        if (connectId == null || connectId.isEmpty()) {
            UiHelper.showAlert(getString(R.string.select_connect), this);
            return;
        }
        try {
            // Post params to be sent to the server
            Map<String, String> params = new HashMap<>();
            params.put("type", "ResetClass");
            params.put("user_id", session.getUserId());
            params.put("session_id", session.getSessionId());
            params.put("is_reallowed", String.valueOf(true));
            // connectId holds the decoded id cut from the label, so it is encoded back before
            // sending.
            params.put("connect_id", IdCodec.encode(connectId));

            Log.e("StudentsWS", paramsForLog(params));

            if (NetworkUtils.isConnected(this)) {
                GsonRequest<StatusResponse5> resetClassRequest = new GsonRequest<>(Request.Method.POST,
                        "https://www.service.example/TWS_2021/Student.php", this, this, 563, StatusResponse5.class);
                resetClassRequest.setShouldCache(false);
                resetClassRequest.setParams(params);
                resetClassRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                        3, 1.0f));
                UiHelper.showProgress(this);
                VolleySingleton.getInstance(this).addToRequestQueue(resetClassRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {

        if (requestCode == 562) {
            if (response != null) {
                OnlineConnectsResponse onlineConnectsResponse = (OnlineConnectsResponse) response;
                if (!onlineConnectsResponse.isError()) {
                    // A reply that is neither an error nor a success shows nothing, leaving the
                    // spinner empty.
                    if (onlineConnectsResponse.isSuccess()) {
                        ArrayList<String> list = new ArrayList<>();
                        if (onlineConnectsResponse.getData() != null && !onlineConnectsResponse.getData().isEmpty()) {
                            list.add(getString(R.string.select));
                            for (int i = 0; i < onlineConnectsResponse.getData().size(); i++) {
                                // Both id and name are decoded here. A label looks like
                                // "(17)name", with the placeholder at position 0.
                                list.add("(" + IdCodec.decode(onlineConnectsResponse.getData().get(i).getId()) + ")" + IdCodec.decode(onlineConnectsResponse.getData().get(i).getName()));
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_layout, list);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                            binding.connectSpinner.setAdapter(adapter);
                        } else
                            AppUtils.showInfoAlert(getString(R.string.oops),
                                    getString(R.string.active_connect_msg), this);
                    }
                } else
                    AppUtils.showInfoAlert(getResources().getString(R.string.oops), onlineConnectsResponse.getMessage(), this);
            }
        }
        if (requestCode == 563) {
            // Unlike the 562 branch, this reply is used without a null check.
            StatusResponse5 resetClassResponse = (StatusResponse5) response;
            if (!resetClassResponse.isError()) {
                // A non-error reply always shows the info dialog, titled success or oops according
                // to isSuccess, with the server message.
                AppUtils.showInfoAlert(resetClassResponse.isSuccess() ? getString(R.string.success) : getString(R.string.oops), resetClassResponse.getMessage(), this);
            } else
                AppUtils.showInfoAlert(getResources().getString(R.string.oops), resetClassResponse.getMessage(), this);
        }
        // Runs after either branch, so the progress indicator closes once any reply is handled.
        UiHelper.dismissProgress();
    }

    @Override
    public void onMapResponse(Map map, int requestId) {

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        if (error instanceof TimeoutError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.timeout_error), this, requestCode);
        } else if (error instanceof NoConnectionError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.no_connection), this, requestCode);
        } else if (error instanceof AuthFailureError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.auth_failure), this, requestCode);
        } else if (error instanceof ServerError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.server_eror), this, requestCode);
        } else if (error instanceof NetworkError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.netowork_error), this, requestCode);
        } else {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.webservice_error), this, requestCode);
        }
    }

    /**
     * Requests the user's online connects under code 562. It runs from onCreate and again on
     * retry, and each successful reply replaces the spinner's adapter.
     */
    public void fetchOnlineConnects() {
        try {
            // Post params to be sent to the server
            Map<String, String> params = new HashMap<>();
            params.put("type", "OnlineConnects");
            params.put("user_id", session.getUserId());
            params.put("session_id", session.getSessionId());

            Log.e("StudentsWS", paramsForLog(params));

            if (NetworkUtils.isConnected(this)) {
                GsonRequest<OnlineConnectsResponse> getConnectsRequest = new GsonRequest<>(Request.Method.POST,
                        "https://www.service.example/TWS_2021/Student.php", this, this, 562, OnlineConnectsResponse.class);
                getConnectsRequest.setShouldCache(false);
                getConnectsRequest.setParams(params);
                getConnectsRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                        3, 1.0f));
                UiHelper.showProgress(this);
                VolleySingleton.getInstance(this).addToRequestQueue(getConnectsRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_reset)
            new AlertDialog.Builder(this, 3)
                    .setMessage("Please make sure you have completed your ongoing class")
                    .setTitle("Are you sure?")
                    .setIcon(R.drawable.nabu)
                    .setCancelable(true)
                    .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(R.string.yes, (dialogInterface, i)
                            -> confirmReset(dialogInterface, i))
                    .show();
    }

    /**
     * Sends the reset with the current connectId, then closes the confirmation dialog.
     */
    private void confirmReset(DialogInterface dialogInterface, int i) {
        resetClass();
        dialogInterface.dismiss();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        binding.connectSpinner.requestFocus();
        String data = parent.getItemAtPosition(position).toString();
        if (!data.equalsIgnoreCase("--Select--")) {
            connectId = data.substring(1, data.indexOf(")"));
        } else {
            connectId = "";
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
