/*
 * Walks the user through deactivating their account: a confirmation card first, then a reason
 * field and a deactivate button, and finally a RaiseConcern request sent to the server. Yes
 * reveals the reason card, No closes the screen, and the deactivate button submits only after
 * validateReason accepts a non-blank reason. submitDeactivation posts the reason with fixed
 * category and reason codes, tagged RequestCodes.RAISE_CONCERN. On success, onResponse clears the
 * stored user status and opens ConcernActivity; onErrorResponse offers a retry that resubmits. The
 * toolbar menu's info item opens WalletInformationActivity with the reward screen set to
 * deactivation.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;

import com.evrara.R;
import com.evrara.model.StatusResponse3;
import com.evrara.utils.ApiConstants.ApiConstants3;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.AppPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;

import java.util.HashMap;
import java.util.Map;

public class DeactivateAcountActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {
    private CardView reasonCard;
    private CardView deactivationCard;
    private EditText reasonField;
    private AppPreferences session;
    private Button deactivateButton;

    /**
     * Cancelable alert with a retry button that routes the failed request code back to
     * retryFromDialog.
     */
    private void showErrorDialog(String message, Activity activity, int requestCode) {
        new AlertDialog.Builder(activity, 3).setMessage(message).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry, (DialogInterface.OnClickListener) (dialog, which) -> retryFromDialog(requestCode, dialog, which)).show();
    }

    private void submitDeactivation() {
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants3.TASK, "RaiseConcern");
        params.put(ApiConstants3.OPTION, "Concern");
        // The description is sent as typed, not trimmed, even though validateReason trims before
        // checking.
        params.put(ApiConstants3.DESCRIPTION, reasonField.getText().toString());
        // Category, reason, sub-reason and FAQ ids are fixed values, so every submission from this
        // screen is filed under the same codes.
        params.put(ApiConstants3.CATEGORY, "3");
        params.put(ApiConstants3.RAISED_BY, session.getUserId());
        params.put(ApiConstants3.REASON, "51");
        params.put("sub_reason", "16");
        params.put("faq_id", "29");
        params.put("user_id", session.getUserId());
        params.put("session_id", session.getSessionId());
        Log.e("callFeedbackWS", params.keySet().toString());
        // Offline, nothing is queued and only an alert is shown.
        if (NetworkUtils.isConnected(this)) {
            GsonRequest request = new GsonRequest<>(Request.Method.POST, ApiConstants3.BASE_URL, this, this, RequestCodes.RAISE_CONCERN, StatusResponse3.class);
            request.setShouldCache(false);
            request.setParams(params);
            // 30 seconds per attempt, up to 3 retries, and no growth in timeout between attempts.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            UiHelper.showProgress(this);
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.internet_alert), this);
        }
    }

    /**
     * All three buttons share this activity's onClick, which switches on the view id.
     */
    private void bindViews() {
        Button yes = findViewById(R.id.yes);
        Button no = findViewById(R.id.no);
        reasonCard = findViewById(R.id.card_reason);
        deactivationCard = findViewById(R.id.card_deactivation);
        reasonField = findViewById(R.id.reason);
        deactivateButton = findViewById(R.id.btn_deactivate);
        deactivateButton.setOnClickListener(this);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    private void retryFromDialog(int requestCode, DialogInterface dialog, int which) {
        // Only RAISE_CONCERN is retried, and it resubmits whatever text is currently in the reason
        // field.
        if (requestCode == RequestCodes.RAISE_CONCERN) {
            submitDeactivation();
        }
        dialog.dismiss();
    }

    private boolean validateReason() {
        // Blank input fails: for example, three spaces trim to length 0, so a toast appears and
        // nothing is sent.
        if (reasonField.getText().toString().trim().length() > 0) {
            return true;
        } else {
            AppUtils.showToast(this, "Please describe the reason of deactivation");
            return false;
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Progress is dismissed only for this request code, which is the only request this screen
        // sends.
        if (requestCode == RequestCodes.RAISE_CONCERN) {
            UiHelper.dismissProgress();
            if (response != null) {
                StatusResponse3 deactivationResponse = (StatusResponse3) response;
                if (deactivationResponse.isError()) {
                    AppUtils.showInfoAlert(getResources().getString(R.string.oops), deactivationResponse.getMessage(), this);
                } else {
                    // Status is compared as an object with equals(true), so only a true value
                    // counts as success.
                    if (deactivationResponse.getStatus().equals(true)) {
                        // The stored user status is cleared to an empty string before the
                        // thank-you alert leads on to ConcernActivity.
                        session.setUserStatus("");
                        AppUtils.showAlertAndOpen(getResources().getString(R.string.thank_you), deactivationResponse.getMessage(), this, ConcernActivity.class);
                    } else {
                        AppUtils.showInfoAlert("Alert!", deactivationResponse.getMessage(), this);
                    }
                }
            }
        }
    }

    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // NoConnectionError extends NetworkError in Volley, so it must be tested first. Every
        // branch dismisses progress before showing its dialog.
        if (error instanceof TimeoutError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.timeout_error), this, requestCode);
        } else if (error instanceof NoConnectionError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.no_connection), this, requestCode);
        } else if (error instanceof com.android.volley.AuthFailureError) {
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Yes swaps the confirmation card for the reason card and reveals the deactivate
            // button, the only path to submitting.
            case R.id.yes:
                deactivationCard.setVisibility(View.GONE);
                reasonCard.setVisibility(View.VISIBLE);
                deactivateButton.setVisibility(View.VISIBLE);
                break;
            case R.id.no:
                // No leaves the screen without sending anything.
                finish();
                break;
            case R.id.btn_deactivate:
                if (validateReason()) {
                    submitDeactivation();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deactivate_acount);
        session = new AppPreferences(this);
        AppUtils.setupToolbarTitle(getString(R.string.deactivation_title), this);
        AppUtils.logUserAction(getResources().getString(R.string.deactivation_title), this);
        bindViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.deactivation_info_menu, menu);
        // Forces every inflated menu item into the action bar instead of the overflow menu.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            if(item.getItemId()==R.id.info){
                session.setRewardScreen("deactivation");
                AppUtils.openActivity(this,WalletInformationActivity.class);
            }
        return super.onOptionsItemSelected(item);
    }
}
