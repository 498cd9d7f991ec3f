/*
 * Loads and shows the class schedule for one course, whose id arrives in the intent's route_from
 * extra. onCreate sets the layout and toolbar. bindViews then looks up the views, creates
 * AppPreferences and reads the course id. Only after that does loadSchedule post a ScheduleDetails
 * request, tagged with request code 573, to a fixed endpoint. onResponse shows the schedule in a
 * RecyclerView, or a TextView saying it is unavailable when the server reports failure or an empty
 * list. Network errors produce a retry dialog that reissues the same request, unless the activity
 * is already finishing.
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
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evrara.R;
import com.evrara.adapters.ScheduleListAdapter;
import com.evrara.models.ScheduleResponse;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CourseScheduleActivity extends AppCompatActivity implements Response.Listener, Response.ErrorListener {
    private RecyclerView scheduleList;
    private TextView unavailableView;
    private AppPreferences session;
    private String courseId;
    /**
     * Recreated on each response, so a reload replaces earlier schedule rows rather than appending
     * to them.
     */
    private ArrayList<ScheduleResponse.ScheduleItem> scheduleItems;

    /**
     * Cancelable alert whose retry button hands the failed request code to retryFromDialog.
     */
    private void showErrorDialog(String message, Context context, int requestCode) {
        new AlertDialog.Builder(context, 3).setMessage(message).setTitle("Alert !").setCancelable(true).setNeutralButton(R.string.retry, (DialogInterface.OnClickListener) (dialog, which) -> retryFromDialog(requestCode, dialog, which)).show();
    }

    private void loadSchedule() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("task", "ScheduleDetails");
            params.put("option", "Courses");
            params.put("course_id", courseId);
            params.put("user_id", session.getUserId());
            params.put("session_id", session.getSessionId());
            Log.e("tutor List param", params.keySet().toString());
            if (NetworkUtils.isConnected(this)) {
                // Request code 573 is what onResponse and retryFromDialog match on, so all three
                // must stay in step.
                GsonRequest request = new GsonRequest<>(Request.Method.POST, "https://api.tutoring.example/TWS_2021/index.php", this, this, 573, ScheduleResponse.class);
                request.setShouldCache(false);
                request.setParams(params);
                // 30 seconds per attempt, up to 3 retries, and a multiplier of 1.0 so the timeout
                // does not grow; at most four attempts in total.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showProgress(this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                // Offline, no request is queued, so there is no progress dialog to dismiss.
                UiHelper.showAlert(getResources().getString(R.string.no_connection), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        scheduleList = findViewById(R.id.rv_schedule_class);
        unavailableView = findViewById(R.id.unavailable);
        session = new AppPreferences(this);
        // loadSchedule needs both session and courseId, so this method must run first.
        courseId = getIntent().getStringExtra(getString(R.string.route_from));
    }

    private void retryFromDialog(int requestCode, DialogInterface dialog, int which) {
        if (requestCode == 573) {
            loadSchedule();
        }
        dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_schedule);
        AppUtils.setupToolbarWithBack(getString(R.string.course_schedule), this);
        // Must come before loadSchedule, which reads the session and courseId set here.
        bindViews();
        loadSchedule();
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
    public void onResponse(Object response, int requestCode) {
        try {
            if (requestCode == 573) {
                if (response != null) {
                    ScheduleResponse scheduleResponse = (ScheduleResponse) response;
                    // isError and isSuccess are checked separately: an error shows the server
                    // message, while a response that is neither an error nor a success falls to
                    // the unavailable view.
                    if (scheduleResponse.isError()) {
                        AppUtils.showInfoAlert(getResources().getString(R.string.oops), scheduleResponse.getMessage(), this);
                    } else {
                        scheduleItems = new ArrayList<>();
                        if (scheduleResponse.isSuccess()) {
                            // A null schedule and an empty one both count as no classes.
                            if (scheduleResponse.getSchedule() == null || scheduleResponse.getSchedule().isEmpty()) {
                                scheduleList.setVisibility(View.GONE);
                                unavailableView.setVisibility(View.VISIBLE);
                            } else {
                                scheduleList.setVisibility(View.VISIBLE);
                                unavailableView.setVisibility(View.GONE);
                                scheduleItems.addAll(scheduleResponse.getSchedule());
                                ScheduleListAdapter adapter = new ScheduleListAdapter(scheduleItems, this);
                                LinearLayoutManager manager = new LinearLayoutManager(this);
                                // The layout manager and adapter are set fresh on every successful
                                // response.
                                scheduleList.setLayoutManager(manager);
                                scheduleList.setAdapter(adapter);
                            }
                        } else {
                            scheduleList.setVisibility(View.GONE);
                            unavailableView.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
            // Dismissed after handling, also for responses with other request codes.
            UiHelper.dismissProgress();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        UiHelper.dismissProgress();
        // Skips the dialog while the activity is finishing, so no alert is shown over a screen
        // that is closing.
        if (!isFinishing()) {
            // NoConnectionError extends NetworkError in Volley, so it is tested first; otherwise
            // the NetworkError branch would take it.
            if (error instanceof TimeoutError) {
                showErrorDialog(getResources().getString(R.string.timeout_error), this, requestCode);
            } else if (error instanceof NoConnectionError) {
                showErrorDialog(getResources().getString(R.string.no_connection), this, requestCode);
            } else if (error instanceof com.android.volley.AuthFailureError) {
                showErrorDialog(getResources().getString(R.string.auth_failure), this, requestCode);
            } else if (error instanceof ServerError) {
                showErrorDialog(getResources().getString(R.string.server_eror), this, requestCode);
            } else if (error instanceof NetworkError) {
                showErrorDialog(getResources().getString(R.string.netowork_error), this, requestCode);
            } else {
                showErrorDialog(getResources().getString(R.string.webservice_error), this, requestCode);
            }
        }
    }
}
