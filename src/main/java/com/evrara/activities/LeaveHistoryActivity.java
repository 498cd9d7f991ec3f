/*
 * Lists the user's leave records from the server, with pull-to-refresh and a retryable error
 * dialog. fetchLeaves posts option "Leave", task "GetLeaves" and the user id under requestCode123.
 * onResponse shows the list in a fresh LeaveAdapter, or swaps in the unavailable view when the
 * list is null or empty. The response and error paths stop the swipe spinner and dismiss the
 * loading indicator, and the error dialog's retry calls fetchLeaves again.
 * LeaveApplicationFragment can change the action bar title through selectScreen.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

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
import com.evrara.adapters.LeaveAdapter;
import com.evrara.fragments.LeaveApplicationFragment;
import com.evrara.model.LeavesResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LeaveHistoryActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener, LeaveApplicationFragment.OnFragmentInteractionListener {

    private LinearLayout unavailableView;
    private RecyclerView leaveRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppPreferences prefs;

    /**
     * Called from onCreate, from pull-to-refresh and from the error dialog's retry.
     */
    private void fetchLeaves() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("option","Leave");
            params.put("task", "GetLeaves");
            params.put("user_id", prefs.getUserId());
            Log.e("callLeaveListWS", params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                // A 30 s first timeout and one retry. With multiplier 1.0 the retry's timeout
                // doubles to 60 s.
                GsonRequest<LeavesResponse> fetchEventRequest = new GsonRequest<>(Request.Method.POST, "https://www.tutorapp.example/TWS03052019/index.php", this, this, ApiConstants.Endpoints.RequestCodes.requestCode123, LeavesResponse.class);
                fetchEventRequest.setShouldCache(false);
                fetchEventRequest.setParams(params);
                fetchEventRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(fetchEventRequest);
            } else {
                // Without a network no response will arrive, so the refresh spinner is stopped
                // here instead.
                if (null != swipeRefreshLayout) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                UiHelper.showAlert("Connect your internet",this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void retryRequest(int requestcode, DialogInterface dialog, int which) {
        // Only requestCode123 reissues its request. Any other code just closes the dialog.
        if (requestcode == ApiConstants.Endpoints.RequestCodes.requestCode123) {
            fetchLeaves();
        }
        dialog.dismiss();
    }

    /**
     * Builds an alert with one neutral button that passes the failing request code to
     * retryRequest. Cancelling the dialog does not retry.
     */
    private void showErrorDialog(String error, Activity context, int requestcode) {
        new AlertDialog.Builder(context, 3)
                .setMessage(error)
                .setTitle("Alert !")
                .setIcon(R.mipmap.app_icon)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> retryRequest(requestcode, dialog, which))
                .show();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        // The spinner and loading indicator are cleared even while the activity is finishing. Only
        // the dialog is skipped then, because showing a dialog over a finishing activity's window
        // can fail.
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(false);
        }
        UiHelper.dismissLoading();
        if (!isFinishing()) {
            String errorMsg = "";
            // The first matching type wins. NoConnectionError is tested before NetworkError, its
            // Volley superclass, so it gets its own message.
            if (volleyError instanceof TimeoutError) {
                errorMsg = getResources().getString(R.string.timeout_error);
            } else if (volleyError instanceof NoConnectionError) {
                errorMsg = getResources().getString(R.string.no_connection);
            } else if (volleyError instanceof AuthFailureError) {
                errorMsg = getResources().getString(R.string.auth_failure);
            } else if (volleyError instanceof ServerError) {
                errorMsg = getResources().getString(R.string.server_eror);
            } else if (volleyError instanceof NetworkError) {
                errorMsg = getResources().getString(R.string.netowork_error);
            } else {
                errorMsg = getResources().getString(R.string.webservice_error);
            }
            showErrorDialog(errorMsg, LeaveHistoryActivity.this, requestCode);
        }
    }

    @Override
    public void onResponse(Object o, int requestCode) {
        try {
            // The spinner stops for every response, whatever its request code.
            if (null != swipeRefreshLayout) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode123) {
                if (o == null) {
                    UiHelper.dismissLoading();
                    return;
                }
                LeavesResponse response = (LeavesResponse) o;
                // A null leaves list is treated the same as an empty one.
                if (response.getLeaves() != null && !response.getLeaves().isEmpty()) {
                    unavailableView.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    leaveRecyclerView.setVisibility(View.VISIBLE);
                    // The server list is copied into a new ArrayList. A new adapter and layout
                    // manager are set on each load, replacing the previous ones.
                    ArrayList<LeavesResponse.Leave> list = new ArrayList<>(response.getLeaves());
                    LeaveAdapter mAdapter = new LeaveAdapter(this, list);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                    leaveRecyclerView.setLayoutManager(mLayoutManager);
                    leaveRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    leaveRecyclerView.setAdapter(mAdapter);
                    UiHelper.dismissLoading();
                    mAdapter.notifyDataSetChanged();
                } else {
                    // When the list is empty, the swipe layout is hidden together with the list,
                    // so only the unavailable view shows.
                    swipeRefreshLayout.setVisibility(View.GONE);
                    leaveRecyclerView.setVisibility(View.GONE);
                    unavailableView.setVisibility(View.VISIBLE);
                    UiHelper.dismissLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The loading indicator is also dismissed when handling the response throws, for
            // example a ClassCastException from the cast above.
            UiHelper.dismissLoading();
        }
    }

    @Override
    public void selectScreen(String screen) {
        // Called by LeaveApplicationFragment through its listener interface, to set the action bar
        // title to the screen name it passes.
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.setTitle(screen);
    }

    @Override
    public void onMapResponse(Map map, int status) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_leave_history);
            AppUtils.setupToolbarWithBack(getResources().getString(R.string.leave_history), this);
            // prefs must exist before fetchLeaves runs, because the request reads the user id from
            // it.
            prefs = new AppPreferences(this);
            // The views are looked up before fetchLeaves, whose no-network path touches
            // swipeRefreshLayout.
            unavailableView = findViewById(R.id.unavailable);
            leaveRecyclerView = findViewById(R.id.leave_recyclerView);
            swipeRefreshLayout = findViewById(R.id.swiperefresh);

            fetchLeaves();
            // Pulling to refresh reruns fetchLeaves, which shows the loading indicator as well as
            // the spinner.
            swipeRefreshLayout.setOnRefreshListener(
                    this::fetchLeaves
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
