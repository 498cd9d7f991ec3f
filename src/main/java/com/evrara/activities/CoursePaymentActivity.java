/*
 * Loads the signed-in user's course list from the server and shows it, opening
 * CoursePaymentDetailsActivity with the course id when a row is long-pressed. onCreate binds the
 * views and creates AppPreferences, then calls loadCourses. That method posts a CourseList request
 * tagged with request code 571 through the shared Volley queue while a progress dialog is shown.
 * Volley calls back into onResponse or onErrorResponse on this activity, and both close the
 * progress dialog. The error paths offer a retry dialog that runs loadCourses again. An empty
 * course list swaps the RecyclerView for the empty-state layout.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.Context;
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
import com.evrara.adapters.CourseListAdapter;
import com.evrara.models.CourseListResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.ItemClickListener;
import com.evrara.utils.UiHelper;
import com.evrara.utils.RecyclerTouchListener;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.AppPreferences;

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

public class CoursePaymentActivity extends AppCompatActivity implements Response.Listener, Response.ErrorListener {

    /**
     * Read by loadCourses for the user and session ids, so it must be set before the first load.
     */
    AppPreferences session;
    private RecyclerView paymentList;
    private LinearLayout emptyLayout;
    /**
     * Holds the last parsed course list response and is replaced on each callback for code 571.
     */
    private CourseListResponse paymentResponse;

    /**
     * Builds a cancelable alert whose neutral retry button passes the failed request's code to
     * retryFromDialog, so the retry reissues the same call.
     */
    private void showErrorDialog(String message, Context context, int requestCode) {
        new AlertDialog.Builder(context, 3).setMessage(message).setTitle(getString(R.string.Alert)).setIcon(R.mipmap.app_icon).setCancelable(true).setNeutralButton(R.string.retry, (DialogInterface.OnClickListener) (dialog, which) -> retryFromDialog(requestCode, dialog, which)).show();
    }

    private void retryFromDialog(int requestCode, DialogInterface dialog, int which) {
        // Only the course list request (code 571) is retried; for any other code the dialog just
        // closes.
        if (requestCode == 571) {
            loadCourses();
        }
        dialog.dismiss();
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Responses for other request codes are ignored, but the progress dialog is still
        // dismissed at the end.
        if (requestCode == 571) {
            if (response != null) {
                paymentResponse = (CourseListResponse) response;
                // A server-side error flag wins over any data: the message is shown and the list
                // views are left as they were.
                if (paymentResponse.isError()) {
                    AppUtils.showInfoAlert(getResources().getString(R.string.oops), paymentResponse.getMessage(), this);
                } else {
                    if (paymentResponse.getCourses().isEmpty()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        paymentList.setVisibility(View.GONE);
                    } else {
                        paymentList.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        // Copied into a new list that both the adapter and the long-press handler
                        // use, so a position from the touch listener indexes the same rows the
                        // adapter drew.
                        ArrayList<CourseListResponse.Course> courses = new ArrayList<>(paymentResponse.getCourses());
                        CourseListAdapter adapter = new CourseListAdapter(this, courses);
                        paymentList.setLayoutManager(new LinearLayoutManager(this));
                        paymentList.setItemAnimator(new DefaultItemAnimator());
                        paymentList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                        paymentList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        paymentList.addOnItemTouchListener(new RecyclerTouchListener(this, paymentList, new ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                            }

                            @Override
                            public void onItemLongClick(View view, int position) {
                                // Long press passes the pressed course's id to the details screen;
                                // a plain tap does nothing because onItemClick is empty.
                                AppUtils.openActivityWithExtra(CoursePaymentActivity.this, CoursePaymentDetailsActivity.class,courses.get(position).getCourseId());
                            }
                        }));
                    }
                }
            }
        }
        UiHelper.dismissProgress();
    }

    /**
     * Map-shaped responses are not used by this screen.
     */
    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // The instanceof chain goes from specific to general: in Volley, NoConnectionError extends
        // NetworkError, so testing NetworkError first would hide the no-connection message. Each
        // branch dismisses progress before its dialog appears.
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

    public void loadCourses() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.TASK, "CourseList");
            params.put("user_id", session.getUserId());
            params.put("session_id", session.getSessionId());
            params.put(ApiConstants.OPTION, "Courses");
            // Logs only the parameter names, never the user or session values.
            Log.e("setupParams", params.keySet().toString());
            // Offline, no request is queued and no progress dialog is shown, so the user only sees
            // an alert and nothing is retried automatically.
            if (NetworkUtils.isConnected(this)) {
                GsonRequest request = new GsonRequest<>(Request.Method.POST, ApiConstants.BASE_URL, this, this, 571, CourseListResponse.class);
                request.setShouldCache(false);
                request.setParams(params);
                // 30 second timeout per attempt, up to 3 retries, and a backoff multiplier of 1.0,
                // so every retry waits the same 30 seconds; the worst case is four attempts, about
                // 120 seconds.
                request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 3, 1.0f));
                // Progress is shown only once the request is fully configured; onResponse and
                // onErrorResponse are responsible for dismissing it.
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
        super.onCreate(savedInstanceState);
        // Views and session must be assigned before loadCourses, since the request builder and the
        // response callback use them.
        try {
            setContentView(R.layout.activity_course_payment);
            session = new AppPreferences(this);
            AppUtils.setupToolbarWithBack(getResources().getString(R.string.my_courses), this);
            paymentList = findViewById(R.id.paymentStudent);
            emptyLayout = findViewById(R.id.student_unavailable);
            loadCourses();
            AppUtils.logUserAction(getResources().getString(R.string.connect_payments), this);
        } catch (Exception ex) {
            ex.printStackTrace();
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

}
