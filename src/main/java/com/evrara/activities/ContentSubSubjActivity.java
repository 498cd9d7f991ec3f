/*
 * Lists the chapters of the subject chosen earlier in an expandable list, and opens the chapter
 * dashboard for a completed chapter. onCreate fetches once, using the subject id that
 * ContentSubjActivity stored in AppPreferences. onResponse(Object, int) builds SubjectExpandableAdapter2
 * from the response, expands the non-empty groups and sends child clicks to openChapter.
 * openChapter writes the chosen chapter id to preferences before starting
 * ContentDashboardActivity, which reads that id for its own fetch. Errors show a dialog whose
 * Retry reissues the same request.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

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
import com.evrara.adapters.SubjectExpandableAdapter2;
import com.evrara.model.ChapterList;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContentSubSubjActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {

    /**
     * The adapter and the chapters list are replaced on each non-empty response.
     */
    SubjectExpandableAdapter2 adapter;
    ArrayList<ChapterList.SubjectTree> chapters;
    AppPreferences preferences;
    private ExpandableListView chapterListView;

    /**
     * Only request code 143, the one fetchChapters uses, is reissued; the dialog is dismissed
     * either way.
     */
    private void retryFetch(int requestId, DialogInterface dialogInterface, int i) {
        if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode143) {
            fetchChapters();
        }
        dialogInterface.dismiss();
    }

    /**
     * A cancelable dialog with a single Retry button, keyed on the request id captured in the
     * lambda.
     */
    private void showErrorDialog(String message, Activity activity, int requestId) {
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setMessage(message).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry,
                (dialog, which) -> retryFetch(requestId, dialog, which)
        ).show();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An exception anywhere in setup is printed instead of propagating out of onCreate.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_content_subsubject);
            chapterListView = (ExpandableListView) findViewById(R.id.list_chap);
            preferences = new AppPreferences(this);
            AppUtils.setupToolbarWithBack(getResources().getString(R.string.select_chapter), ContentSubSubjActivity.this);
            // Runs once per creation, so returning from the dashboard does not reload the
            // chapters.
            fetchChapters();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the group and the child position index chapterList.getData(), which
     * is in the same order the adapter was given. Only a child whose marked status equals
     * "completed", ignoring case, opens the dashboard; other children do nothing.
     */
    private boolean openChapter(ChapterList chapterList, ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        if (chapterList.getData().get(groupPosition).getChild().get(childPosition).getMarkedStatus().equalsIgnoreCase("completed")) {
            Intent topicsDrilldown = new Intent(ContentSubSubjActivity.this, ContentDashboardActivity.class);
            // The chapter id must be saved before startActivity, because ContentDashboardActivity
            // reads it from preferences when it fetches.
            preferences.setChapterId(chapterList.getData().get(groupPosition).getChild().get(childPosition).getId());
            startActivity(topicsDrilldown);
        }
        // Returning false leaves the click unconsumed, as ExpandableListView defines for this
        // listener.
        return false;
    }


    public void fetchChapters() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "GetChapters");
        params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Content");
        params.put(ApiConstants.Endpoints.CommonKeys.subjectIdKey, preferences.getSubjectId());
        params.put(ApiConstants.Endpoints.CommonKeys.connectIdKey, preferences.getRowIdOrNull());
        Log.e("params ", params.toString());
        if (NetworkUtils.isNetworkAvailable(ContentSubSubjActivity.this)) {
            GsonRequest request;
            request = new GsonRequest(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode143, ChapterList.class);
            request.setShouldCache(false);
            request.setParams(params);
            // A 30000 ms first timeout with up to three retries and a multiplier of 1, so each
            // retry doubles the wait: 30, 60, 120, then 240 seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(30000,
                    3, 1f));
            UiHelper.showLoading(ContentSubSubjActivity.this);
            VolleySingleton.getInstance(this).addToRequestQueue(request);

        } else {
            // When offline, an alert is shown and the loading indicator is never started.
            UiHelper.showAlert(this.getResources().getString(R.string.no_internet_available), ContentSubSubjActivity.this);

        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        if (!ContentSubSubjActivity.this.isFinishing()) {
            // NoConnectionError is tested before NetworkError because Volley makes it a subclass
            // of NetworkError.
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.timeout_error), ContentSubSubjActivity.this, requestId);
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.no_connection), ContentSubSubjActivity.this, requestId);
            } else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.auth_failure), ContentSubSubjActivity.this, requestId);
            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.server_eror), ContentSubSubjActivity.this, requestId);
            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.netowork_error), ContentSubSubjActivity.this, requestId);
            } else {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.webservice_error), ContentSubSubjActivity.this, requestId);
            }
        } else {
            UiHelper.dismissLoading();
        }
    }

    @Override
    public void onResponse(Object response, int requestId) {
        try {
            if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode143) {
                if (response != null) {

                    final ChapterList chapterList = (ChapterList) response;
                    chapters = new ArrayList<>();
                    // An empty data list leaves the view without an adapter; only the loading
                    // indicator is cleared below.
                    if (!chapterList.getData().isEmpty()) {
                        chapters.addAll(chapterList.getData());
                        adapter = new SubjectExpandableAdapter2(ContentSubSubjActivity.this, chapters);
                        chapterListView.setAdapter(adapter);
                        UiHelper.dismissLoading();
                        // Expands every group that has children so its chapters show without a
                        // tap; empty groups stay collapsed.
                        for (int i = 0; i < chapterList.getData().size(); i++) {
                            if (!chapterList.getData().get(i).getChild().isEmpty()) {
                                chapterListView.expandGroup(i);
                            }
                        }
                        // The listener captures this response, so click positions map onto the
                        // same data that built the current adapter.
                        chapterListView.setOnChildClickListener((expandableListView, view, i, i2, l) -> openChapter(chapterList, expandableListView, view, i, i2, l));
                    }
                }
                // Also reached for null or empty responses, so the indicator is cleared whatever
                // the server returned.
                UiHelper.dismissLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
        }
    }

    @Override
    public void onMapResponse(Map map, int i) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
