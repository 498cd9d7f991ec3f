/*
 * Fetches and lists the payments recorded for one course, identified by the course id that the
 * launching intent carries under the route_from key. onCreate binds the ListView and empty-state
 * layout, creates AppPreferences and reads the course id. It then calls fetchPaymentDetails, which
 * posts a GetCoursesPaymentDetails request tagged RequestCodes.PAYMENT_DETAILS. onResponse builds
 * a fresh payment list and adapter each time, or shows the empty layout when the server returns no
 * payments. onErrorResponse shows one generic alert with no retry. onStart and onStop open and
 * close analytics sessions as a pair.
 */
package com.evrara.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evrara.R;
import com.evrara.adapters.PaymentDetailsAdapter;
import com.evrara.model.PaymentsResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.AppPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CoursePaymentDetailsActivity extends AppCompatActivity implements Response.Listener, Response.ErrorListener {
    AppPreferences session;
    LinearLayout emptyLayout;
    private ListView detailsList;
    private String courseId;
    /**
     * Rebuilt on every successful response, so rows from an earlier call never mix with new ones.
     */
    ArrayList<PaymentsResponse.Payment> paymentItems;
    PaymentDetailsAdapter paymentAdapter;

    @Override
    public void onResponse(Object response, int requestCode) {
        // Progress is dismissed before any parsing, so it closes even if the handling below
        // throws.
        UiHelper.dismissProgress();
        try {
            if (requestCode == RequestCodes.PAYMENT_DETAILS) {
                if (response != null) {
                    PaymentsResponse detailsResponse = (PaymentsResponse) response;
                    // A server error flag shows its message and leaves the list and the empty
                    // layout as they were.
                    if (detailsResponse.isError()) {
                        AppUtils.showInfoAlert(getResources().getString(R.string.oops), detailsResponse.getMessage(), this);
                    } else {
                         paymentItems = new ArrayList<>();
                        // Both checks mean the same thing. A null payment list is treated as
                        // empty.
                        if (detailsResponse.getPayments() != null && ((detailsResponse.getPayments().size() > 0) || (!detailsResponse.getPayments().isEmpty()))) {
                            // Only the empty layout is toggled; the ListView keeps its visibility
                            // in both cases.
                            emptyLayout.setVisibility(View.GONE);
                             paymentItems.addAll(detailsResponse.getPayments());
                             // A new adapter wraps the fresh list each time instead of updating
                             // the previous one.
                             paymentAdapter = new PaymentDetailsAdapter(this,paymentItems);
                             detailsList.setAdapter(paymentAdapter);
                             paymentAdapter.notifyDataSetChanged();

                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logOutOfMemory(this.toString(), e);
        }
    }

    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Every failure type gets the same webservice error alert, with no retry button, unlike
        // the retry dialog in CoursePaymentActivity.
        UiHelper.dismissProgress();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
    }

    public void fetchPaymentDetails() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.TASK, "GetCoursesPaymentDetails");
            // courseId is set in onCreate, so this method must not run before the intent extra has
            // been read.
            params.put("course_id", courseId);
            params.put(ApiConstants.OPTION, "TutorCoursesPayment");
            params.put("user_id", session.getUserId());
            params.put("session_id", session.getSessionId());
            Log.e("setupParams", params.keySet().toString());
            if (NetworkUtils.isConnected(this)) {
                GsonRequest request = new GsonRequest<>(Request.Method.POST, ApiConstants.BASE_URL, this, this, RequestCodes.PAYMENT_DETAILS, PaymentsResponse.class);
                request.setShouldCache(false);
                request.setParams(params);
                // Same policy as the course list: 30 seconds per attempt, up to 3 retries, and a
                // multiplier of 1.0 so the timeout never grows.
                request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 3, 1.0f));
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
        // Any exception during setup, including layout inflation, is logged through ErrorLogger.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_payment_details);
            AppUtils.setupToolbarWithBack("Payment Details", this);
            detailsList = findViewById(R.id.paymentDetailsList);
            emptyLayout = findViewById(R.id.payment_available);
            session = new AppPreferences(this);
            // The course id travels in the route_from extra.
            courseId = getIntent().getStringExtra(getResources().getString(R.string.route_from));
            com.analytics.tracking.SessionTracker.onPageView();
            com.analytics.tracking.SessionTracker.logEvent("Payments Details Events");
            // Called last, once session and courseId are set, because the request reads both.
            fetchPaymentDetails();
        } catch (Exception ex) {
            ErrorLogger.logException(this.toString(), ex);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logOutOfMemory(this.toString(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the analytics session and reports the activity start; onStop reverses both,
        // keeping them paired with the visible lifetime.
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
