/*
 * Shows, as a grid, the benchmark-test subjects available in a demo session, and opens a subject's
 * report once its benchmark exam has been attempted. onCreate only finds the views. onResume calls
 * loadSubjects, so the list is fetched again each time the activity comes to the front.
 * loadSubjects posts a Volley request with request code 329 and the demo id. onResponse fills the
 * header text views, keeps only subjects whose first exam has an id other than "0", and attaches
 * the adapter and click listener. Request errors, and exceptions while handling the response, show
 * a dialog whose Retry calls loadSubjects again.
 */
package com.evrara.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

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
import com.evrara.adapters.SubjectAdapter2;
import com.evrara.model.StudentDashboard;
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
 * <p>
 * AfterDemoBench Subjects Activity
 * </p>
 */

public class AfterDemoBenchSubjActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener{

    private AppPreferences sessionHelper;
    /**
     * Holds the filtered subjects in grid order, so a grid position indexes straight into this
     * list; it is rebuilt on each response.
     */
    private ArrayList<StudentDashboard.SubjectDetail> benchmarks;
    private SubjectAdapter2 adapter;
    private GridView subjectsGrid;

    private TextView nameView, boardView, standardView;

    /**
     * Kept as a field, but it is only assigned and used inside onSubjectClick.
     */
    private Intent intent;

    /**
     * on subject click, if the user has already written the benchmark exam, he can view the report
     * @param parent parent of the subjectView
     * @param view subjectView
     * @param position position of the subject
     * @param id id of the subject
     */
    private void onSubjectClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the first exam of the subject is checked. For example, a userAttempt of 2 opens the
        // report, while 0 shows the toast. A subject with no exam details could not be here, since
        // onResponse already read its first exam.
        if (benchmarks.get(position).getExamDetails().get(0).getUserAttempt() > 0) {
            // The exam id is saved to preferences first and then read back from there into the
            // "exam_id" extra.
            sessionHelper.setBenchmarkExamId(benchmarks.get(position).getExamDetails().get(0).getExamId());
            intent = new Intent(AfterDemoBenchSubjActivity.this,BenchmarkReportActivity.class);
            intent.putExtra("exam_id", sessionHelper.getBenchmarkExamId());
            startActivity(intent);
        }else{
            AppUtils.showToast(getApplication(),"This is only available till the Demo Session!");
        }
    }

    /**
     * api call to get the Benchmark subjects list
     */
    public void loadSubjects(){
        // This try only catches a missing string resource and OutOfMemoryError. OutOfMemoryError
        // is an Error, so it needs its own catch and is handed to ErrorLogger.
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Benchmark");
            params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "getBenchmarkSubjects");
            // The demo id is read from preferences on each call, so every reload from onResume
            // uses the value stored at that time.
            params.put(ApiConstants.Endpoints.CommonKeys.demoIdKey, sessionHelper.getDemoId());
            Log.e("BenchmarksubjectsParams", params.toString());
            // With no network nothing is queued and no loader is shown.
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest<StudentDashboard> studentDashboardRequest = new GsonRequest<>(
                        Request.Method.POST, // POST
                        ApiConstants.Endpoints.CommonKeys.url,
                        this,
                        this,
                        ApiConstants.Endpoints.RequestCodes.requestCode329,
                        StudentDashboard.class);

                studentDashboardRequest.setShouldCache(false);
                studentDashboardRequest.setParams(params);
                // This is the same policy as the other screens: four attempts whose timeouts
                // double from 30 up to 240 seconds.
                studentDashboardRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this)
                        .addToRequestQueue(studentDashboardRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e){
            ErrorLogger.logError(this.toString(), e);
        }

    }

    /**
     * Error callback. It closes the loader, shows nothing more once the activity is finishing,
     * and otherwise offers a Retry that calls loadSubjects again.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        UiHelper.dismissLoading();
        if (!isFinishing()) {
            // NoConnectionError is a subclass of NetworkError in Volley and has to be tested
            // before it. Unmatched errors get the generic service message.
            String errorMessage = error instanceof TimeoutError ? getResources().getString(R.string.timeout_error) :
                    error instanceof NoConnectionError ? getResources().getString(R.string.no_connection) :
                            error instanceof AuthFailureError ? getResources().getString(R.string.auth_failure) :
                                    error instanceof ServerError ? getResources().getString(R.string.server_eror) :
                                            error instanceof NetworkError ? getResources().getString(R.string.netowork_error) : getResources().getString(R.string.webservice_error);
            showAlert(errorMessage, this,requestId);
        }
    }

    @Override
    public void onResponse(Object response, int requestId) {
        try {
            // Only request code 329 is handled here.
            if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode329) {
                if (response != null) {
                    StudentDashboard dashboard = (StudentDashboard) response;
                    // The header fields are filled before the status is checked, so they show even
                    // when no tests are available.
                    nameView.setText(dashboard.getStudent());
                    boardView.setText(dashboard.getBoard());
                    standardView.setText(dashboard.getClassName());
                    benchmarks = new ArrayList<>();
                    // Status is compared as the text "true" without regard to case. A missing
                    // status throws, and the outer catch dismisses the loading indicator and
                    // shows an alert with a Retry.
                    if (dashboard.getStatus().equalsIgnoreCase("true") && !dashboard.getSubjectDetails().isEmpty()) {
                        for (int i = 0; i < dashboard.getSubjectDetails().size(); i++) {
                            // A subject is dropped when its first exam id equals "0", compared
                            // without regard to case. For example, first exam ids "12", "0" and
                            // "7" leave two grid cells, at positions 0 and 1. A subject with no
                            // exam details throws here and ends in the catch block's alert.
                            if (!dashboard.getSubjectDetails().get(i).getExamDetails().get(0).getExamId().equalsIgnoreCase("0")) {
                                StudentDashboard.SubjectDetail subject = dashboard.getSubjectDetails().get(i);
                                benchmarks.add(subject);
                            }
                        }
                        adapter = new SubjectAdapter2(this, benchmarks);
                        subjectsGrid.setAdapter(adapter);
                        UiHelper.dismissLoading();

                        // The click listener is attached only on this branch, after benchmarks and
                        // the adapter have been rebuilt, so positions match the list.
                        subjectsGrid.setOnItemClickListener((parent, view, position, id) -> onSubjectClick(parent, view, position, id));
                    }else{
                        UiHelper.dismissLoading();
                        // Clearing the adapter removes cells left from an earlier load, since this
                        // method runs on every resume.
                        subjectsGrid.setAdapter(null);
                        UiHelper.showAlert("No Benchmark Tests available for this class",this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            if (!isFinishing()) {
                showAlert(getResources().getString(R.string.webservice_error), this, requestId);
            }
        } catch (OutOfMemoryError e){
            ErrorLogger.logError(this.toString(), e);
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
            setContentView(R.layout.activity_demo_bench_subj);
            sessionHelper = new AppPreferences(this);
            AppUtils.showAlert("Demo", this);

            // These views must be found here because onResponse writes to them, and the first load
            // starts in onResume, which runs after onCreate.
            subjectsGrid = (GridView) findViewById(R.id.subjects_grid);
            nameView = (TextView) findViewById(R.id.student_name);
            boardView = (TextView) findViewById(R.id.board_demo);
            standardView = (TextView) findViewById(R.id.standard);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e){
            ErrorLogger.logError(this.toString(), e);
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

    /**
     * Only calls through to the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first start and each return from the report
        // screen; every reload shows the loader again.
        loadSubjects();
    }

    /**
     * alert dialog to show the information if any errors pertaining to API responses
     * @param message message to be shown in the dialog
     * @param activity Activity referrence to Context
     * @param requestCode refers to the different API
     */
    private void showAlert(String message, Activity activity, final int requestCode) {
        // Retry repeats loadSubjects only for code 329; the dialog is dismissed in every case.
        new android.app.AlertDialog.Builder(activity, android.app.AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode329) {
                            loadSubjects();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
