/*
 * Shows the orientation rules as a list and lets the user move on to the video list. onCreate
 * binds the views, wires the start button and then calls loadRules, which posts a GetRules request
 * for the Orientation option through the shared Volley queue. The reply comes back to onResponse
 * tagged with requestCode313; its content steps are copied into rules and shown through
 * RewardManualAdapter2. Queue errors reach onErrorResponse, which hides the loader and shows a
 * generic alert. The other lifecycle methods forward events to moEngageHelper and to Google
 * Analytics.
 */
package com.evrara.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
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
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrientationRulesActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {

    private ListView rulesList;
    /**
     * Steps from the latest rules reply; null until the first successful response, then rebuilt
     * from scratch on each one.
     */
    private ArrayList<Lesson.LessonStep> rules;
    private RewardManualAdapter2 rulesAdapter;
    private TextView startTestButton;
    private MoEHelper moEngageHelper;
    private AppPreferences appHelper;

    /**
     * Sends the rules request only when a connection is present; otherwise it shows an alert and
     * the list stays empty. The loader shown here is hidden later by onResponse or
     * onErrorResponse.
     */
    private void loadRules() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Orientation");
            params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "GetRules");
            Log.e("orientation_params", params.toString());
            if (NetworkUtils.isConnected(this)) {
                // This activity is both the success and the error listener, and requestCode313 is
                // how onResponse recognises this reply.
                GsonRequest<Lesson> rulesRequest = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.CommonKeys.url, this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode313,
                        Lesson.class);
                rulesRequest.setShouldCache(false);
                rulesRequest.setParams(params);
                // Volley policy of a 30000 ms timeout and one retry; with a backoff multiplier of
                // 1.0 the retry's timeout doubles to 60000 ms.
                rulesRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).
                        addToRequestQueue(rulesRequest);


            } else {
                UiHelper.showAlert("Connect your internet", this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError exception) {
            ErrorLogger.logError(toString(), exception);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orientation_rules);
        moEngageHelper = new MoEHelper(this);
        MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
        appHelper = new AppPreferences(this);
        AppUtils.setupToolbarWithBack("Orientation Rules", this);
        rulesList = (ListView) findViewById(R.id.rules_list);
        startTestButton = (TextView) findViewById(R.id.start_test);
        startTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openActivity(OrientationRulesActivity.this, OrientationVideoList.class);
            }
        });
        // Called last, so rulesList is already bound when a reply arrives and sets its adapter.
        loadRules();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);

    }

    @Override
    public void onResponse(Object response, int requestId) {
        // Replies with any other request code, or with a null body, are ignored here.
        if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode313) {
            if (response != null) {
                try {
                    Lesson lessonObj = (Lesson) response;
                    Lesson.LessonStep lessonStep;
                    rules = new ArrayList<>();
                    for (int i = 0; i < lessonObj.getContent().size(); i++) {
                        lessonStep = lessonObj.getContent().get(i);
                        rules.add(lessonStep);
                    }
                    // A new adapter and list are built for each reply, so a repeated load replaces
                    // the shown rules rather than adding to them.
                    rulesAdapter = new RewardManualAdapter2(this, rules);
                    rulesList.setAdapter(rulesAdapter);
                    // Called after setAdapter, so the height helper works on the adapter that now
                    // holds these rules.
                    ListViewHeightUtils.setListViewHeight(rulesList);
                    UiHelper.dismissLoading();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    UiHelper.dismissLoading();
                    UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
                } catch (OutOfMemoryError exception) {
                    ErrorLogger.logError(toString(), exception);
                }
            }
        }
    }

    @Override
    public void onMapResponse(Map params, int requestId) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled the same way as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Failures while forwarding to moEngageHelper are only printed, so they do not stop
            // the new intent from being handled.
            moEngageHelper.onNewIntent(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            moEngageHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        moEngageHelper.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            moEngageHelper.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        moEngageHelper.onStart(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        moEngageHelper.onStop(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
