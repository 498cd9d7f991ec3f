/*
 * Shows progress for the chapter whose id is stored in preferences: a donut for the chapter
 * average, a grade label, and a list of per-level stats inside a scroll view. onCreate sets the
 * toolbar title from preferences, binds the views in initViews, and then calls loadProgress.
 * loadProgress sends the chapter and row ids tagged with requestCode143. The response callback
 * colours the donut and fills the list, and the error callback shows an alert whose retry calls
 * loadProgress again. initViews must run before any response arrives, because both callbacks use
 * the bound views.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.evrara.R;
import com.evrara.adapters.LevelProgressAdapter;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.model.ChapterAverage;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChapterwiseAnalytics extends AppCompatActivity implements Response.ErrorListener, Response.Listener {

    private DonutProgress scoreProgress;
    private ListView levelListView;
    private ScrollView scrollView;
    private TextView gradeText;

    /**
     * Rebuilt on every response; this is the list that backs the adapter.
     */
    ArrayList<ChapterAverage.LevelStats> levels;
    LevelProgressAdapter adapter;

    AppPreferences sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup errors are printed and swallowed, and the activity stays open.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_chapterwise_analytics);
            sessionManager = new AppPreferences(ChapterwiseAnalytics.this);
            // The toolbar title is read from preferences, not from the starting intent.
            AppUtils.setupToolbarWithBack(sessionManager.getTitleText(), ChapterwiseAnalytics.this);

            initViews();
            loadProgress();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        levelListView = (ListView) findViewById(R.id.levelwise_progress);
        gradeText = (TextView) findViewById(R.id.grade);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scoreProgress = (DonutProgress) findViewById(R.id.score);
        // Letting the ScrollView take focus before its descendants keeps the embedded list from
        // grabbing focus, which would otherwise scroll the view down to the list when it loads.
        scrollView.setFocusableInTouchMode(true);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    private void onRetryClicked(int requestCode, DialogInterface dialog, int which) {
        // Only requestCode143 reloads; the dialog closes either way.
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode143) {
            loadProgress();
        }
        dialog.dismiss();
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

    /**
     * Requests the level-wise progress of the selected chapter.
     */
    private void loadProgress() {

            // The chapter id must already be in preferences; ChapterListActivity writes it just
            // before it starts this screen.
            HashMap<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "ChapterLevelProgress");
            params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Reports");
            params.put(ApiConstants.Endpoints.CommonKeys.chapterIdKey, sessionManager.getChapterId());
            params.put(ApiConstants.Endpoints.CommonKeys.connectIdKey, sessionManager.getRowIdOrNull());


            Log.e("params ", params.toString());


            if (NetworkUtils.isNetworkAvailable(ChapterwiseAnalytics.this)) {

                GsonRequest gsonOjRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode143, ChapterAverage.class);
                gsonOjRequest.setShouldCache(false);
                gsonOjRequest.setParams(params);
                // Same policy as the chapter list: 30 s per attempt, three retries and no growth
                // in timeout, so up to four attempts.
                gsonOjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));

                UiHelper.showLoading(ChapterwiseAnalytics.this);
                VolleySingleton.getInstance(ChapterwiseAnalytics.this).addToRequestQueue(gsonOjRequest);

            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), ChapterwiseAnalytics.this);
            }

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {

        // No alert is shown while the activity is finishing, because the dialog would have no
        // window to attach to.
        if(!isFinishing()) {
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

            showAlert(errorMessage,ChapterwiseAnalytics.this,requestCode);
        } else {
            UiHelper.dismissLoading();
        }


    }


    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            // Responses carrying any other request code are ignored.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode143) {
                    if (response != null) {
                        final ChapterAverage data = (ChapterAverage) response;
                        levels = new ArrayList<>();
                        // The donut colour is set from the chapter average in both branches. Only
                        // a non-empty level list also sets the grade label and fills the list.
                        if (!data.getLevels().isEmpty()) {
                            AppUtils.setDonutProgressColor(data.getChapterAvg(), scoreProgress, ChapterwiseAnalytics.this);
                            AppUtils.setScoreLabel(data.getChapterAvg(), gradeText, ChapterwiseAnalytics.this);
                            levels.addAll(data.getLevels());
                            adapter = new LevelProgressAdapter(ChapterwiseAnalytics.this, levels);
                            levelListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // The list sits inside the ScrollView, and its height is adjusted only
                            // after the adapter holds the new levels.
                            ListViewHeightUtils.setListViewHeight(levelListView);
                            UiHelper.dismissLoading();

                        } else {
                            // With no levels, the grade label is blanked and the list keeps
                            // whatever adapter it had before.
                            AppUtils.setDonutProgressColor(data.getChapterAvg(), scoreProgress, ChapterwiseAnalytics.this);
                            gradeText.setText("");



                        }
                    }
                    // Dismisses the loader for every response with this code, including a null
                    // one.
                    UiHelper.dismissLoading();
            }


        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.webservice_error),ChapterwiseAnalytics.this,requestCode);
        }


    }

    @Override
    public void onMapResponse(Map response, int requestCode) {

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
