/*
 * Builds one TutorPayment/GetPaymentDetails request from the stored connect id and tutor id,
 * queues it from onCreate, and fills the list from the reply. A non-empty payment list hides the
 * empty view and binds the adapter, while a null or empty list shows the empty view instead.
 * Errors in reading the reply are logged, and network failures get an alert.
 */
package com.evrara.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.adapters.PaymentDetailsAdapter2;
import com.evrara.model.PaymentsResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Payments received for one connect. PaymentsFragment stores the tapped connect's id in the
 * preferences (rowID) before opening this screen.
 */
public class PaymentDetailsActivity extends AppCompatActivity implements Response.Listener, Response.ErrorListener {

    private ListView paymentsList;
    /**
     * The "no payments" panel; its visibility is set only once a reply with code 323 arrives.
     */
    private LinearLayout paymentsEmptyView;
    private AppPreferences sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demopayment_details);
        AppUtils.setupToolbarWithBack("Payment Details", this);
        paymentsList = (ListView) findViewById(R.id.paymentDetailsList);
        paymentsEmptyView = (LinearLayout) findViewById(R.id.payment_available);
        sessionManager = new AppPreferences(this);
        loadPaymentDetails();
    }

    private void loadPaymentDetails() {
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.Endpoints.ConnectRequest.optionKey, "TutorPayment");
        params.put(ApiConstants.Endpoints.ConnectRequest.taskKey, "GetPaymentDetails");
        // The stored connect id is read once, when the request is built, so it must already be
        // stored when this screen opens.
        params.put(ApiConstants.Endpoints.ConnectRequest.connectIdKey, sessionManager.getRowId());
        params.put(ApiConstants.Endpoints.ConnectRequest.tutorIdKey, sessionManager.getUserId());
        if (NetworkUtils.isNetworkAvailable(this)) {
            GsonRequest<PaymentsResponse> request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.ConnectRequest.url,
                    this, this, ApiConstants.Endpoints.RequestCodes.requestCode323, PaymentsResponse.class);
            request.setShouldCache(false);
            request.setParams(params);
            // 30-second timeout and up to three retries; the last argument, 1, is the backoff
            // multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1));
            UiHelper.showLoading(this);
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Closed before any check, so the loading view does not stay up after a reply.
        UiHelper.dismissLoading();
        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode323 && response != null) {
                ArrayList<PaymentsResponse.Payment> payments = ((PaymentsResponse) response).getPayments();
                // A null list and an empty list both lead to the empty view; zero payments, for
                // example, shows the panel and leaves the list without an adapter.
                if (payments != null && !payments.isEmpty()) {
                    paymentsEmptyView.setVisibility(View.GONE);
                    paymentsList.setAdapter(new PaymentDetailsAdapter2(this, payments));
                    // Called after setAdapter, so it works on the new rows.
                    ListViewHeightUtils.setListViewHeight(paymentsList);
                } else {
                    paymentsEmptyView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // A cast or data error is only logged, and the empty view keeps its earlier state.
            ErrorLogger.logError(toString(), e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // A failure leaves the list and the empty view as they were; only the alert is shown.
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as the back button; other items get the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
