/*
 * Requests the rules for the stored benchmark exam id once, in onCreate, binds the reply's content
 * steps to the list with RewardManualAdapter2, and then passes the list to ListViewHeightUtils.
 * The start button does not wait for the rules and works whether or not they have loaded. Network
 * failures get an alert, while errors in reading the reply are only logged.
 */
package com.evrara.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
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

/**
 * Rules of a student's benchmark test (the exam id is in the preferences); the start button opens
 * StudentBenchmarkTestActivity and closes this screen.
 */
public class StudentBenchmarkRulesActivity extends AppCompatActivity implements View.OnClickListener, Response.Listener, Response.ErrorListener {

    private ListView rulesList;
    private AppPreferences sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proficiency_rules);
        AppUtils.setupToolbarWithBack(getResources().getString(R.string.rules), this);
        sessionManager = new AppPreferences(this);
        rulesList = (ListView) findViewById(R.id.rules_list);
        // A TextView acting as the button; the activity itself is its click listener.
        TextView startButton = (TextView) findViewById(R.id.start_proficiency);
        startButton.setOnClickListener(this);
        loadRules();
    }

    private void loadRules() {
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Benchmark");
        params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "GetRules");
        // Read once, when the request is built, so the exam id must already be stored before this
        // screen opens.
        params.put(ApiConstants.Endpoints.CommonKeys.examIdKey, sessionManager.getBenchmarkExamId());
        if (NetworkUtils.isNetworkAvailable(this)) {
            GsonRequest<Lesson> request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url, this, this,
                    ApiConstants.Endpoints.RequestCodes.requestCode313, Lesson.class);
            request.setShouldCache(false);
            request.setParams(params);
            // 30-second timeout with one retry.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            UiHelper.showLoading(this);
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Closed first, so the loading view goes away whatever the reply holds.
        UiHelper.dismissLoading();
        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode313 && response != null) {
                // The reply is read as a Lesson, and its content steps are copied into a new list;
                // a null content list throws here, is logged below, and leaves the list without
                // rules.
                ArrayList<Lesson.LessonStep> rules = new ArrayList<>(((Lesson) response).getContent());
                rulesList.setAdapter(new RewardManualAdapter2(this, rules));
                // Called after setAdapter, so it works on the new rows.
                ListViewHeightUtils.setListViewHeight(rulesList);
            }
        } catch (Exception e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
    }

    @Override
    public void onClick(View view) {
        AppUtils.openActivity(this, StudentBenchmarkTestActivity.class);
        // Finished so that backing out of the test skips the rules screen.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as the back button; other items get the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
