/*
 * Lists the signed-in tutor's demo payment records, fetched once when the screen is created.
 * loadPaymentDetails posts the user id from AppPreferences. onResponse dismisses the loading
 * indicator, then either fills the list or shows the empty view. Errors go through
 * onErrorResponse, which picks a message by Volley error type and offers a retry that posts the
 * same request again. onCreate also logs a custom analytics event with the user id and the current
 * hour, and onStart and onStop open and close tracking sessions.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.evrara.R;
import com.evrara.adapters.PaymentDetailsAdapter;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.model.PaymentsResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DemoPaymentActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {

    private ListView paymentsList;
    ArrayList<PaymentsResponse.Payment> payments;
    PaymentDetailsAdapter paymentAdapter;
    AppPreferences sessionManager;
    /**
     * Shown in place of the list when the response has no payments.
     */
    LinearLayout paymentsEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_demopayment_details);
            AppUtils.setupToolbarWithBack(getResources().getString(R.string.demo_payment_details), this);
            paymentsList = (ListView) findViewById(R.id.paymentDetailsList);
            paymentsEmptyView = (LinearLayout) findViewById(R.id.payment_available);
            // Must be set before loadPaymentDetails, which reads the user id from it.
            sessionManager = new AppPreferences(this);
            // Loading happens only here, not in onResume, so returning to this screen does not
            // refresh the list.
            loadPaymentDetails();

            // The time attribute is the hour in US locale with "hh a", so 3:40 in the afternoon is
            // logged as "03 PM".
            Answers.getInstance().logCustom(new CustomEvent(getResources().getString(R.string.demo_payment)).putCustomAttribute(getResources().getString(R.string.user_id),
                    sessionManager.getUserId()).putCustomAttribute(getResources().getString(R.string.time_attribute),
                    String.valueOf
                            (new SimpleDateFormat
                                    ("hh a",
                                            Locale.US).
                                    format(Calendar.getInstance().getTime()))));
        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Left empty because this screen only uses the typed onResponse path.
     */
    @Override
    public void onMapResponse(Map callbacks, int requestCode) {

    }

    private void onAlertRetry(int requestCode, DialogInterface dialog, int which) {
        // Only the payments request (code 323) is posted again; the dialog is dismissed whatever
        // the code.
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode323) {
            loadPaymentDetails();
        }
        dialog.dismiss();
    }

    private void showErrorDialog(String message, final DemoPaymentActivity activity, final int requestCode) {
        // Retry is the only button. Cancelling with back dismisses the dialog without posting
        // again.
        new AlertDialog.Builder(activity, 3).setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        (dialog, which) -> onAlertRetry(requestCode, dialog, which)).show();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // When the activity is finishing, no dialog is shown; only the indicator is cleared.
        if (!isFinishing()) {
            // NoConnectionError is a subclass of NetworkError in Volley, hence the check order
            // below.
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.timeout_error), this, requestCode);
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.no_connection), this, requestCode);
            } else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.auth_failure), this, requestCode);
            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.server_eror), this, requestCode);
            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.netowork_error), this, requestCode);
            } else {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.webservice_error), this, requestCode);
            }
        } else {
            UiHelper.dismissLoading();
        }
    }

    @Override
    public void onResponse(Object object, int requestCode) {

        // Dismissed before any parsing, so the indicator clears even for a null object, another
        // request code or an exception.
        UiHelper.dismissLoading();
        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode323) {
                if (object != null) {
                    final PaymentsResponse paymentsResponse = (PaymentsResponse) object;
                    // Rebuilt on each response so earlier rows are not kept when the adapter is
                    // replaced.
                    payments = new ArrayList<>();
                    // The empty view is shown only when there are no payments
                    if (paymentsResponse.getPayments().size() > 0 || !paymentsResponse.getPayments().isEmpty()) {
                        paymentsEmptyView.setVisibility(View.GONE);
                        payments.addAll(paymentsResponse.getPayments());
                        paymentAdapter = new PaymentDetailsAdapter
                                (this,payments);
                        paymentsList.setAdapter(paymentAdapter);
                        // Called after setAdapter, so it works on the adapter that holds the new
                        // rows.
                        ListViewHeightUtils.setListViewHeight(paymentsList);
                        paymentAdapter.notifyDataSetChanged();
                    }else{
                        paymentsEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }

    }


    /**
     * Sends the task, tutor id and option fields to the connect endpoint. The indicator is shown
     * only when a request is actually enqueued.
     */
    public void loadPaymentDetails() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.ConnectRequest.taskKey, "GetDemoPaymentDetails");
            params.put(ApiConstants.Endpoints.ConnectRequest.tutorIdKey, sessionManager.getUserId());
            params.put(ApiConstants.Endpoints.ConnectRequest.optionKey, "TutorPayment");

            Log.e("setupParams", params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                // POST request
                GsonRequest<PaymentsResponse> request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.ConnectRequest.url,
                        this, this, ApiConstants.Endpoints.RequestCodes.requestCode323, PaymentsResponse.class);
                request.setShouldCache(false);
                request.setParams(params);
                // 30000 ms initial timeout, up to 3 retries, backoff multiplier 1.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the calls in onStop so each visible period is tracked as one session.
        com.analytics.tracking.SessionTracker.startSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        com.analytics.tracking.SessionTracker.endSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
