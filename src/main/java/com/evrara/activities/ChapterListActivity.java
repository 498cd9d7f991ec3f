/*
 * Shows the chapters of the subject stored in preferences as an expandable list, grouped the way
 * the response data is nested. onCreate sets up the toolbar and calls loadChapters, which sends
 * the subject and row ids and shows a loading indicator. The activity itself receives both the
 * error and the response callbacks, tagged with requestCode143. A non-empty response fills the
 * list and installs a child-click handler that writes the chosen chapter's id and name into
 * preferences and opens ChapterwiseAnalytics. A failed request shows an alert whose retry button
 * calls loadChapters again.
 */
package com.evrara.activities;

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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.evrara.R;
import com.evrara.adapters.ChapterListAdapter;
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

public class ChapterListActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {
    private ExpandableListView chapterListView;



    /**
     * Rebuilt on every response and handed to the adapter, so list positions match indexes into
     * that response's data.
     */
    ArrayList <ChapterList.SubjectTree> chapters;
    ChapterListAdapter adapter;
    AppPreferences sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is printed and swallowed, so a failure leaves the screen
        // partly built instead of closing it.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_chapter_list);


            chapterListView = (ExpandableListView) findViewById(R.id.chapterList);

            // Must exist before loadChapters runs, because the request reads the subject and row
            // ids from it.
            sessionManager = new AppPreferences(ChapterListActivity.this);
            AppUtils.setupToolbarWithBack(getResources().getString(R.string.chapters_title), ChapterListActivity.this);
             loadChapters();




        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Only requestCode143 triggers a new request; any other code just closes the dialog.
     */
    private void onRetryClicked(int requestCode, DialogInterface dialog, int which) {
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode143) {
            loadChapters();
        }
        dialog.dismiss();
    }

    private void showAlert(String statusDescription, final ChapterListActivity context, final int requestCode) {
        // The dialog is cancelable, so the user can dismiss it without retrying. The single
        // neutral button passes the failed request's code to onRetryClicked.
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(statusDescription).setTitle("Alert !")
                .setIcon(R.drawable.nabu).setCancelable(true)

                .setNeutralButton(R.string.retry, (dialog, which) -> onRetryClicked(requestCode, dialog, which))
                .show();


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);


    }


    /**
     * Requests the chapter list of the selected subject.
     */
    public void loadChapters() {

            // The task, option and subject id pick the chapter list; the subject id must already
            // be stored in preferences.
            HashMap<String, String> params = new HashMap<>();
            params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "GetChaptersList");
            params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Reports");
            params.put(ApiConstants.Endpoints.CommonKeys.subjectIdKey, sessionManager.getSubjectId());
            params.put(ApiConstants.Endpoints.CommonKeys.connectIdKey, sessionManager.getRowIdOrNull());


            Log.e("params ", params.toString());


            // With no network, no request is made and no loader is shown, only a plain alert
            // without a retry button.
            if (NetworkUtils.isNetworkAvailable(ChapterListActivity.this)) {

                GsonRequest gsonOjRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode143, ChapterList.class);
                gsonOjRequest.setShouldCache(false);
                gsonOjRequest.setParams(params);
                // Volley's DefaultRetryPolicy with a 30000 ms timeout, 3 retries and a backoff
                // multiplier of 1 gives up to four attempts of 30 s each before the error callback
                // runs.
                gsonOjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));

                // The loader is shown before queuing, and both the response path and every error
                // branch dismiss it.
                UiHelper.showLoading(ChapterListActivity.this);
                VolleySingleton.getInstance(ChapterListActivity.this).addToRequestQueue(gsonOjRequest);

            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), ChapterListActivity.this);
            }

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // No alert is shown while the activity is finishing, because a dialog needs a live window
        // to attach to.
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

            showAlert(errorMessage,ChapterListActivity.this,requestCode);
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
                        final ChapterList data = (ChapterList) response;
                        chapters = new ArrayList<>();
                        // When the chapter list is empty, any earlier adapter stays in place and
                        // the only visible effect is the loader closing below.
                        if (!data.getData().isEmpty()) {
                            chapters.addAll(data.getData());

                            adapter = new ChapterListAdapter(ChapterListActivity.this, chapters);
                            chapterListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            UiHelper.dismissLoading();

                            // The lambda captures this response, so group and child positions
                            // index the same data the adapter was built from.
                            chapterListView.setOnChildClickListener((ExpandableListView parent, View v, int groupPosition, int childPosition, long id) ->(onChapterSelected(data,parent,v, groupPosition, childPosition, id)));

                        }
                    }
                    // Runs for every response with this code, including null or empty ones, so the
                    // loader always closes.
                    UiHelper.dismissLoading();
            }


        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.webservice_error), ChapterListActivity.this, requestCode);
        }

    }

    /**
     * Returns true to mark the click as handled. The chapter id is stored before startActivity
     * because ChapterwiseAnalytics reads it from preferences when it builds its request.
     */
    private boolean onChapterSelected(ChapterList data, ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            Intent millingIntent = new Intent(ChapterListActivity.this, ChapterwiseAnalytics.class);

        sessionManager.setChapterId(data.getData().get(groupPosition).getChild().get(childPosition).getId());
        sessionManager.setTitleAlt(data.getData().get(groupPosition).getChild().get(childPosition).getName());


            startActivity(millingIntent);
            return true;

    }

    @Override
    public void onMapResponse(Map response, int requestCode) {

    }

}
