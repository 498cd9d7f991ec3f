/*
 * Shows the signed-in user's benchmark exam report: answer counts, time spent, a date, score,
 * grade and percentile rings, and lists of strong and weak chapters. onCreate creates the
 * AppPreferences instance before bindViews, because bindViews ends by calling loadReport, which
 * reads the student and exam ids from it; onResume calls loadReport as well. The report arrives
 * through the shared Volley queue as a TestResult2, and onResponse fills every view from it. A
 * failed request shows a dialog whose Retry sends it again, and back navigation asks for a rating
 * until the stored rate status is set.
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.adapters.StrongSectionAdapter;
import com.evrara.adapters.WeakSectionAdapter;
import com.evrara.model.TestResult2;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.github.lzyzsd.circleprogress.DonutNewProgress;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.github.lzyzsd.circleprogress.DonutStatusProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BenchmarkReportActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {

    /**
     * Copies of the response's chapter lists, rebuilt on each response.
     */
    ArrayList<TestResult2.WeakChapter> sectionsWeak;
    ArrayList<TestResult2.StrongChapter> sectionsStrong;
    private DonutProgress scoreView;
    private DonutStatusProgress gradeView;
    private DonutNewProgress percentileView;
    StrongSectionAdapter strongAdapter;
    WeakSectionAdapter weakAdapter;
    private ScrollView scrollView;
    /**
     * Read by loadReport and onBackPressed, so it must be set before either runs.
     */
    AppPreferences sessionManager;

    private TextView correctAnswerView, inCorrectAnswerView, correctTimeView, inCorrectTimeView, totalTimeView,
            benchmarkDateView;
    private ListView strongList, weakList;

    /**
     * Binding all views using findViewById.
     */
    private void bindViews() {
        scoreView = (DonutProgress) findViewById(R.id.score);
        gradeView = (DonutStatusProgress) findViewById(R.id.grade);
        percentileView = (DonutNewProgress) findViewById(R.id.percentile);
        scrollView = (ScrollView) findViewById(R.id.main_scroll);

        correctAnswerView = (TextView) findViewById(R.id.correct_answer);
        inCorrectAnswerView = (TextView) findViewById(R.id.incorrect_answer);
        correctTimeView = (TextView) findViewById(R.id.correct_time);
        inCorrectTimeView = (TextView) findViewById(R.id.incorrect_time);
        totalTimeView = (TextView) findViewById(R.id.total_time);
        benchmarkDateView = (TextView) findViewById(R.id.benchmark_date);

        strongList = (ListView) findViewById(R.id.strong_section_list);
        weakList = (ListView) findViewById(R.id.weak_section_list);

        // Posting defers the scroll until after layout, when getBottom returns a real position.
        scrollView.post(BenchmarkReportActivity.this::scrollToBottom);

        loadReport();
    }

    /**
     * Only the benchmark report code reloads; the dialog is dismissed either way.
     */
    private void onRetryClicked(int mRequestCode, DialogInterface dialog, int which) {

        if (mRequestCode == ApiConstants.Endpoints.RequestCodes.benchmarkReportRequestCode) {
            loadReport();
        }

        dialog.dismiss();
    }

    /**
     * Display Error dialog.
     */
    private void showErrorDialog(String message, final Activity activity, final int mRequestCode) {
        new AlertDialog.Builder(activity, 3)
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> BenchmarkReportActivity.this.onRetryClicked(mRequestCode, dialog, which))
                .show();
    }

    /**
     * Load Report for the current login user.
     */
    private void loadReport() {

        try {

            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Benchmark");
            params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "getNewUserBenchmarkExamReport");
            // Both ids are read from preferences at call time, so each reload uses whatever is
            // stored then.
            params.put(ApiConstants.Endpoints.CommonKeys.userIdKey, sessionManager.getStudentID());
            params.put(ApiConstants.Endpoints.CommonKeys.examIdKey, sessionManager.getBenchmarkExamId());

            Log.e("setupParams", params.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {
                final GsonRequest<TestResult2> request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url, this, this, ApiConstants.Endpoints.RequestCodes.benchmarkReportRequestCode, TestResult2.class);
                request.setShouldCache(false);
                request.setParams(params);
                // A 40000 ms timeout, one retry and a multiplier of 1: the retry's timeout doubles
                // to 80 seconds, for two attempts at most.
                request.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1));

                UiHelper.showLoading(this);

                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                // With no connection an alert is shown and nothing is queued.
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ll) {
            ErrorLogger.logError(this.toString(), ll);
        }
    }

    private void scrollToBottom() {
        // ScrollView clamps the scroll target, so a large y value lands at the end of the content.
        scrollView.scrollTo(0, scrollView.getBottom());
    }

    @Override   // Error listener for Volley
    public void onErrorResponse(VolleyError error, int mRequestCode) {
        UiHelper.dismissLoading();
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            // NoConnectionError is tested before its superclass NetworkError; any error that
            // matches no check gets the generic web service message.
            String message = (error instanceof TimeoutError) ? getResources().getString(R.string.timeout_error) :
                    (error instanceof com.android.volley.NoConnectionError) ? getResources().getString(R.string.no_connection) :
                            (error instanceof com.android.volley.AuthFailureError) ? getResources().getString(R.string.auth_failure) :
                                    (error instanceof ServerError) ? getResources().getString(R.string.server_eror) :
                                            (error instanceof NetworkError) ? getResources().getString(R.string.netowork_error) :
                                                    getResources().getString(R.string.webservice_error);

            showErrorDialog(message, BenchmarkReportActivity.this, mRequestCode);
        }
    }

    @Override   // Success listener for Volley
    public void onResponse(Object response, int mRequestCode) {

        try {
            // A null body or another request code skips the view updates, but the loader is still
            // dismissed below.
            if (null != response && mRequestCode == ApiConstants.Endpoints.RequestCodes.benchmarkReportRequestCode) {
                TestResult2 gsonParser = (TestResult2) response;

                // Shown as a fraction of the total, e.g. 7 correct out of 10 questions gives
                // "7/10".
                correctAnswerView.setText(gsonParser.getCorrect() + "/" + gsonParser.getTotalQuestions());
                inCorrectAnswerView.setText(gsonParser.getIncorrect() + "/" + gsonParser.getTotalQuestions());
                correctTimeView.setText(gsonParser.getCorrectTime() + " " + getResources().getString(R.string.sec));
                inCorrectTimeView.setText(gsonParser.getIncorrectTime() + " " + getResources().getString(R.string.sec));
                totalTimeView.setText(gsonParser.getCorrectTime() + gsonParser.getIncorrectTime() + " \n" + getResources().getString(R.string.seconds));
                // Only the text before the first space is formatted, so a time part after a space
                // is dropped; a value with no space is passed whole.
                final String[] date = gsonParser.getDate().split(" ");
                benchmarkDateView.setText("Date : " + AppUtils.formatDateDmy(date[0]));

                // The int cast drops any fraction before the ring and grade are set, so a score of
                // 72.9 is treated as 72.
                AppUtils.setDonutProgressColor((int) gsonParser.getScore(), scoreView, BenchmarkReportActivity.this);
                AppUtils.setDonutNewProgressColor(gsonParser.getPercentile(), percentileView, BenchmarkReportActivity.this);
                AppUtils.setScoreProgress((int) gsonParser.getScore(), gradeView, BenchmarkReportActivity.this);

                // Built fresh each time, so a repeated load replaces the chapters instead of
                // appending to them.
                sectionsStrong = new ArrayList<>();
                sectionsStrong.addAll(gsonParser.getStrong());
                strongAdapter = new StrongSectionAdapter(this,sectionsStrong);
                strongList.setAdapter(strongAdapter);
                ListViewHeightUtils.setListViewHeight(strongList);

                sectionsWeak = new ArrayList<>();
                sectionsWeak.addAll(gsonParser.getWeak());
                weakAdapter = new WeakSectionAdapter(this,sectionsWeak);
                weakList.setAdapter(weakAdapter);
                ListViewHeightUtils.setListViewHeight(weakList);

            }

            UiHelper.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
        } catch (OutOfMemoryError ll) {
            ErrorLogger.logError(this.toString(), ll);
        }
    }


    @Override
    public void onMapResponse(Map params, int mRequestCode) {

    }

    @Override
    public void onBackPressed() {
        // Until the preference records that the user has rated, back shows the rate dialog instead
        // of closing. The home button goes through this same check.
        if(!sessionManager.isRateStatus())
            UiHelper.showRateDialog(this);
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_benchmark_report);
            // Must come before bindViews, which ends in loadReport and reads the ids from these
            // preferences.
            sessionManager = new AppPreferences(this);
            AppUtils.showAlert(getResources().getString(R.string.benchmark_title), this);
            bindViews();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ll) {
            ErrorLogger.logError(this.toString(), ll);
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


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first resume right after onCreate, which already called loadReport
        // through bindViews, so the report is requested each time the screen comes to the
        // foreground.
        loadReport();
    }


    @Override
    protected void onStart() {
        super.onStart();

        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
