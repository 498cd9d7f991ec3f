/*
 * Fetches the signed-in user's order history from the redeem-order endpoint and shows it in a
 * list, or an empty-state layout when the list is empty. onCreate builds the session, the push
 * helper and analytics, then initViews finds the views and calls loadHistory. loadHistory posts a
 * form request through the shared Volley queue with this activity as both success and error
 * listener, tagged with orderHistoryRequest so the callbacks can tell it apart. onResponse fills a
 * fresh adapter or shows a confirm dialog when the server reports a failed auth status, while
 * onErrorResponse maps each Volley error type to a message in a retry dialog that calls
 * loadHistory again. Lifecycle callbacks forward to moeHelper and pair session tracking and Google
 * Analytics start and stop calls.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.evrara.R;
import com.evrara.adapters.OrderHistoryAdapter;
import com.evrara.model.OrdersResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ConfirmDialog;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.Resettable;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the activity which shows user's order history
 */
public class VoucherHistoryActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener, Resettable {
    /**
     * Shown only when the server returns at least one order; hidden when the list is empty.
     */
    private ListView listView;
    private AppPreferences session;
    private MoEHelper moeHelper;
    private Tracker analytics;
    /**
     * Shown in place of listView when the order list comes back empty.
     */
    private LinearLayout emptyLayout;
    /**
     * Rebuilt as a new list on every non-empty response, so results never accumulate across
     * reloads or retries.
     */
    private ArrayList<OrdersResponse.Order> vouchers;
    /**
     * Recreated on every non-empty response and bound to the vouchers list built alongside it.
     */
    private OrderHistoryAdapter adapter;

    /**
     * This method is invoked when there is an error in fetching the results. Provides a retry dialog
     */
    @SuppressWarnings("deprecation")
    private void showRetryDialog(String message, VoucherHistoryActivity activity, final int requestCode) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, 3);
        alert.setMessage(message).setTitle("Alert" + " " + "!").setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Only the order history request code triggers a reload; any other
                                // code just closes the dialog.
                                if (requestCode == ApiConstants.Endpoints.RequestCodes.orderHistoryRequest) {
                                    loadHistory();
                                }
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Initializes views
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.order_history_list);
        emptyLayout = (LinearLayout) findViewById(R.id.unavailable);
        loadHistory();
    }

    /**
     * This method requests for the user's order history
     */
    public void loadHistory() {
        try {
            // Every parameter comes from the session, so session must be set before this runs;
            // onCreate does that before initViews.
            Map<String, String> params = new HashMap<String, String>();
            params.put(ApiConstants.Endpoints.RedeemOrder.serviceKey, "order_history");
            params.put(ApiConstants.Endpoints.RedeemOrder.userIdKey, session.getUserId());
            params.put(ApiConstants.Endpoints.RedeemOrder.builderKey, session.getBuilder());
            Log.e("params", params.toString());
            // When offline, no loader is shown and nothing is queued, so no callback will arrive
            // to dismiss anything.
            if (NetworkUtils.isConnected(this)) {
                GsonRequest<OrdersResponse> gsonRequest = new GsonRequest<OrdersResponse>
                        (Request.Method.POST,
                                ApiConstants.Endpoints.RedeemOrder.url,
                                this,
                                this,
                                ApiConstants.Endpoints.RequestCodes.orderHistoryRequest,
                                OrdersResponse.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                // Volley's default policy grows the timeout by the multiplier on each retry, so
                // the attempts wait 30, 60, 120 and 240 seconds, four tries in all.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000, 3,
                        1.0f));
                // Every branch of onErrorResponse and each path of onResponse for this request
                // code dismisses this loader.
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
            } else {
                String externet_error = getResources().getString(R.string.no_internet_available);
                UiHelper.showAlert(externet_error, this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * Called when the request fails; shows a retry dialog matching the kind of error
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested before
        // the NetworkError branch or its own message would never be used.
        if (error instanceof TimeoutError) {
            UiHelper.dismissLoading();
            String timeout_error = getResources().getString(R.string.timeout_error);
            showRetryDialog(timeout_error, this, requestCode);
        } else if (error instanceof NoConnectionError) {
            String timeout_error = getResources().getString(R.string.no_connection);
            UiHelper.dismissLoading();
            showRetryDialog(timeout_error, this, requestCode);
        } else if (error instanceof AuthFailureError) {
            String timeout_error = getResources().getString(R.string.auth_failure);
            UiHelper.dismissLoading();
            showRetryDialog(timeout_error, this, requestCode);
        } else if (error instanceof ServerError) {
            String timeout_error = getResources().getString(R.string.server_eror);
            UiHelper.dismissLoading();
            showRetryDialog(timeout_error, this, requestCode);
        } else if (error instanceof NetworkError) {
            String timeout_error = getResources().getString(R.string.netowork_error);
            UiHelper.dismissLoading();
            showRetryDialog(timeout_error, this, requestCode);
        } else {
            String timeout_error = getResources().getString(R.string.webservice_error);
            UiHelper.dismissLoading();
            showRetryDialog(timeout_error, this, requestCode);
        }
    }

    /**
     * Called with the server's response to the order history request
     */
    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            // Both the request code and the response are checked, so an unrelated or empty
            // callback leaves the views untouched.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.orderHistoryRequest) {
                if (response != null) {
                    OrdersResponse resp = (OrdersResponse) response;
                    // A null auth status makes equals throw a NullPointerException, which the
                    // catch below turns into the generic error alert.
                    if (resp.getAuthStatus().equals(true)) {
                        if (!resp.getOrders().isEmpty()) {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            // The orders are copied into a new list, so later changes to the
                            // response object do not reach the adapter.
                            vouchers = new ArrayList<>();
                            vouchers.addAll(resp.getOrders());
                            adapter = new OrderHistoryAdapter(VoucherHistoryActivity.this, vouchers);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Request succeeded but there are no vouchers
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (resp.getAuthStatus().equals(false)) {
                        String ok = "OK";
                        String message = resp.getMessage().toString();
                        // Passes this activity both as the context and in the last position, which
                        // matches the Resettable type it implements.
                        new ConfirmDialog(this, ok, message, this);
                    }
                }
                // Runs after both the non-null and null response cases, so the loader is cleared
                // even when nothing was shown.
                UiHelper.dismissLoading();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            UiHelper.dismissLoading();
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * Map responses are not used by this activity
     */
    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    /**
     * Clears the session and returns to the login screen
     */
    @Override
    public void onReset() {
        // The stored session is cleared before login starts, so the login screen begins without
        // the old user id.
        session.clear();
        Intent reset_intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TOP removes activities above an existing login screen, and
        // finish closes this one as well.
        reset_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reset_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(reset_intent);
        finish();
    }


    /**
     * This method is called when the activity is created. Normally all initialization is done on this
     * method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_order_history);
            // The title comes from a string resource rather than a fixed caption.
            String caption = getResources().getString(R.string.order_history);
            setTitle(caption);
            session = new AppPreferences(this);
            moeHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            analytics = AnalyticsA.getTracker();

            analytics.setScreenName("VoucherHistoryActivity");
            analytics.send(new HitBuilders.ScreenViewBuilder().build());
            com.analytics.tracking.SessionTracker.onPageView();
            com.analytics.tracking.SessionTracker.logEvent("Voucher History Event");
            // Called last because loadHistory reads the session created above and needs the
            // analytics setup finished first.
            initViews();
        } catch (final Exception e) {
            ErrorLogger.logError(toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * This method gets invoked when a new intent is launched
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Wrapped so an exception from the helper cannot stop the new intent from being
            // handled.
            moeHelper.onNewIntent(this, intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method is invoked when an option menu item gets selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Items other than the home button go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method is invoked when the activity is paused from being active
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * This method is called only when activity's instance is recreated from the saved bundle(when
     * activity's process is killed by android).
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // An exception from the helper is printed instead of stopping the restore.
            moeHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method is invoked when activity gets active
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        // Unlike the other forwarding calls this one is not wrapped, so an exception here is not
        // caught.
        moeHelper.onResume(this);
    }

    /**
     * This method is called for saving the values used in the activity
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // An exception from the helper is printed so the framework's own state saving above
            // still completes.
            moeHelper.onSaveInstanceState(outState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method gets invoked when the activity starts
     */
    @Override
    protected void onStart() {
        super.onStart();
        moeHelper.onStart(this);
        // The session started here is ended in onStop, keeping the two in step for each visible
        // period.
        com.analytics.tracking.SessionTracker.startSession(this);
        // Paired with reportActivityStop in onStop so Google Analytics sees matching start and
        // stop events.
        GoogleAnalytics.getInstance(VoucherHistoryActivity.this).reportActivityStart(VoucherHistoryActivity.this);
    }

    /**
     * This method is invoked when the activity stops
     */
    @Override
    protected void onStop() {
        super.onStop();
        moeHelper.onStop(this);
        // Ends the session begun in onStart.
        com.analytics.tracking.SessionTracker.endSession(this);
        GoogleAnalytics.getInstance(VoucherHistoryActivity.this).reportActivityStop(VoucherHistoryActivity.this);
    }
}
