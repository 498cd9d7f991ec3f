/*
 * Shows the test report for the exam id stored in preferences. Each time the screen comes to the
 * front, onResume calls loadReport, which posts a request tagged 340. The success callback fills
 * the answer counts, the times, three donut gauges and a list of questions. A failure opens a
 * dialog whose Retry repeats the request. Pressing back may show a rating dialog in place of
 * closing, depending on a preference flag.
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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.adapters.ListViewPaddedHeightUtils;
import com.evrara.adapters.QuestionReportAdapter;
import com.evrara.model.TestResult;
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

public class NabumaniaReportActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {

    QuestionReportAdapter adapter;
    /**
     * Replaced with a new list on every successful response, so repeated loads do not stack up
     * items.
     */
    ArrayList<TestResult.ResultQuestion> reportItems;
    AppPreferences sessionManager;
    private TextView correctAnswerView, incorrectAnswerView, unattemptedAnswerView, correctTimeView,
            incorrectTimeView, unattemptedTimeView, totalTimeView, benchmarkDateView;
    private DonutProgress scoreProgress;
    private DonutStatusProgress gradeProgress;
    private DonutNewProgress percentileProgress;
    private ListView testReportList;
    private ScrollView mainScroll;

    /**
     * Must run after setContentView; it only looks up views, and the data arrives later from
     * loadReport.
     */
    private void bindViews() {
        scoreProgress = findViewById(R.id.score);
        gradeProgress = findViewById(R.id.grade);
        percentileProgress = findViewById(R.id.percentile);
        mainScroll = findViewById(R.id.main_scroll);

        correctAnswerView = findViewById(R.id.correct_answer);
        incorrectAnswerView = findViewById(R.id.incorrect_answer);
        unattemptedAnswerView = findViewById(R.id.unattempt_answer);
        unattemptedTimeView = findViewById(R.id.unattempt_time);
        correctTimeView = findViewById(R.id.correct_time);
        incorrectTimeView = findViewById(R.id.incorrect_time);
        totalTimeView = findViewById(R.id.total_time);
        benchmarkDateView = findViewById(R.id.benchmark_date);

        testReportList = findViewById(R.id.test_report_list);
        // The scroll view takes focus before its children, so the ListView inside it cannot take
        // focus when laid out and pull the scroll position down to itself.
        mainScroll.setFocusableInTouchMode(true);
        mainScroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    /**
     * Only code 340 is retried; other codes simply close the dialog.
     */
    private void onRetryClicked(int from, DialogInterface dialog, int which) {
        if (from == ApiConstants.Endpoints.RequestCodes.requestCode340) {
            loadReport();
        }
        dialog.dismiss();
    }

    /**
     * The Retry button passes the request code through to onRetryClicked. Cancelling the dialog
     * closes it without a retry.
     */
    private void showErrorDialog(String message, Activity activity, final int from) {
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> onRetryClicked(from, dialog, which))
                .show();
    }

    /**
     * Posts the report request for the stored student and exam ids; the reply comes back to
     * onResponse(Object, int) with code 340. Without a network, only an alert is shown and no loading
     * indicator appears.
     */
    private void loadReport() {

        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Content");
            params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "NabuReport");
            params.put(ApiConstants.Endpoints.CommonKeys.userIdKey, sessionManager.getStudentID());
            params.put(ApiConstants.Endpoints.CommonKeys.examIdKey, sessionManager.getExamId());

            Log.e("setupParams",params.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest<TestResult> newRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode340, TestResult.class);
                newRequest.setShouldCache(false);
                newRequest.setParams(params);
                // Two attempts at most: the first times out after 30 seconds and the single retry
                // after 60, because Volley adds timeout × multiplier.
                newRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(newRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }


    /**
     * Only closes the loader while finishing. NoConnectionError is checked before NetworkError
     * because Volley makes it a subclass, and the generic message would otherwise take its place.
     */
    @Override
    public void onErrorResponse(VolleyError error, int from) {
        if (!this.isFinishing()) {
            String msg;
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                msg = getResources().getString(R.string.timeout_error);
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                msg = getResources().getString(R.string.no_connection);
            } else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                msg = getResources().getString(R.string.auth_failure);
            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                msg = getResources().getString(R.string.server_eror);
            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                msg = getResources().getString(R.string.netowork_error);
            } else {
                UiHelper.dismissLoading();
                msg = getResources().getString(R.string.webservice_error);
            }
            showErrorDialog(msg, this, from);
        } else {
            UiHelper.dismissLoading();
        }
    }

    /**
     * Only code 340 is handled; other codes return without touching the loading indicator.
     */
    @Override
    public void onResponse(Object response, int from) {
        try {
            if (from == ApiConstants.Endpoints.RequestCodes.requestCode340) {

                if (response != null) {
                    TestResult res = (TestResult) response;
                    // Counts are shown against the total, e.g. 7 correct out of 10 questions reads
                    // "7/10".
                    correctAnswerView.setText(res.getCorrect() + "/" + res.getTotalQuestions());
                    incorrectAnswerView.setText(res.getIncorrect() + "/" + res.getTotalQuestions());
                    unattemptedAnswerView.setText(res.getUnattempted() + "/" + res.getTotalQuestions());
                    correctTimeView.setText(res.getCorrectTime() + " " + getResources().getString(R.string.sec));
                    // The time left from the total after the correct and incorrect answers is the
                    // time spent on the unattempted questions.
                    unattemptedTimeView.setText((res.getTimeTaken() - res.getCorrectTime() - res.getIncorrectTime()) + " " + getResources().getString(R.string.sec));
                    incorrectTimeView.setText(res.getIncorrectTime() + " " + getResources().getString(R.string.sec));
                    // The newline puts the unit on a second line under the number.
                    totalTimeView.setText(res.getTimeTaken() + " \n" + getResources().getString(R.string.seconds));

                    // The cast drops any fraction, so a score of 72.9 drives both the score and
                    // grade gauges as 72. The percentile is passed without a cast.
                    AppUtils.setDonutProgressColor((int) res.getScore(), scoreProgress, this);
                    AppUtils.setDonutNewProgressColor(res.getPercentile(), percentileProgress, this);
                    AppUtils.setScoreProgress((int) res.getScore(), gradeProgress, this);
                    TestResult.ResultQuestion item;
                    reportItems = new ArrayList<>();
                    // Copies the questions one by one into the list owned by this activity.
                    for (int i = 0; i < res.getQuestions().size(); i++) {
                        item = res.getQuestions().get(i);
                        reportItems.add(item);
                    }
                    // A new adapter is built on each response, so reloading in onResume replaces
                    // the old list view contents.
                    adapter = new QuestionReportAdapter(this, reportItems);
                    testReportList.setAdapter(adapter);
                    // Runs after the adapter is attached, because the height depends on the rows
                    // the adapter supplies.
                    ListViewPaddedHeightUtils.setListViewHeightWithPadding(testReportList);
                }
                // Runs even for a null response, so the indicator always closes for code 340.
                UiHelper.dismissLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }

    }

    @Override
    public void onMapResponse(Map response, int from) {

    }

    /**
     * While the rate flag in preferences is set, back shows the rating dialog and does not call
     * finish here.
     */
    @Override
    public void onBackPressed() {
        if (sessionManager.isRateStatus()) {
            UiHelper.showRateDialog(this);
        } else {
            finish();
        }
    }


    /**
     * Only sets up views and preferences; the first load happens in onResume, which runs right
     * after on first start. sessionManager is created before bindViews and before any load reads
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_nabu_report);
            sessionManager = new AppPreferences(this);
            AppUtils.setupToolbarWithBack(getResources().getString(R.string.nabumania_title),this);
            bindViews();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow goes through the same rating check as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registers this activity with the analytics instance each time it becomes visible.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Reloads on every resume, so returning from another screen or the rating dialog fetches the
     * report again and shows the loading indicator.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadReport();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
