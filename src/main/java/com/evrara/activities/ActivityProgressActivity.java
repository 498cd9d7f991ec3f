/*
 * Fetches a student's activity report from the server and shows it as a list, or as an empty-state
 * view when no activities come back. onCreate builds the preferences helper and finds the views,
 * then calls loadReport, which posts a Volley request tagged with request code 143 and shows a
 * loader. The activity is both the success and the error listener, so onResponse or
 * onErrorResponse closes that loader. Request errors, and exceptions while handling a response,
 * open a dialog whose Retry button calls loadReport again through onRetryClick.
 */
package com.evrara.activities;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.adapters.ActivityReportAdapter;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.model.ActivityList;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity Progress Activity class
 */
public class ActivityProgressActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener{

    /**
     * Filled only by onResponse, and hidden in favour of unavailableView when the report has no
     * activities.
     */
    private ListView reportList;
    /**
     * Replaced by a new list on each handled response, so a retry replaces earlier results instead
     * of appending to them.
     */
    private ArrayList<ActivityList.ActivityItem> items;
    private ActivityReportAdapter adapter;
    private AppPreferences sessionHelper;
    private LinearLayout unavailableView;

    /**
     * api call to get Activity list of student
     */
    private void loadReport() {
        // The server tells calls on the shared endpoint apart by the task and option values. The
        // subject and connect ids are read from preferences on every call, so a retry uses
        // whatever is stored at that moment.
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "ActivityReport");
        params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Reports");
        params.put(ApiConstants.Endpoints.CommonKeys.subjectIdKey, sessionHelper.getSubjectId());
        params.put(ApiConstants.Endpoints.CommonKeys.connectIdKey, sessionHelper.getRowIdOrNull());
        Log.e("params ", params.toString());
        // Without a network the request is not queued and no loader is shown; only the no-internet
        // alert appears, not the local Retry dialog.
        if (NetworkUtils.isNetworkAvailable(this)) {
            GsonRequest<ActivityList> activityUpdate = new GsonRequest<>(
                    Request.Method.POST, // POST
                    ApiConstants.Endpoints.CommonKeys.url,
                    this,
                    this,
                    ApiConstants.Endpoints.RequestCodes.requestCode143,
                    ActivityList.class);
            // Caching is off so every call, retries included, reaches the server. In Volley's
            // DefaultRetryPolicy a backoff multiplier of 1 doubles the timeout on each retry, so
            // the four attempts wait 30, 60, 120 and 240 seconds.
            activityUpdate.setShouldCache(false);
            activityUpdate.setParams(params);
            activityUpdate.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
            UiHelper.showLoading(this);
            VolleySingleton.getInstance(this)
                    .addToRequestQueue(activityUpdate);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        }

    }



    /**
     * Error callback. Once the activity is finishing it only closes the loader, because building a
     * dialog on a finishing activity can fail.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        UiHelper.dismissLoading();
        if (!isFinishing()) {
            // In Volley NoConnectionError is a subclass of NetworkError, so it must be tested
            // first or it would get the general network message. Anything not matched, such as a
            // parse error, falls through to the generic service error.
            String errorMessage = error instanceof TimeoutError ? getResources().getString(R.string.timeout_error) :
                    error instanceof NoConnectionError ? getResources().getString(R.string.no_connection) :
                            error instanceof AuthFailureError ? getResources().getString(R.string.auth_failure) :
                                    error instanceof ServerError ? getResources().getString(R.string.server_eror) :
                                            error instanceof NetworkError ? getResources().getString(R.string.netowork_error) : getResources().getString(R.string.webservice_error);
            // The request id travels into the dialog so that Retry knows which call to repeat.
            showAlert(errorMessage, this, requestId);
        }
    }

    @Override
    public void onResponse(Object response, int requestId) {
        try {
            // Only request code 143 is handled here; a response carrying any other code does
            // nothing.
            if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode143) {
                if (response!=null) {
                    // The cast holds because the request was built with ActivityList.class. A null
                    // activities list would throw on the next check and end in the catch block's
                    // Retry alert.
                    ActivityList activityList = (ActivityList) response;
                    items = new ArrayList<>();
                    if (!activityList.getActivities().isEmpty()) {
                        items.addAll(activityList.getActivities());
                        // A fresh adapter is attached on each success. setListViewHeight is called
                        // after setAdapter because it sizes the list from the rows that the
                        // adapter supplies.
                        adapter = new ActivityReportAdapter(this, items);
                        reportList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        ListViewHeightUtils.setListViewHeight(reportList);
                        UiHelper.dismissLoading();
                    }else {
                        // For an empty report the placeholder is shown and the list hidden; the
                        // loader is closed by the call that follows this block.
                        unavailableView.setVisibility(View.VISIBLE);
                        reportList.setVisibility(View.GONE);
                    }

                }
                // This call also runs for a null response, so the loader is closed for every
                // response with code 143 that does not throw.
                UiHelper.dismissLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            // Any exception while binding the response is reported with the generic service error
            // and offers a Retry.
            showAlert(getResources().getString(R.string.webservice_error), this, requestId);
        }

    }

    /**
     * Header callback required by the listener interface; the headers and status code are not
     * used.
     */
    @Override
    public void onMapResponse(Map headers, int statusCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_progress);
            // The preferences helper must exist before loadReport runs, because loadReport reads
            // the subject and connect ids from it.
            sessionHelper = new AppPreferences(this);
            AppUtils.showAlert("Activity Report", this);
            reportList = (ListView) findViewById(R.id.activityReportList);
            unavailableView = (LinearLayout) findViewById(R.id.unavailable);
            // The report is requested once per creation of the activity; coming back to it does
            // not reload the list.
            loadReport();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's home/up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * alert dialog to show the information if any errors pertaining to API responses
     * @param message message to be shown in the dialog
     * @param activity Activity referrence to Context
     * @param requestCode refers to the different API
     */
    private void showAlert(String message, Activity activity, final int requestCode) {
        // Builds a framework AlertDialog with the Holo light theme. Because it is cancelable, the
        // back key can close it without retrying.
        new android.app.AlertDialog.Builder(activity, android.app.AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> onRetryClick(requestCode,dialog,which))
                .show();
    }

    /**
     * listener for Retry button in Alert Dialog
     * @param requestCode refers to the different API
     * @param dialog dialog itself
     * @param which refers to the button within the dialog
     */
    private void onRetryClick(int requestCode, DialogInterface dialog, int which) {
        // Only code 143 triggers a reload; the dialog closes in every case.
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode143) {
            loadReport();
        }
        dialog.dismiss();
    }

}
