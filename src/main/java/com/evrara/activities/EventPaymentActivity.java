/*
 * Shows the current user's event payments as a scrolling list. onCreate binds the views, creates
 * the preferences store and calls fetchPaymentListing, which posts the user and session ids as a
 * request tagged with RequestCodes.PAYMENT_LISTING. Volley then calls back onResponse or
 * onErrorResponse with that same code. A successful, non-empty result fills the RecyclerView. A
 * null, empty or unsuccessful result shows the payment_available layout instead, and a result
 * flagged as an error raises an info alert. A failed request opens a dialog whose retry button
 * passes the code to onRetry, which issues the request again.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evrara.R;
import com.evrara.adapters.PaymentAdapter;
import com.evrara.models.PaymentListResponse;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.AppUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen that lists event payments. It receives request results through onResponse(Object, int) and request failures
 * through onErrorResponse(VolleyError, int), which are matched by result code.
 */
public class EventPaymentActivity extends AppCompatActivity implements Response.Listener, Response.ErrorListener {

    /**
     * Configured only when a successful, non-empty response arrives. Until then it has no layout
     * manager or adapter.
     */
    private RecyclerView paymentList;
    /**
     * Shown when there is nothing to list and hidden once payments arrive.
     */
    LinearLayout paymentAvailableLayout;
    /**
     * Created in onCreate before fetchPaymentListing, which reads the user and session ids from
     * it, so it must be set before any fetch.
     */
    AppPreferences sessionManager;
    /**
     * Replaced with a new list on every response not flagged as an error, so entries from an
     * earlier load or a retry do not pile up.
     */
    ArrayList<PaymentListResponse.PaymentItem> paymentItems;
    PaymentAdapter paymentAdapter;

    /**
     * The dialog knows which request to repeat only through resultCode, which the retry button
     * hands to onRetry.
     */
    private void showErrorDialog(String errorMessage, EventPaymentActivity eventPaymentActivity, final int resultCode) {

        new AlertDialog.Builder(eventPaymentActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(errorMessage)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        (dialog, which) -> onRetry(resultCode, dialog, which))
                .show();

    }

    /**
     * Only PAYMENT_LISTING triggers a new fetch. Any other code just closes the dialog.
     */
    private void onRetry(int requestCode, DialogInterface dialog, int id) {
        if (requestCode == RequestCodes.PAYMENT_LISTING) {
            fetchPaymentListing();
        }
        dialog.dismiss();
    }

    @Override
    public void onResponse(Object response, int resultCode) {
        // The spinner is dismissed before any casting or branching, so it clears even when the
        // body throws or the code belongs to another request.
        UiHelper.dismissProgress();
        try {
            if (resultCode == RequestCodes.PAYMENT_LISTING) {

                if (response != null) {
                    // The cast relies on the request for this code being built with
                    // PaymentListResponse.class, as fetchPaymentListing does. A ClassCastException
                    // would land in the catch below and only be printed.
                    PaymentListResponse paymentListResponse = (PaymentListResponse) response;
                    // The error flag is checked before the success flag. Returning here leaves the
                    // list and the layout as they were.
                    if (paymentListResponse.isError()) {
                        AppUtils.showInfoAlert(getResources().getString(R.string.oops), paymentListResponse.getMessage(), EventPaymentActivity.this);
                        return;
                    } else {
                        paymentItems = new ArrayList<>();
                        if (paymentListResponse.isSuccess()) {
                            // A null payment list is treated as empty.
                            if (paymentListResponse.getPayments() != null && paymentListResponse.getPayments().size() != 0) {
                                // For example, a response with 3 payments hides the layout and
                                // binds an adapter with 3 rows. A null list or a size of 0 goes to
                                // the else branch.
                                paymentAvailableLayout.setVisibility(View.GONE);
                                paymentItems.addAll(paymentListResponse.getPayments());
                                paymentAdapter = new PaymentAdapter(this, paymentItems);
                                paymentList.setLayoutManager(new LinearLayoutManager(this));
                                paymentList.setItemAnimator(new DefaultItemAnimator());
                                paymentList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                                paymentList.setAdapter(paymentAdapter);
                                // The adapter is created over the already filled list, so the rows
                                // appear as soon as it is set.
                                paymentAdapter.notifyDataSetChanged();
                            } else {
                                paymentAvailableLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Covers a response that is neither flagged as an error nor marked as
                            // a success.
                            paymentAvailableLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A null response body is treated like an empty list.
                    paymentAvailableLayout.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            // Any exception is only printed, and the screen keeps whatever it showed before.
            e.printStackTrace();

        } catch (OutOfMemoryError e) {
            ErrorLogger.logOutOfMemory(this.toString(), e);
        }

    }

    @Override
    public void onMapResponse(Map map, int i) {

    }

    @Override
    public void onErrorResponse(VolleyError error, int resultCode) {
        // While the activity is finishing, no dialog is built on the closing window and only the
        // spinner is dismissed.
        if (!isFinishing()) {
            if (error instanceof TimeoutError) {
                UiHelper.dismissProgress();
                String errorMessage = getResources().getString(R.string.timeout_error);
                showErrorDialog(errorMessage, EventPaymentActivity.this, resultCode);
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissProgress();
                String errorMessage = getResources().getString(R.string.no_connection);
                showErrorDialog(errorMessage, EventPaymentActivity.this, resultCode);
            } else if (error instanceof com.android.volley.AuthFailureError) {
                UiHelper.dismissProgress();
                String errorMessage = getResources().getString(R.string.auth_failure);
                showErrorDialog(errorMessage, EventPaymentActivity.this, resultCode);
            } else if (error instanceof ServerError) {
                UiHelper.dismissProgress();
                String errorMessage = getResources().getString(R.string.server_eror);
                showErrorDialog(errorMessage, EventPaymentActivity.this, resultCode);
            } else if (error instanceof NetworkError) {
                UiHelper.dismissProgress();
                String errorMessage = getResources().getString(R.string.netowork_error);
                showErrorDialog(errorMessage, EventPaymentActivity.this, resultCode);
            } else {
                UiHelper.dismissProgress();
                String errorMessage = getResources().getString(R.string.webservice_error);
                showErrorDialog(errorMessage, EventPaymentActivity.this, resultCode);
            }
        } else {
            UiHelper.dismissProgress();
        }
    }

    /**
     * Public, and also called from onRetry. Each call builds a fresh parameter map from the
     * current session values.
     */
    public void fetchPaymentListing() {
        try {
            final Map<String, String> params = new HashMap<>();
            params.put("task", "paymentListing");
            params.put("option", "Event");
            params.put("user_id", sessionManager.getUserId());
            params.put("session_id", sessionManager.getSessionId());

            Log.e("setupParams", params.toString());

            // When offline, only an alert is shown: no spinner, no request and no callback.
            if (NetworkUtils.isNetworkAvailable(this)) {

                GsonRequest<PaymentListResponse> request = new GsonRequest<>(Request.Method.POST,
                        "https://portal.example/TWS_2021/index.php", this, this,
                        RequestCodes.PAYMENT_LISTING, PaymentListResponse.class);
                // Caching is turned off, so every call, retries included, goes to the network.
                request.setShouldCache(false);
                request.setParams(params);
                // The timeout starts at 30 s and grows by itself times the 1.0 multiplier on each
                // of 3 retries: 30, 60, 120 and 240 s, about 450 s in total before onErrorResponse
                // receives a TimeoutError.
                request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 3, 1.0F));

                // The spinner is shown only after the request is built. Every outcome dismisses
                // it, in either onResponse(Object, int) or onErrorResponse(VolleyError, int).
                UiHelper.showProgress(this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();

        } catch (OutOfMemoryError e) {
            ErrorLogger.logOutOfMemory(this.toString(), e);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // super.onCreate sits inside the try, so any exception during setup is logged instead
            // of escaping onCreate.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_eventpayment_details);
            AppUtils.setupToolbarWithBack(getResources().getString(R.string.event_payment_title), this);
            paymentList = (RecyclerView) findViewById(R.id.paymentDetailsList);
            paymentAvailableLayout = (LinearLayout) findViewById(R.id.payment_available);
            sessionManager = new AppPreferences(EventPaymentActivity.this);

            // Runs after sessionManager is created because it reads ids from it.
            fetchPaymentListing();

            // The deposit alert is shown right after the request is queued, so it appears while
            // the listing is still loading.
            AppUtils.showAlert(getResources().getString(R.string.security_deposite_details), EventPaymentActivity.this);
        } catch (Exception e) {
            ErrorLogger.logException(this.toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logOutOfMemory(this.toString(), e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home button behaves like the system back key.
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

    @Override
    protected void onStart() {
        super.onStart();
        // Each start call here is paired with the matching end call in onStop.
        com.analytics.tracking.SessionTracker.startSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.analytics.tracking.SessionTracker.endSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
