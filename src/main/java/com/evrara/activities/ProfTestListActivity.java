/*
 * Shows the proficiency test types available to the signed-in user, fetched from the server each
 * time the screen resumes. onCreate sets up the toolbar, analytics and a "change subject" link.
 * The link flags edit mode in preferences and opens subject selection. onResume calls
 * loadTestTypes, which posts a request tagged requestCode314. onResponse rebuilds the adapter from
 * the returned types and resizes the list, and onErrorResponse shows a plain alert. Because
 * loading happens in onResume, coming back from subject selection fetches the list again.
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
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrara.R;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.adapters.ProficiencyTestAdapter;
import com.evrara.model.TestTypesResponse;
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

/**
 * Acts as both request listeners, so requests built with "this, this" report to this activity.
 */
public class ProfTestListActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {

    /**
     * Supplies the user id for the request and stores the edit-subject flag. It is created in
     * onCreate, which runs before onResume calls loadTestTypes.
     */
    AppPreferences sessionManager;
    ListView testList;
    ProficiencyTestAdapter testAdapter;
    /**
     * Replaced by a new list on each successful response rather than cleared and refilled.
     */
    ArrayList<TestTypesResponse.TestType> testTypes;
    TextView changeSubjectButton;
    private MoEHelper moEHelper;
    private com.google.android.gms.analytics.Tracker mTracker;

    /**
     * Method to get the test types list
     */
    public void loadTestTypes() {
        // Sends the type name "GetTestTypes" together with the stored user id. Nothing is sent
        // when no network is available; an alert is shown instead.
        try {
            Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.PtRequest.typeKey, "GetTestTypes");
            params.put(ApiConstants.Endpoints.PtRequest.userIdKey, sessionManager.getUserId());

            Log.e("ProficiencyTestWS", params.toString());

            // Check net connection before making webservice call
            if (NetworkUtils.isNetworkAvailable(this)) {

                GsonRequest<TestTypesResponse> objGsonRequest = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.PtRequest.url, this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode314, TestTypesResponse.class);

                // Disable caching of volley
                objGsonRequest.setShouldCache(false);
                // Adding params
                objGsonRequest.setParams(params);
                // Volley adds timeout × 1.0 on each retry, so attempts time out at 30, 60, 120 and
                // 240 s before onErrorResponse runs.
                objGsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                // Start progress dialog
                UiHelper.showLoading(this);
                // Adding volley request to request queue
                VolleySingleton.getInstance(this).addToRequestQueue(objGsonRequest);
            } else {
                // Show net connection not available
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }

    /**
     * Called when the request fails.
     */
    @Override
    public void onErrorResponse(VolleyError error, int id) {
        // Every error type gets the same alert and there is no retry button. Leaving and returning
        // to the screen reloads, because onResume calls loadTestTypes.
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
    }

    /**
     * Called when a response is received.
     *
     * @param object      The parsed response
     * @param requestCode The request code of the call
     */
    @Override
    public void onResponse(Object object, int requestCode) {
        try {

            // Responses with any other request code are ignored.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode314) {
                // Dismissed before any parsing, so a cast failure below still leaves no spinner;
                // the catch dismisses it again harmlessly.
                UiHelper.dismissLoading();
                if (object == null) {
                    // A null response clears the list instead of keeping the previous rows.
                    testList.setAdapter(null);
                } else {
                    TestTypesResponse res = (TestTypesResponse) object;
                    testTypes = new ArrayList<>();

                    // An empty test list replaces the old adapter with an empty one.
                    testTypes.addAll(res.getTestTypes());
                    // A new adapter is built each time instead of updating the old one.
                    testAdapter = new ProficiencyTestAdapter(this, testTypes);
                    testList.setAdapter(testAdapter);
                    testList.setScrollingCacheEnabled(false);
                    // Runs after setAdapter so it works on the new adapter's rows.
                    ListViewHeightUtils.setListViewHeight(testList);
                }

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
    public void onMapResponse(Map map, int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_prof_test_list);
            sessionManager = new AppPreferences(this);
            moEHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            AppUtils.setupToolbarWithBack("Proficiency Test", this);

            com.analytics.tracking.SessionTracker.onPageView();

            com.analytics.tracking.SessionTracker.logEvent("Proficiency Test List Event");

            mTracker = AnalyticsA.getTracker();
            mTracker.setScreenName("ProficiencyTestActivity");
            mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

            testList = (ListView) findViewById(R.id.listproficiencyTest);
            changeSubjectButton = (TextView) findViewById(R.id.change_subj);
            AppUtils.setStrikeThrough(changeSubjectButton);
            changeSubjectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit flag is set before the subject screen opens, so it is already
                    // stored when that screen starts.
                    sessionManager.setEditSubject(true);
                    AppUtils.openActivity(ProfTestListActivity.this, StepSubjectSelectActivity.class);
                }
            });


        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            moEHelper.onNewIntent(this, intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Home acts like the system back key.
        if (i == android.R.id.home) {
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            moEHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onResume runs after onCreate on first launch and again after every return, so each visit
     * shows the spinner and sends a fresh request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        moEHelper.onResume(this);

        loadTestTypes();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            moEHelper.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        moEHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        moEHelper.onStop(this);
    }
}
