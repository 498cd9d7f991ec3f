/*
 * Shows a progress report for the subject stored in preferences: an average score on a donut chart
 * and a list of report entries. onCreate binds the list and donut, then calls loadReport.
 * loadReport posts the subject and connection ids in a Volley request whose callbacks come back to
 * this activity. onResponse colours the donut from the average and fills the list; any failure
 * closes the loading indicator and shows one generic alert with no retry.
 */
package com.evrara.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrara.R;
import com.evrara.adapters.ProgressReportAdapter;
import com.evrara.model.ReportSummary;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProgressReportActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {
    AppPreferences session;
    private ListView listView;
    private DonutProgress progressDonut;
    ArrayList<ReportSummary.ReportEntry> items;
    ProgressReportAdapter adapter;

    /**
     * moEngage Integration
     **/
    MoEHelper moeHelper;

    /***
     * The method is called while You want to get the Progress Reports from Server
     */
    private void loadReport() {
        Map<String, String> params = new HashMap<>();
        // The task and option values are sent exactly as written. The subject id and the
        // connection id, the latter from getRowIdOrNull, come from the stored session.
        params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "ProgresReport");
        params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Reports");
        params.put(ApiConstants.Endpoints.CommonKeys.subjectIdKey, session.getSubjectId());
        params.put(ApiConstants.Endpoints.CommonKeys.connectIdKey, session.getRowIdOrNull());
        Log.e("params ", params.toString());
        if (NetworkUtils.isConnected(this)) {
            GsonRequest<ReportSummary> chapterRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url, this, this, ApiConstants.Endpoints.RequestCodes.progressReport, ReportSummary.class);
            chapterRequest.setShouldCache(false);
            chapterRequest.setParams(params);
            // Same policy as the profile screen: a 30 s first timeout and 3 retries, with
            // multiplier 1 doubling the timeout on each retry.
            chapterRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
            UiHelper.showLoading(this);
            VolleySingleton.getInstance(this).addToRequestQueue(chapterRequest);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        }
    }

    @Override
    public void onErrorResponse(final VolleyError error, int requestCode1) {
        // Every error type gets the same message and no retry button.
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);

    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.progressReport) {
                if (response != null) {
                    ReportSummary data = (ReportSummary) response;
                    items = new ArrayList<ReportSummary.ReportEntry>();
                    // The donut is updated from the average before the empty check, so it changes
                    // even when the report has no entries.
                    AppUtils.setDonutProgressColor(data.getAvg(),progressDonut,this);
                    // An empty report leaves the list without an adapter.
                    if (!data.getReport().isEmpty()) {
                        for (int i = 0; i < data.getReport().size(); i++) {
                            ReportSummary.ReportEntry item = data.getReport().get(i);
                            items.add(item);
                        }
                        adapter = new ProgressReportAdapter(this, items);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        UiHelper.dismissLoading();
                    }
                }
                // Closes the loading indicator for a null reply or an empty report as well; on the
                // non-empty path it simply repeats the call above.
                UiHelper.dismissLoading();
            }
        } catch (Exception e) {
            // A reply of another type throws ClassCastException at the cast; the indicator still
            // closes, but no message appears.
            e.printStackTrace();
            UiHelper.dismissLoading();
        }

    }

    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_progress_report);
            session = new AppPreferences(this);
            /*---------------moEngage Start---------------*/
            moeHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            /*---------------moEngage End---------------*/
            AppUtils.showAlert("Progress Report", this);
            // Views are bound before loadReport because onResponse writes into both of them.
            listView = (ListView) findViewById(R.id.chapter_progress);
            progressDonut = (DonutProgress) findViewById(R.id.progress_score);
            loadReport();
        } catch (Exception e) {
            e.printStackTrace();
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

}
