/*
 * Fetches the list of subjects for the connected user and shows it. Tapping a subject stores its
 * id in AppPreferences and opens ContentSubSubjActivity, which lists that subject's chapters.
 * onCreate calls fetchSubjects once, and the success handler onResponse(Object, int) either reports that
 * there are no subjects or fills SubjectAdapter and wires the item click. Failures become a
 * message dialog whose Retry button calls fetchSubjects again through retryFetch.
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
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.evrara.adapters.SubjectAdapter;
import com.evrara.model.SubjectList2;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContentSubjActivity extends AppCompatActivity implements Response.ErrorListener,
        Response.Listener {

    private ListView subjectsList;
    private AppPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_content_subject);
            subjectsList = (ListView) findViewById(R.id.list_chap);
            preferences = new AppPreferences(ContentSubjActivity.this);
            AppUtils.setupToolbarWithBack("Select a Subject", ContentSubjActivity.this);
            fetchSubjects();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the task, option and connect id; unlike the chapter and progress fetches, no
     * subject or chapter id goes with it.
     */
    private void fetchSubjects() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(ApiConstants.Endpoints.CommonKeys.taskKey, "GetSubjects");
        params.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Content");
        params.put(ApiConstants.Endpoints.CommonKeys.connectIdKey, preferences.getRowIdOrNull());
        Log.e("params ", params.toString());
        if (NetworkUtils.isNetworkAvailable(ContentSubjActivity.this)) {
            GsonRequest request;
            request = new GsonRequest(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode331, SubjectList2.class);
            request.setShouldCache(false);
            request.setParams(params);
            // The same policy as the chapter list: a 30000 ms first timeout and three retries,
            // each retry doubling the timeout because the multiplier is 1.
            request.setRetryPolicy(new DefaultRetryPolicy(30000,
                    3, 1f));
            UiHelper.showLoading(ContentSubjActivity.this);
            VolleySingleton.getInstance(this).addToRequestQueue(request);

        } else {
            UiHelper.showAlert(this.getResources().getString(R.string.no_internet_available), ContentSubjActivity.this);

        }
    }

    /**
     * Only request code 331, the subject fetch, is reissued; the dialog is dismissed either way.
     */
    private void retryFetch(int requestId, DialogInterface dialogInterface, int i) {
        if (requestId == ApiConstants.Endpoints.RequestCodes.requestCode331) {
            fetchSubjects();
        }
        dialogInterface.dismiss();
    }


    /**
     * The position indexes subjectList.getData(), and the adapter holds a copy in the same order, so
     * the stored id matches the row tapped. The id is saved before the next screen starts because
     * ContentSubSubjActivity reads it in onCreate.
     */
    private void onSubjectClick(SubjectList2 subjectList, AdapterView adapterView, View view, int position, long id) {
        Intent topicsDrilldown = new Intent(ContentSubjActivity.this, ContentSubSubjActivity.class);
        preferences.setSubjectId(subjectList.getData().get(position).getSubjectId());
        startActivity(topicsDrilldown);
    }

    /**
     * The dialog is cancelable; closing it without pressing Retry leaves the list unfilled.
     */
    private void showErrorDialog(String message, Activity activity, int requestId) {
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setMessage(message).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry,
                (dialog, which) -> retryFetch(requestId, dialog, which)
        ).show();

    }


    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Nothing is shown once the activity is finishing; otherwise the class of the error picks
        // the message, with NoConnectionError checked before its parent NetworkError.
        if (!ContentSubjActivity.this.isFinishing()) {
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.timeout_error), ContentSubjActivity.this, requestCode);
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.no_connection), ContentSubjActivity.this, requestCode);
            } else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.auth_failure), ContentSubjActivity.this, requestCode);
            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.server_eror), ContentSubjActivity.this, requestCode);
            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.netowork_error), ContentSubjActivity.this, requestCode);
            } else {
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.webservice_error), ContentSubjActivity.this, requestCode);
            }
        } else {
            UiHelper.dismissLoading();
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            // The handler needs both this request code and a non-null response; any other call
            // changes nothing on screen.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode331 && response != null) {
                final SubjectList2 subjectList = (SubjectList2) response;
                // An empty list gets an info alert instead of an adapter.
                if (subjectList.getData().isEmpty()) {
                    UiHelper.dismissLoading();
                    AppUtils.showInfoAlert("Alert!", "Currently No Subjects are available", this);
                } else {
                    // Copies the response data into a new list for the adapter.
                    ArrayList<SubjectList2.SubjectItem> subjects = new ArrayList<SubjectList2.SubjectItem>(subjectList.getData());
                    SubjectAdapter adapter = new SubjectAdapter(ContentSubjActivity.this, subjects);
                    subjectsList.setAdapter(adapter);
                    UiHelper.dismissLoading();
                    // The listener captures this response, so item positions are looked up in the
                    // same data that is shown.
                    subjectsList.setOnItemClickListener((adapterView, view, i, l) -> onSubjectClick(subjectList, adapterView, view, i, l));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            showErrorDialog(getResources().getString(R.string.webservice_error), ContentSubjActivity.this, requestCode);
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
