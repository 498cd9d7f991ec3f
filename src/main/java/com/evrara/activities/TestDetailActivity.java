/*
 * Shows one exam paper fetched from the server. onCreate reads the exam id from the "examID"
 * intent extra, and each onResume calls loadTestDetails. That method posts the id with a "View"
 * request type, and the reply comes back to onResponse as an ExamPaper. onResponse fills the class
 * and subject line, the exam time and a QuestionListAdapter, and wires the download image to open
 * the paper's link. The loading indicator is shown before the request is queued and dismissed from
 * onResponse, onErrorResponse or onMapResponse. MoEHelper and analytics calls follow the lifecycle
 * from onStart to onStop.
 */
package com.evrara.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrara.R;
import com.evrara.adapters.QuestionListAdapter;
import com.evrara.model.ExamPaper;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.HashMap;
import java.util.Map;

public class TestDetailActivity extends AppCompatActivity implements
        Response.ErrorListener, Response.Listener {

    private MoEHelper moeHelper;
    private TextView boardClassView, timeView;
    private ListView questionsList;
    private QuestionListAdapter questionAdapter;
    private ImageView downloadButton;
    /**
     * Starts as 20 empty slots and is replaced by the response's question array on each successful
     * load, so its length then matches the server's list.
     */
    private String[] questions = new String[20];
    private AppPreferences sessionManager;
    /**
     * Set only in onCreate from the "examID" extra; when the extra is absent it stays null and is
     * put into the request parameters as null.
     */
    private String examId;




    /**
     * Must run after setContentView, since findViewById searches the inflated layout; onCreate
     * keeps that order.
     */
    private void initViews() {

        boardClassView = (TextView) findViewById(R.id.board_class);
        questionsList = (ListView) findViewById(R.id.listQuestions);
        downloadButton = (ImageView) findViewById(R.id.download);
        timeView = (TextView) findViewById(R.id.time);
        // TextView only scrolls marquee text for selected views, so this matters when the layout
        // gives the class line a marquee.
        boardClassView.setSelected(true);

    }

    /**
     * Runs on every resume, so returning to the screen fetches the paper again and rebuilds the
     * list. Without a network it shows an alert, sends nothing and does not show the loading
     * indicator.
     */
    public void loadTestDetails() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put(ApiConstants.Endpoints.ExamTest.reqTypeKey,"View");
            params.put(ApiConstants.Endpoints.ExamTest.examIdKey, examId);

            Log.e("getBoardsParams", params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {

                // The reply is parsed into ExamPaper, and the request code routes it back to the
                // requestCode128 branch of onResponse. This activity is both the success and the
                // error listener.
                GsonRequest loginRequest = new GsonRequest(Request.Method.POST, ApiConstants.Endpoints.ExamTest.url,
                        this, this, ApiConstants.Endpoints.RequestCodes.requestCode128, ExamPaper.class);
                // Caching is off, so each resume reaches the server instead of reusing a stored
                // reply.
                loginRequest.setShouldCache(false);
                loginRequest.setParams(params);
                // In Volley's DefaultRetryPolicy this is a 30 s first timeout and up to 3 retries,
                // with each timeout grown by the 1.0 multiplier. That gives waits of 30, 60, 120
                // and 240 s before onErrorResponse fires.
                loginRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(loginRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }


        } catch (Resources.NotFoundException e) {
            // Covers a failed getString lookup for the alert text; other runtime exceptions
            // propagate to onResume.
            e.printStackTrace();
        } catch (OutOfMemoryError ome) {
            ErrorLogger.logError(this.toString(), ome);
        }
    }



    /**
     * Any failed request, whatever its code, dismisses loading and shows the generic web service
     * error.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {

            // Only the exam request code is handled; any other code leaves the views and the
            // loading indicator as they were.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode128) {
                // A null response skips the view updates, but loading is still dismissed below.
                if (response != null) {

                    // Final because the click listener below captures it and reads its link only
                    // when tapped.
                    final ExamPaper examPaper = (ExamPaper) response;
                    // Joins the class and subject with " , ", e.g. "10 , Maths"; the time line
                    // below reads e.g. "45 mins".
                    boardClassView.setText(examPaper.getClassName()+ " , "+examPaper.getSubjectName());
                    timeView.setText(examPaper.getExamTime()+" mins");
                    questions =  examPaper.getQuestions();

                    // A new adapter is built per response, so each reload replaces the whole list.
                    questionAdapter = new QuestionListAdapter(this, questions);
                    questionsList.setAdapter(questionAdapter);

                    // The listener is reassigned on every response, so a tap opens the most
                    // recently loaded paper's link.
                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // ACTION_VIEW lets the system pick an app for the parsed link;
                            // startActivity throws ActivityNotFoundException if none can handle
                            // it.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(examPaper.getDownloadLink()));
                            startActivity(i);
                        }
                    });
                }
                UiHelper.dismissLoading();
            }


        } catch (Exception e) {
            // A ClassCastException from an unexpected response type, or any failure while filling
            // the views, ends here with loading dismissed and the generic error shown.
            e.printStackTrace();
            UiHelper.dismissLoading();
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError is only logged; the loading indicator is left as it was.
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * Map replies only dismiss loading and change nothing else.
     */
    @Override
    public void onMapResponse(Map map, int requestCode) {
        UiHelper.dismissLoading();

    }

    @Override
    protected void onCreate(Bundle state) {
        try {
            super.onCreate(state);
            setContentView(R.layout.activity_test_detail);
            AppUtils.showAlert("Test Details", this);
            this.sessionManager = new AppPreferences(this);

            this.moeHelper = new MoEHelper(this);
            // Opts out of IMEI collection through the application-context singleton, separate from
            // the per-activity helper created just above.
            MoEHelper.getInstance(this.getApplicationContext()).optOutOfIMEICollection(this, true);

            examId = getIntent().getStringExtra("examID");

            initViews();

        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError ome) {
            ErrorLogger.logError(this.toString(), ome);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Exceptions from the helper are printed so that the lifecycle callback still
            // completes.
            this.moeHelper.onNewIntent(this, intent);
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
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
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        try {
            this.moeHelper.onRestoreInstanceState(state);
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.moeHelper.onResume(this);

        loadTestDetails();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            this.moeHelper.onSaveInstanceState(outState);
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Starts the session and the Google Analytics activity reporting that onStop ends, so the
        // two calls stay paired.
        this.moeHelper.onStart(this);
        com.analytics.tracking.SessionTracker.startSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

        this.moeHelper.onStop(this);
        com.analytics.tracking.SessionTracker.endSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }


}
