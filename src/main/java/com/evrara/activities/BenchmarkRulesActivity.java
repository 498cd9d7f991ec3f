/*
 * Shows the rules for the test named in preferences and lets the user start that test. onCreate
 * creates the AppPreferences instance, sends a screen view to the analytics tracker, binds the
 * rules list and start button, and then calls loadRules, which posts a GetRules request with the
 * test name as its section. The reply, parsed as a Lesson, fills the list through
 * RewardManualAdapter2. An empty reply, a failed request or an exception while binding all lead to
 * the same error dialog with Retry while the activity is not finishing. Tapping start opens
 * BenchmarkTestActivity and closes this screen.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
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
import com.evrara.adapters.RewardManualAdapter2;
import com.evrara.model.Lesson;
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

public class BenchmarkRulesActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {
    private ListView rulesList;
    /**
     * Created in onCreate before loadRules, which reads the test name from it.
     */
    private AppPreferences sessionManager;


    /**
     * Binding all views using findViewById.
     */
    private void bindViews() {
        rulesList = (ListView) findViewById(R.id.rules_list);
        TextView nextTest = (TextView) findViewById(R.id.start_proficiency);
        // onClick ignores which view was tapped, so it acts for any view registered here; only
        // this button is.
        nextTest.setOnClickListener(BenchmarkRulesActivity.this);
    }

    private void onRetryClicked(int mRequestCode, DialogInterface dialog, int which) {

        // Only the rules request code reloads; the dialog is dismissed either way.
        if (mRequestCode == ApiConstants.Endpoints.RequestCodes.benchmarkRulesRequestCode) {
            loadRules();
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
                .setNeutralButton(R.string.retry, (dialog, which) -> BenchmarkRulesActivity.this.onRetryClicked(mRequestCode, dialog, which))
                .show();
    }

    /**
     * Load the rules for the current test.
     */
    private void loadRules() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.InfoDetails.typeKey, "GetRules");
            // The current test name from preferences is sent as the section whose rules are
            // fetched.
            params.put(ApiConstants.Endpoints.InfoDetails.sectionKey, sessionManager.getTestName());

            Log.e("callOperator", params.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {
                final GsonRequest<Lesson> request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.PtRequest.url, this, this, ApiConstants.Endpoints.RequestCodes.benchmarkRulesRequestCode, Lesson.class);
                request.setShouldCache(false);
                request.setParams(params);
                // A 40000 ms timeout, one retry and a multiplier of 1: the retry waits 80 seconds,
                // for two attempts at most.
                request.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1));

                UiHelper.showLoading(this);

                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                // With no connection nothing is queued and no loader is shown.
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ll) {
            ErrorLogger.logError(this.toString(), ll);
        }
    }

    @Override   // Error listener for Volley
    public void onErrorResponse(VolleyError error, int mRequestCode) {
        UiHelper.dismissLoading();
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            String message = (error instanceof TimeoutError) ? getResources().getString(R.string.timeout_error) :
                    (error instanceof com.android.volley.NoConnectionError) ? getResources().getString(R.string.no_connection) :
                            (error instanceof com.android.volley.AuthFailureError) ? getResources().getString(R.string.auth_failure) :
                                    (error instanceof ServerError) ? getResources().getString(R.string.server_eror) :
                                            (error instanceof NetworkError) ? getResources().getString(R.string.netowork_error) :
                                                    getResources().getString(R.string.webservice_error);

            showErrorDialog(message, BenchmarkRulesActivity.this, mRequestCode);
        }
    }

    @Override   // Success listener for Volley
    public void onResponse(Object response, int mRequestCode) {

        try {
            // A matching response with a body fills the list, a matching one with no body falls to
            // the else branch, and other request codes are ignored.
            if (mRequestCode == ApiConstants.Endpoints.RequestCodes.benchmarkRulesRequestCode && null != response) {
                Lesson gsonParser = (Lesson) response;
                // Copies the content into a raw ArrayList for the adapter; a null content list
                // makes this constructor throw, which the catch below turns into the error dialog.
                ArrayList list = new ArrayList<>(gsonParser.getContent());
                RewardManualAdapter2 gradesList = new RewardManualAdapter2(BenchmarkRulesActivity.this, list);
                rulesList.setAdapter(gradesList);
                ListViewHeightUtils.setListViewHeight(rulesList);
                // The loader is dismissed when a matching response arrives; an empty or
                // unusable response shows the error dialog instead.
                UiHelper.dismissLoading();
            } else if (mRequestCode == ApiConstants.Endpoints.RequestCodes.benchmarkRulesRequestCode) {
                UiHelper.dismissLoading();
                if (!isFinishing()) {
                    showErrorDialog(getResources().getString(R.string.webservice_error), BenchmarkRulesActivity.this, mRequestCode);
                }
            }
        } catch (Exception e) {
            // Any failure while binding the reply is shown as a web service error with Retry.
            e.printStackTrace();
            UiHelper.dismissLoading();
            if (!isFinishing()) {
                showErrorDialog(getResources().getString(R.string.webservice_error), BenchmarkRulesActivity.this, mRequestCode);
            }
        } catch (OutOfMemoryError ll) {
            ErrorLogger.logError(this.toString(), ll);
        }
    }


    @Override
    public void onMapResponse(Map params, int mRequestCode) {

    }

    @Override
    public void onClick(View view) {
        // Finishing means going back from the test does not return to these rules.
        AppUtils.openActivity(BenchmarkRulesActivity.this,BenchmarkTestActivity.class);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_proficiency_rules);
            AppUtils.showAlert("Rules", this);
            // Must be set before loadRules runs below, and bindViews must come first too, because
            // the response sets the adapter on rulesList.
            sessionManager = new AppPreferences(this);

            final com.google.android.gms.analytics.Tracker mTracker = AnalyticsA.getTracker();
            mTracker.setScreenName("ProficiencyTest");
            mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

            bindViews();
            loadRules();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ll) {
            ErrorLogger.logError(this.toString(), ll);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through the normal back handling.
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
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each start is paired with the matching end calls in onStop.
        com.analytics.tracking.SessionTracker.startSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

        com.analytics.tracking.SessionTracker.endSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
