/*
 * Lists the subjects that have a benchmark exam for the connected student, and sends a tapped
 * subject either to its report or to the exam rules. Views are bound in onCreate, but loadSubjects
 * runs from onResume, so the grid and the student header are fetched again every time the screen
 * comes back to the front. The response is filtered to subjects whose first exam id is not "0",
 * and that filtered list backs both the grid adapter and the click handler. onSubjectSelected
 * writes exam and demo ids into preferences before starting the next activity. A failed request
 * offers a retry under requestCode329.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.evrara.R;
import com.evrara.adapters.SubjectGridAdapter;
import com.evrara.model.StudentDashboard;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.analytics.tracking.SessionTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConnectBenchSubjActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {
    SubjectGridAdapter subjectAdapter;
    AppPreferences sessionManager;
    /**
     * Holds the filtered subjects for the current grid; positions from grid clicks index this
     * list, not the raw response.
     */
    ArrayList<StudentDashboard.SubjectDetail> subjects;

    private TextView studentNameView;
    private TextView boardView;
    private TextView standardView;
    private GridView subjectsGrid;

String selectedSubjectId;
    /**
     * The target chosen by the most recent subject tap in onSubjectSelected.
     */
    Intent nextIntent;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Exceptions and OutOfMemoryError during setup are both logged through ErrorLogger instead
        // of crashing the screen.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_demo_bench_subj);
            sessionManager = new AppPreferences(ConnectBenchSubjActivity.this);
            AppUtils.setupToolbarWithBack(getResources().getString(R.string.benchmark_subject_title), ConnectBenchSubjActivity.this);
            subjectsGrid = (GridView) findViewById(R.id.subjects_grid);
            studentNameView = (TextView) findViewById(R.id.student_name);
            boardView = (TextView) findViewById(R.id.board_demo);
            standardView = (TextView) findViewById(R.id.standard);

        } catch (Exception e) {
            ErrorLogger.logError(toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means attempt counts are read again whenever the
        // screen returns to the front.
        loadSubjects();
    }

    private void onRetryClicked(int requestCode, DialogInterface dialog, int which) {
        // Retry repeats loadSubjects only for requestCode329; the dialog closes in every case.
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode329) {
            loadSubjects();
        }
        dialog.dismiss();
    }

    private void onSubjectSelected(AdapterView parent, View view, int position, long id) {
        // Only the first exam of each subject is considered, and the response filter guarantees
        // that its id is not "0".
        selectedSubjectId = subjects.get(position).getSubjectId();
        // A positive attempt count opens BenchmarkReportActivity and zero opens
        // StudentBenchmarkRulesActivity. For example, getUserAttempt() of 2 goes to the report,
        // while 0 goes to the rules.
        if (subjects.get(position).getExamDetails().get(0).getUserAttempt() > 0) {
            sessionManager.setBenchmarkExamId(subjects.get(position).getExamDetails().get(0).getExamId());
            nextIntent = new Intent(ConnectBenchSubjActivity.this, BenchmarkReportActivity.class);
            // The report reads the exam id stored just above through getBenchmarkExamId.
            nextIntent.putExtra("exam_id", sessionManager.getBenchmarkExamId());

        } else {
            // A demo id of "0" is stored before the rules screen starts.
            sessionManager.setDemoId("0");
            sessionManager.setBenchmarkExamId(subjects.get(position).getExamDetails().get(0).getExamId());
            nextIntent = new Intent(ConnectBenchSubjActivity.this, StudentBenchmarkRulesActivity.class);
        }
        startActivity(nextIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);


    }

    private void showAlert(String statusDescription, final Activity context, final int requestCode) {
        // The dialog is cancelable and has one neutral retry button, which carries the failed
        // request's code.
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(statusDescription).setTitle("Alert !")
                .setIcon(R.drawable.nabu).setCancelable(true)

                .setNeutralButton(R.string.retry, (dialog, which) -> onRetryClicked(requestCode, dialog, which))
                .show();
    }


    public void loadSubjects() {
        try {
            HashMap<String, String> params = new HashMap<>();
            // Only the option, the task and the connect row id are sent; no subject or class id is
            // included.
            params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Benchmark");
            params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "getConnectSubjects");
            params.put(ApiConstants.Endpoints.CommonKeys.connectIdKey, sessionManager.getRowIdOrNull());
            Log.e("BenchmarkSubjectsParams", params.toString());
            if (NetworkUtils.isNetworkAvailable(ConnectBenchSubjActivity.this)) {
                GsonRequest gsonOjRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url, ConnectBenchSubjActivity.this, ConnectBenchSubjActivity.this, ApiConstants.Endpoints.RequestCodes.requestCode329, StudentDashboard.class);
                gsonOjRequest.setShouldCache(false);
                gsonOjRequest.setParams(params);
                // A 30000 ms timeout per attempt with one retry and a multiplier of 1 allows at
                // most two 30 s attempts.
                gsonOjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
                UiHelper.showLoading(ConnectBenchSubjActivity.this);
                VolleySingleton.getInstance(ConnectBenchSubjActivity.this).addToRequestQueue(gsonOjRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), ConnectBenchSubjActivity.this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }


    /**
     * Shows an alert for a failed request, offering a retry.
     *
     * @param error       The {@link VolleyError} instance.
     * @param requestCode Request code of the invoked API, used to repeat the request on retry.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // No alert is shown while the activity is finishing, because the dialog needs a live
        // window.
        if (!isFinishing()) {
            String errorMessage;
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                errorMessage = getResources().getString(R.string.timeout_error);
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                errorMessage = getResources().getString(R.string.no_connection);
            } else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                errorMessage = getResources().getString(R.string.auth_failure);
            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                errorMessage = getResources().getString(R.string.server_eror);
            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                errorMessage = getResources().getString(R.string.netowork_error);
            } else {
                UiHelper.dismissLoading();
                errorMessage = getResources().getString(R.string.webservice_error);
            }

            showAlert(errorMessage, ConnectBenchSubjActivity.this, requestCode);
        } else {
            UiHelper.dismissLoading();
        }


    }


    /**
     * Method to handle Response from the server
     *
     * @param requestCode Request code of the invoked API.
     *                    It identifies the request to the corresponding response.
     *                    Response for an API is only treated if the request code matches.
     */
    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            // Both the matching request code and a non-null response are required; anything else
            // is ignored.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode329 && response != null) {
                        final StudentDashboard data = (StudentDashboard) response;
                        // The header fields are set before the status check, so they show even
                        // when no tests are available.
                        studentNameView.setText(data.getStudent());
                        boardView.setText(data.getBoard());
                        standardView.setText(data.getClassName());
                        subjects = new ArrayList<>();


                        // The status is compared with "true" ignoring case. A false status or an
                        // empty subject list shows the no-tests alert instead of a grid.
                        if (data.getStatus().equalsIgnoreCase("true") && !data.getSubjectDetails().isEmpty()) {

                                // only subjects that have an exam
                                for(int i=0; i < data.getSubjectDetails().size(); i++){
                                    // Subjects whose first exam id is "0" are skipped. For
                                    // example, exam ids "12", "0" and "7" leave two tiles, and
                                    // tapping position 1 opens the subject with "7".
                                    if(!data.getSubjectDetails().get(i).getExamDetails().get(0).getExamId().equalsIgnoreCase("0")){
                                       subjects.add(data.getSubjectDetails().get(i));
                                    }
                                }

                                subjectAdapter = new SubjectGridAdapter(ConnectBenchSubjActivity.this, subjects);
                                subjectsGrid.setAdapter(subjectAdapter);

                                UiHelper.dismissLoading();

                                // The listener is installed after the adapter, so clicks always
                                // index the same filtered list.
                                subjectsGrid.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> onSubjectSelected(parent, view, position, id));
                        } else {
                            UiHelper.dismissLoading();
                            subjectsGrid.setAdapter(null);
                            UiHelper.showAlert("No Benchmark Tests available for this class", ConnectBenchSubjActivity.this);
                        }
            }

        } catch (Exception e) {
            // Other exceptions are printed, and an OutOfMemoryError is logged through ErrorLogger.
            e.printStackTrace();
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.webservice_error), ConnectBenchSubjActivity.this, requestCode);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }


    @Override
    public void onMapResponse(Map response, int requestCode) {

    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with SessionTracker.endSession in onStop, so every start is matched by an end.
        SessionTracker.startSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SessionTracker.endSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
