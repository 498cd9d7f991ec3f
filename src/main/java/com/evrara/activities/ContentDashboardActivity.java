/*
 * Shows a chapter's benchmark score, its assessment average and its level list, and reloads them
 * from the server every time the screen resumes. onResume calls fetchChapterProgress, which posts
 * the chapter id and connect id held in AppPreferences. The success handler onResponse(Object, int) fills
 * the list adapter, writes the benchmark, chapter and student ids back to preferences, and shows
 * or hides the two score panels by their availability flags. Failures reach onErrorResponse(VolleyError, int),
 * whose dialog offers a Retry that repeats the same fetch. bindViews must run in onCreate before
 * any response arrives, because the handlers write straight into the bound views.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.analytics.tracking.SessionTracker;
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
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.adapters.NabuLevelAdapter;
import com.evrara.model.BenchmarkReport;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContentDashboardActivity extends AppCompatActivity implements View.OnClickListener,
        Response.ErrorListener, Response.Listener {

    /**
     * Gets a new NabuLevelAdapter each time a chapter progress response arrives.
     */
    private ListView levelsList;
    private LinearLayout benchmarkLayout, assessmentLayout;
    /**
     * The bars and labels below take whole-number scores from the response, and each percent label
     * shows the same value with a "%" suffix, so 72 is shown as "72%".
     */
    private ProgressBar benchmarkProgress, assessmentProgress;
    private TextView benchmarkPercent, assessmentPercent, benchmarkDate, benchmarkTime, assessmentDate, assessmentTime;
    /**
     * Created in onCreate; it supplies the chapter and connect ids sent with each fetch and stores
     * the ids the server returns.
     */
    private AppPreferences preferences;

    @Override
    public void onClick(View v) {
        // Both ids lead to the same status criteria dialog; clicks from any other view are
        // ignored.
        int id = v.getId();
        if (id == R.id.assessment_percent || id == R.id.progress_click) {
            AppUtils.showStatusCriteria(ContentDashboardActivity.this);
        }
    }

    private void bindViews() {
        benchmarkLayout = (LinearLayout) findViewById(R.id.benchmark_layout);
        assessmentLayout = (LinearLayout) findViewById(R.id.assessment_layout);
        LinearLayout progressClick = (LinearLayout) findViewById(R.id.progress_click);
        benchmarkProgress = (ProgressBar) findViewById(R.id.benchmark_progress);
        assessmentProgress = (ProgressBar) findViewById(R.id.assessment_progress);
        levelsList = (ListView) findViewById(R.id.nabu_levels_list);
        benchmarkPercent = (TextView) findViewById(R.id.benchmark_percent);
        assessmentPercent = (TextView) findViewById(R.id.assessment_percent);
        benchmarkDate = (TextView) findViewById(R.id.benchmark_date);
        benchmarkTime = (TextView) findViewById(R.id.benchmark_time);
        assessmentDate = (TextView) findViewById(R.id.assessment_date);
        assessmentTime = (TextView) findViewById(R.id.assessment_time);
        // Only the progress row is wired here; the two score panels get their click listeners
        // later, from the response handler.
        progressClick.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up its views, and preferences must exist
        // before onResume starts the first fetch.
        setContentView(R.layout.activity_content_dashboard);
        preferences = new AppPreferences(this);
        AppUtils.setupToolbarWithBack(getResources().getString(R.string.assessment_test), ContentDashboardActivity.this);
        bindViews();
    }

    /**
     * Called by the error dialog's Retry button. Only request code 263, the one
     * fetchChapterProgress uses, is reissued, and the dialog is dismissed in every case.
     */
    private void retryFetch(int requestId, DialogInterface dialogInterface, int i) {
        if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode263) {
            fetchChapterProgress();
        }
        dialogInterface.dismiss();
    }

    private void showBenchmarkAlert(View view) {
        AppUtils.showAlert(getResources().getString(R.string.benchmark_alert), ContentDashboardActivity.this);
    }

    /**
     * A benchmark status of 0 sends the user to the benchmark rules screen; any other status opens
     * the benchmark report.
     */
    private void openBenchmarkScreen(BenchmarkReport data, View v) {
        if (data.getBenchmarkStatus() == 0) {
            assessmentLayout.setOnClickListener(view -> showAssessmentAlert(view));
            AppUtils.openActivity(ContentDashboardActivity.this, StudentBenchmarkRulesActivity.class);
        } else {
            AppUtils.openActivity(ContentDashboardActivity.this, BenchmarkReportActivity.class);
        }
    }

    /**
     * Builds a cancelable alert whose only button is Retry; the request code is captured in the
     * lambda so retryFetch knows which fetch to repeat.
     */
    private void showErrorDialog(String message, Activity activity, int requestCode) {
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setMessage(message).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry,
                (dialog, which) -> retryFetch(requestCode, dialog, which)
        ).show();

    }

    /**
     * Replaced by a fresh list on every response, so rows from an earlier chapter never carry
     * over.
     */
    ArrayList<BenchmarkReport.NabuAttempt> chapters;

    /**
     * The request is sent only when a network is available; otherwise an alert is shown and no
     * loading indicator appears. Once shown, the loading indicator is dismissed by one of the two
     * response handlers.
     */
    private void fetchChapterProgress() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "ChapterProgress");
            params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Content");
            params.put(ApiConstants.Endpoints.CommonKeys.chapterIdKey, preferences.getChapterId());
            params.put(ApiConstants.Endpoints.CommonKeys.connectIdKey, preferences.getRowIdOrNull());
            Log.e("setupParams", params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest request = new GsonRequest(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode263, BenchmarkReport.class);
                request.setShouldCache(false);
                request.setParams(params);
                // With Volley's DefaultRetryPolicy the first attempt waits 30000 ms and the single
                // retry waits 30000 + 30000 × 1 = 60000 ms.
                request.setRetryPolicy(new DefaultRetryPolicy(30000,
                        1, 1f));
                UiHelper.showLoading(ContentDashboardActivity.this);
                VolleySingleton.getInstance(ContentDashboardActivity.this).addToRequestQueue(request);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showAssessmentAlert(View view) {
        AppUtils.showAlert(getResources().getString(R.string.benchmark_alert), ContentDashboardActivity.this);
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // No dialog is built once the activity is finishing, so none is attached to a closing
        // window.
        if (!ContentDashboardActivity.this.isFinishing()) {
            // In Volley, NoConnectionError is a subclass of NetworkError, so it has to be tested
            // before the NetworkError branch or it would get the generic network message. Every
            // branch dismisses the loading indicator before its dialog.
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.timeout_error), ContentDashboardActivity.this, requestCode);
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.no_connection), ContentDashboardActivity.this, requestCode);
            } else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.auth_failure), ContentDashboardActivity.this, requestCode);
            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.server_eror), ContentDashboardActivity.this, requestCode);
            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.netowork_error), ContentDashboardActivity.this, requestCode);
            } else {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.webservice_error), ContentDashboardActivity.this, requestCode);
            }
        } else {
            UiHelper.dismissLoading();
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode263) {
                if (response != null) {
                    // The cast holds because fetchChapterProgress built the request with
                    // BenchmarkReport.class.
                    BenchmarkReport data = (BenchmarkReport) response;
                    chapters = new ArrayList<>();
                    chapters.addAll(data.getNabu());

                    final NabuLevelAdapter adapter = new NabuLevelAdapter(ContentDashboardActivity.this, chapters, data.getBenchmarkAvailability(), data.getBenchmarkStatus());
                    levelsList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Runs after setAdapter so it works on the rows just supplied.
                    ListViewHeightUtils.setListViewHeight(levelsList);

                    // Stores the ids the server returned; the chapter id saved here is the one the
                    // next fetch sends from onResume.
                    preferences.setBenchmarkExamId(data.getBenchmarkId());
                    preferences.setChapterId(data.getChapterId());
                    preferences.setStudentId(data.getStudentId());
                    // When both availability flags are 0, both panels are hidden and the user is
                    // told the chapter has no data; the level list above is still filled.
                    if (data.getNabuAvailability() == 0 && data.getBenchmarkAvailability() == 0) {
                        benchmarkLayout.setVisibility(View.GONE);
                        assessmentLayout.setVisibility(View.GONE);
                        AppUtils.showInfoAlert("Alert!", "Sorry! No Data available for this Chapter.", this);
                    } else {
                        // When a benchmark is available its panel is shown. For example, a score
                        // of 85 sets the bar to 85, the label to "85%", and a bar color that
                        // AppUtils picks for that score.
                        if (data.getBenchmarkAvailability() == 1) {
                            benchmarkLayout.setVisibility(View.VISIBLE);
                            // An empty benchmark date is skipped, so the label keeps its existing
                            // text instead of the na string that the assessment date uses.
                            if (!data.getBenchmarkDate().equalsIgnoreCase(""))
                                benchmarkDate.setText(AppUtils.formatDateDmy(data.getBenchmarkDate()));
                            benchmarkTime.setText(data.getBenchmarkTime());
                            benchmarkProgress.setProgress(data.getBenchmarkScore());
                            benchmarkPercent.setText(data.getBenchmarkScore() + "%");
                            AppUtils.setProgressBarColor(data.getBenchmarkScore(), benchmarkProgress, ContentDashboardActivity.this);
                            // Tapping the benchmark panel goes through openBenchmarkScreen with
                            // this response's status.
                            benchmarkLayout.setOnClickListener(view -> openBenchmarkScreen(data, view));
                            if (data.getNabuAvailability() == 1) {
                                // With benchmark status 0, tapping the assessment panel only shows
                                // the benchmark alert.
                                if (data.getBenchmarkStatus() == 0)
                                    assessmentLayout.setOnClickListener(view -> showBenchmarkAlert(view));
                                else
                                    assessmentLayout.setOnClickListener(null);

                                assessmentLayout.setVisibility(View.VISIBLE);
                                // A blank date or time shows the na string instead of an empty
                                // label.
                                if (!data.getNabuDate().equalsIgnoreCase("")) {
                                    assessmentDate.setText(AppUtils.formatDateDmy(data.getNabuDate()));

                                } else
                                    assessmentDate.setText(getResources().getString(R.string.na));
                                if (!data.getNabuTime().equalsIgnoreCase(""))
                                    assessmentTime.setText(data.getNabuTime());
                                else
                                    assessmentTime.setText(getResources().getString(R.string.na));
                                assessmentProgress.setProgress(data.getNabuAverage());
                                assessmentPercent.setText(data.getNabuAverage() + "%");
                                AppUtils.setProgressBarColor(data.getNabuAverage(), assessmentProgress, ContentDashboardActivity.this);
                            } else {
                                assessmentLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // With no benchmark, its panel is hidden and the assessment panel is
                            // filled the same way as above, but no click listener is set on it.
                            benchmarkLayout.setVisibility(View.GONE);
                            if (data.getNabuAvailability() == 1) {
                                assessmentLayout.setVisibility(View.VISIBLE);
                                if (!data.getNabuDate().equalsIgnoreCase(""))
                                    assessmentDate.setText(AppUtils.formatDateDmy(data.getNabuDate()));
                                else
                                    assessmentDate.setText(getResources().getString(R.string.na));
                                if (!data.getNabuTime().equalsIgnoreCase(""))
                                    assessmentTime.setText(data.getNabuTime());
                                else
                                    assessmentTime.setText(getResources().getString(R.string.na));
                                assessmentProgress.setProgress(data.getNabuAverage());
                                assessmentPercent.setText(data.getNabuAverage() + "%");
                                AppUtils.setProgressBarColor(data.getNabuAverage(), assessmentProgress, ContentDashboardActivity.this);
                            } else {
                                assessmentLayout.setVisibility(View.GONE);
                            }
                        }


                    }
                }
                // Also reached when the response is null, so the loading indicator is cleared even
                // when nothing was drawn.
                UiHelper.dismissLoading();
            }
        } catch (Exception e) {
            // Any exception while reading the response is printed and the loading indicator is
            // cleared; for example, addAll throws if getNabu returns null.
            e.printStackTrace();
            UiHelper.dismissLoading();
        }
    }

    @Override
    public void onMapResponse(Map map, int i) {

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the stop calls in onStop, so each period the screen is visible is reported
        // once.
        SessionTracker.startSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SessionTracker.endSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the scores whenever the user comes back,
        // for example from the benchmark report screen.
        fetchChapterProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
