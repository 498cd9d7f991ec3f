/*
 * Shows a demo student's benchmark subjects in a grid and sends a tap to either that subject's
 * exam report or its rules screen. Each onResume posts a request with the demo id from
 * AppPreferences. The parsed StudentDashboard reaches onResponse, which fills the header views,
 * keeps only subjects whose first exam id is not "0", and binds them to the grid. Failures reach
 * onErrorResponse, which picks a message by Volley error type and offers a retry that posts the
 * request again. The subjects list is rebuilt on each response, and grid positions index into that
 * filtered list.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DemoBenchSubjActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {

    private TextView studentNameView, boardView, standardView;
    private GridView subjectsGrid;
    /**
     * Created in onCreate and read by loadBenchmarkSubjects and onSubjectClick, so it must exist
     * before onResume runs.
     */
    AppPreferences sessionManager;
    /**
     * Holds only the filtered subjects, so a grid position maps straight onto an index here, not
     * onto the dashboard's full list.
     */
    ArrayList<StudentDashboard.SubjectDetail> subjects;
    SubjectGridAdapter subjectAdapter;
    String selectedSubject;
    /**
     * Shared by both branches of onSubjectClick; only the report branch adds an extra to it.
     */
    Intent intent;

    /**
     * No data is loaded here. The first request comes from onResume, which runs after this, once
     * the views and sessionManager are set. Exceptions and out-of-memory errors are only logged,
     * so fields set after the failing step stay null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_demo_bench_subj);
            sessionManager = new AppPreferences(this);
            AppUtils.setupToolbarWithBack("Demo", this);
            subjectsGrid = (GridView) findViewById(R.id.subjects_grid);
            studentNameView = (TextView) findViewById(R.id.student_name);
            boardView = (TextView) findViewById(R.id.board_demo);
            standardView = (TextView) findViewById(R.id.standard);
        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a subject's attempt count is fetched again
        // after coming back from another screen.
        loadBenchmarkSubjects();
    }

    /**
     * Left empty because this screen only uses the typed onResponse path.
     */
    @Override
    public void onMapResponse(Map callbacks, int requestCode) {

    }

    /**
     * Only the subjects request (code 329) is posted again; the dialog is dismissed whatever the
     * code.
     */
    private void onAlertRetry(int requestCode, DialogInterface dialog, int which) {
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode329) {
            loadBenchmarkSubjects();
        }
        dialog.dismiss();
    }

    /**
     * Reads only the first exam detail of the tapped subject and expects it to exist. For example,
     * with a first exam attempted once, the exam id is saved and the report opens; with zero
     * attempts and play status 1, a note is shown and nothing starts.
     */
    private void onSubjectClick(final StudentDashboard studentDashboard, AdapterView<?> parent, View view, final int position, long id) {
        selectedSubject = subjects.get(position).getSubjectId();

        // An attempted exam opens its report, otherwise the rules screen before starting it
        if (subjects.get(position).getExamDetails().get(0).getUserAttempt() > 0) {
            sessionManager.setBenchmarkExamId(subjects.get(position).getExamDetails().get(0).getExamId());
            intent = new Intent(this, BenchmarkReportActivity.class);
            intent.putExtra("exam_id", sessionManager.getBenchmarkExamId());
        } else {
            // A play status of 1 blocks only unattempted exams; already attempted ones still open
            // their report above.
            if (studentDashboard.getPlayStatus() == 1) {
                AppUtils.showInfoAlert("Note", getResources().getString(R.string.demo_benchmark_error), this);
                return;
            } else {
                sessionManager.setBenchmarkExamId(subjects.get(position).getExamDetails().get(0).getExamId());
                // The rules screen gets no extra, so the exam id reaches it only through the value
                // just saved in preferences.
                intent = new Intent(this, StudentBenchmarkRulesActivity.class);
            }
        }
        // Reached only from the two branches that assign intent; the blocked branch returns first.
        startActivity(intent);
    }

    private void showErrorDialog(String message, final Activity activity, final int requestCode) {
        // Retry is the only button. Cancelling with back dismisses the dialog without posting
        // again.
        new AlertDialog.Builder(activity, 3).setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        (dialog, which) -> onAlertRetry(requestCode, dialog, which)).show();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // While finishing, only the loading indicator is dismissed, so no dialog is attached to a
        // closing window.
        if (!isFinishing()) {
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.timeout_error), this, requestCode);
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.no_connection), this, requestCode);
            } else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.auth_failure), this, requestCode);
            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.server_eror), this, requestCode);
            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.netowork_error), this, requestCode);
            } else {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.webservice_error), this, requestCode);
            }
        } else {
            UiHelper.dismissLoading();
        }
    }

   @Override
   public void onResponse(Object object, int requestCode) {
       try {
           // Responses with any other request code are ignored and leave the loading indicator as
           // it is.
           if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode329) {
               if (object != null) {

                   StudentDashboard dashboard = (StudentDashboard) object;
                   studentNameView.setText(dashboard.getStudent());
                   boardView.setText(dashboard.getBoard());
                   standardView.setText(dashboard.getClassName());
                   // Status is compared case-insensitively to "true"; any other value, or an empty
                   // subject list, takes the no-tests branch.
                   String status = dashboard.getStatus();
                   subjects = new ArrayList<>();
                   if (status.equalsIgnoreCase("true") && !dashboard.getSubjectDetails().isEmpty()) {
                       // Only subjects that have an exam assigned are shown
                       for (int i = 0; i < dashboard.getSubjectDetails().size(); i++) {
                           // Drops subjects whose first exam id is "0". For example, ids "12",
                           // "0", "7" leave two tiles, at positions 0 and 1.
                           if (!dashboard.getSubjectDetails().get(i).getExamDetails().get(0).getExamId().equalsIgnoreCase("0")) {
                               StudentDashboard.SubjectDetail subjectDetail = dashboard.getSubjectDetails().get(i);
                               subjects.add(subjectDetail);
                           }
                       }

                       // If every subject was dropped, the grid gets an empty adapter and no alert
                       // appears.
                       subjectAdapter = new SubjectGridAdapter(this, subjects);
                       subjectsGrid.setAdapter(subjectAdapter);
                       UiHelper.dismissLoading();
                       // The listener captures this response's dashboard, so the play-status check
                       // always uses the latest data.
                       subjectsGrid.setOnItemClickListener((parent, view, position, id) -> onSubjectClick(dashboard, parent, view, position, id));

                   } else {
                       UiHelper.dismissLoading();
                       // Clearing the adapter removes tiles left from an earlier response.
                       subjectsGrid.setAdapter(null);
                       UiHelper.showAlert("No Benchmark Tests available for this class", this);
                   }
               }
           }
       } catch (Exception e) {
           // Exceptions here are printed and logged, the loading indicator is dismissed and an
           // alert is shown.
           e.printStackTrace();
           ErrorLogger.logError(this.toString(), e);
           UiHelper.dismissLoading();
           if (!isFinishing()) {
               UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
           }
       } catch (OutOfMemoryError error) {
           ErrorLogger.logError(this.toString(), error);
       }

   }

    /**
     * Builds the option, task and demo-id form fields, then sends only when a network is
     * available. The loading indicator is shown just before enqueueing, and onResponse or
     * onErrorResponse dismisses it. With no network, an alert is shown, no request is made and no
     * indicator appears.
     */
    public void loadBenchmarkSubjects() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Benchmark");
            params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "getBenchmarkSubjects");
            params.put(ApiConstants.Endpoints.CommonKeys.demoIdKey, sessionManager.getDemoId());
            Log.e("BenchmarksubjectsParams", params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                // POST request
                GsonRequest<StudentDashboard> request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url,
                        this, this, ApiConstants.Endpoints.RequestCodes.requestCode329, StudentDashboard.class);
                request.setShouldCache(false);
                request.setParams(params);
                // 30000 ms initial timeout, up to 3 retries, backoff multiplier 1.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }
}
