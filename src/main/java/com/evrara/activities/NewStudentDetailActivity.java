/*
 * Shows the details of one student record, identified by the row id held in AppPreferences, along
 * with tiles that lead to that student's attendance, analytics, content, benchmark and result
 * screens. Each time the screen resumes, loadStudentDetails posts that row id to the student
 * endpoint. onResponse then fills the text views, stores the student id in preferences, keeps the
 * availability flags and parent number in fields, and shows or hides the call icon and the tiles.
 * onClick reads those fields later, so a tile tapped before the first response sees their initial
 * values. Network failures go to onErrorResponse, which offers a retry dialog that sends the same
 * request again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.evrara.model.TuitionPost;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click, response and error listener, so every tile tap and every network
 * callback for this screen lands in methods of this class.
 */
public class NewStudentDetailActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {


    private TextView connectIdText, boardClassText, subjectText, feesText, dayText, timeslotText, callText, studentNameText, boardText;
    private LinearLayout attendanceLayout, analyticsLayout, contentLayout, benchmarkLayout, resultLayout;
    private ImageView connectCallIcon,raiseConcernIcon;
    /**
     * These hold the student name, board and class from the last response. The name is reused as
     * the concern title, and board and class are passed as extras to the result screen.
     */
    private String concernTitle,boardName,classLevel;
    /**
     * These start as empty strings, so onClick can compare them before any data arrives. Until the
     * load finishes, the analytics, content and benchmark tiles only show their "not available"
     * toast.
     */
    private String benchmarkFlag = "", analyticsFlag = "", phoneNumber = "";
    /**
     * This is the raise status from the last response. A value of 1 blocks raising another concern
     * and selects the inactive icon. It is 0 until data loads.
     */
    private int concernStatus;

    private AppPreferences sessionPrefs;

    /**
     * This runs when the Retry button is pressed. Only request code 119, the details load, is sent
     * again; any other code just closes the dialog.
     */
    private void handleRetryChoice(int requestCode, DialogInterface dialog, int which) {

        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode119) {
            loadStudentDetails();
        }

        dialog.dismiss();
    }

    /**
     * Builds a cancelable alert with a single neutral Retry button, whose click passes the failed
     * call's request code to handleRetryChoice.
     */
    private void showAlert(String message, final NewStudentDetailActivity activity, final int requestCode) {
        new AlertDialog.Builder(activity,3).setMessage
                (message).setTitle(
                "Alert !").setIcon(
                R.drawable.nabu)

                .setCancelable(true)
                .setNeutralButton(
                        R.string.retry,
                        (dialog, whichButton1) ->
                                handleRetryChoice(requestCode, dialog, whichButton1)
                ).show();
    }


    /**
     * Binds every view the screen uses and hides the call icon and its label until a response
     * supplies a non-empty parent number. It must run after setContentView, because onResponse
     * later writes into these fields.
     */
    private void initViews() {
        studentNameText = (TextView) findViewById(R.id.student_name);
        connectIdText = (TextView) findViewById(R.id.connect_id);
        boardClassText = (TextView) findViewById(R.id.board_class);
        subjectText = (TextView) findViewById(R.id.subject_connect);
        callText = (TextView) findViewById(R.id.call_text);
        dayText = (TextView) findViewById(R.id.day);
        timeslotText = (TextView) findViewById(R.id.timeslot);
        feesText = (TextView) findViewById(R.id.fees);
        boardText = (TextView) findViewById(R.id.board);
        attendanceLayout = (LinearLayout) findViewById(R.id.attendance_layout);
        analyticsLayout = (LinearLayout) findViewById(R.id.analytics_layout);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        benchmarkLayout = (LinearLayout) findViewById(R.id.benchmark_layout);
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        connectCallIcon = (ImageView) findViewById(R.id.connect_call);
        raiseConcernIcon = (ImageView) findViewById(R.id.raiseConcern);
        connectCallIcon.setVisibility(View.GONE);
        callText.setVisibility(View.GONE);
        setClickListeners();
    }

    /**
     * All tiles and both icons share this activity as their listener, and onClick tells them apart
     * by view id.
     */
    private void setClickListeners() {
        attendanceLayout.setOnClickListener(this);
        analyticsLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        benchmarkLayout.setOnClickListener(this);
        resultLayout.setOnClickListener(this);
        raiseConcernIcon.setOnClickListener(this);
        connectCallIcon.setOnClickListener(this);
    }


    /**
     * Sends the details request with type "Details" and the stored row id as advance_id. Without a
     * connection it only shows the internet alert and never starts the loader. It is called from
     * onResume and from the retry dialog, so each return to the screen fetches the data again.
     */
    public void loadStudentDetails() {
        try {

            Map<String, String> getBoardsParams = new HashMap<>();
            getBoardsParams.put(ApiConstants.Endpoints.StudentRequest.typeKey, "Details");

            getBoardsParams.put("advance_id", sessionPrefs.getRowIdOrNull());
            Log.e("getBoardsParams", getBoardsParams.toString());
            if (NetworkUtils.isConnected(this)) {
                // Request code 119 is how onResponse and handleRetryChoice recognise this call.
                GsonRequest<TuitionPost> gsonRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.StudentRequest.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode119, TuitionPost.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(getBoardsParams);
                // With Volley's DefaultRetryPolicy, a 30000 ms timeout, 3 retries and a multiplier
                // of 1 double the timeout on each retry: 30 s, 60 s, 120 s, then 240 s. A silent
                // server can keep the loader up for minutes before onErrorResponse runs.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
                // The loader is dismissed in onResponse or onErrorResponse, so both paths have to
                // keep calling dismissLoading.
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.internet_alert), this);
            }
        } catch (Exception e) {

            e.printStackTrace();

        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * Maps the Volley error subclass to a message string; every branch dismisses the loader and
     * offers a retry. NoConnectionError extends NetworkError in Volley, so it must be tested
     * before the NetworkError branch or it would get the generic network message.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {

        if (error instanceof TimeoutError) {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.timeout_error), NewStudentDetailActivity.this, requestCode);
        } else if (error instanceof NoConnectionError) {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.no_connection), NewStudentDetailActivity.this, requestCode);
        } else if (error instanceof AuthFailureError) {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.auth_failure), NewStudentDetailActivity.this, requestCode);
        } else if (error instanceof ServerError) {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.server_eror), NewStudentDetailActivity.this, requestCode);
        } else if (error instanceof NetworkError) {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.netowork_error), NewStudentDetailActivity.this, requestCode);
        } else {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.webservice_error), NewStudentDetailActivity.this, requestCode);
        }

    }

    /**
     * Fills the screen from a TuitionPost when the request code is 119. A null response leaves the
     * views unchanged but still dismisses the loader. Any exception while binding, such as a null
     * availability string reaching equalsIgnoreCase, is logged and shown as the webservice error
     * alert.
     */
    @Override
    public void onResponse(Object response, int requestCode) {

        try {

            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode119) {
                if (response != null) {
                    TuitionPost tuitionPost = (TuitionPost) response;
                    concernTitle = tuitionPost.getStudent();
                    studentNameText.setText(tuitionPost.getStudent());
                    boardName = tuitionPost.getBoard();
                    classLevel = tuitionPost.getClassName();
                    boardText.setText(tuitionPost.getBoard());
                    boardClassText.setText(tuitionPost.getClassName());
                    // The id shown here is the row id the request was made with, not a field from
                    // the response.
                    connectIdText.setText(sessionPrefs.getRowIdOrNull());
                    subjectText.setText(tuitionPost.getSubject());
                    // Joins the two times with " to ", so a start of "4 PM" and an end of "5 PM"
                    // give "4 PM to 5 PM".
                    timeslotText.setText(tuitionPost.getStartTime() + " to " + tuitionPost.endTime);
                    dayText.setText(tuitionPost.getDays());
                    // Shows the rupees string resource followed by fees, a slash and the fee type,
                    // so fees 500 with type "Month" end in "500/Month".
                    feesText.setText(getResources().getString(R.string.rupees) + tuitionPost.getFees() + "/" + tuitionPost.getFeesType());
                    // Selecting a TextView is what lets it run marquee scrolling when its layout
                    // uses that ellipsize mode.
                    subjectText.setSelected(true);
                    dayText.setSelected(true);
                    studentNameText.setSelected(true);
                    // The student id is kept in preferences because the tiles open their screens
                    // through AppUtils.openActivity with no extras from here.
                    sessionPrefs.setStudentID(tuitionPost.getStudentId());
                    benchmarkFlag = tuitionPost.getBenchmarkAvailability();
                    // The content tile and the analytics tile are both gated in onClick by
                    // analyticsFlag, which holds this content availability value.
                    analyticsFlag = tuitionPost.getContentAvailability();
                    // A missing parent number is treated as empty, which keeps the call icon
                    // hidden.
                    phoneNumber = tuitionPost.getParentNumber() == null ? "" : tuitionPost.getParentNumber().toString().trim();
                    concernStatus = tuitionPost.getRaiseStatus();
                    // Only status 1 shows the inactive icon; any other value, including 0, shows
                    // the active one, which matches the check in onClick.
                    if (tuitionPost.getRaiseStatus() == 1) {
                        raiseConcernIcon.setImageDrawable(getResources().getDrawable(R.mipmap.raise_concern_inactive));
                    } else {
                        raiseConcernIcon.setImageDrawable(getResources().getDrawable(R.mipmap.raise_concern_active));
                    }

                    // phoneNumber was trimmed above, so a number made only of spaces also hides
                    // the call icon and its label.
                    if (!phoneNumber.isEmpty()) {
                        connectCallIcon.setVisibility(View.VISIBLE);
                        callText.setVisibility(View.VISIBLE);
                    } else {
                        connectCallIcon.setVisibility(View.GONE);
                        callText.setVisibility(View.GONE);
                    }

                    // Only "0" hides the benchmark tile and any other value shows it, but onClick
                    // opens the benchmark screen only for "1". A value of "2", for example, shows
                    // the tile and then toasts when it is tapped.
                    if (tuitionPost.getBenchmarkAvailability().equalsIgnoreCase("0")) benchmarkLayout.setVisibility(View.GONE);
                    else benchmarkLayout.setVisibility(View.VISIBLE);

                    // A content availability of "1" shows both the content and analytics tiles;
                    // anything else hides both.
                    if (tuitionPost.getContentAvailability().equalsIgnoreCase("1")) {
                        contentLayout.setVisibility(View.VISIBLE);
                        analyticsLayout.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        analyticsLayout.setVisibility(View.GONE);
                    }

                }
                // The loader is dismissed whether or not the response was null, but only inside
                // the request code 119 check.
                UiHelper.dismissLoading();
            }

        } catch (Exception e) {
            ErrorLogger.logError(toString(), e);
            UiHelper.dismissLoading();
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError here is only logged: the loader stays and no alert is shown.
            ErrorLogger.logError(toString(), e);
        }


    }

    /**
     * No map-form response is handled on this screen; the details request delivers a parsed
     * TuitionPost to onResponse.
     */
    @Override
    public void onMapResponse(Map response, int requestCode) {

    }


    @Override
    public void onClick(View v) {

        String toast = "";
        switch (v.getId()) {

            case R.id.attendance_layout:
                // Attendance opens without checking any availability flag.
                AppUtils.openActivity(NewStudentDetailActivity.this, MonthlyAttendanceActivity.class);
                break;

            case R.id.analytics_layout:
                if(analyticsFlag.equalsIgnoreCase("1")) {
                    AppUtils.openActivity(NewStudentDetailActivity.this, StudentAnalyticsActivity.class);
                } else {
                    toast = "No Analytic Report available";
                    AppUtils.showToast(NewStudentDetailActivity.this,toast);
                }
                break;

            case R.id.benchmark_layout:
                if(benchmarkFlag.equalsIgnoreCase("1")) {
                    AppUtils.openActivity(NewStudentDetailActivity.this, ConnectBenchSubjActivity.class);
                } else {
                    toast = "No Benchmark test available";
                    AppUtils.showToast(NewStudentDetailActivity.this,toast);
                }
                break;

            case R.id.result_layout:
               // The result screen receives board and class as "board" and "class" extras, which
               // are null before the first response.
               Intent resultIntent = new Intent(this, ResultActivity.class);
                resultIntent.putExtra("board", boardName);
                resultIntent.putExtra("class", classLevel);
                startActivity(resultIntent);
                break;

            case R.id.content_layout:
                if(analyticsFlag.equalsIgnoreCase("1")) {
                    AppUtils.openActivity(NewStudentDetailActivity.this, ContentSubjActivity.class);
                } else {
                    toast = "No Content available";
                    AppUtils.showToast(NewStudentDetailActivity.this,toast);
                }
                break;

            case R.id.raiseConcern:
                // Before the concern screen opens, its inputs are written to preferences: type
                // "2", the row id as the concern id, a tutor list text of "(" + row id + ")" +
                // student name (row id 45 gives "(45)" followed by the name), route "normal" and
                // the small raise-concern header. The connection check comes after these writes,
                // so they stay stored even when the internet alert is shown instead.
                if (concernStatus != 1) {
                    sessionPrefs.setConcernType("2");
                    sessionPrefs.setConcernId(sessionPrefs.getRowIdOrNull());
                    sessionPrefs.setTutorList("(" + sessionPrefs.getRowIdOrNull() + ")" + concernTitle);
                    sessionPrefs.setRoute("normal");
                    sessionPrefs.setHeader(getResources().getString
                            (R.string.raise_concern_small));

                    if (NetworkUtils.isConnected(NewStudentDetailActivity.this)) {
                        AppUtils.openActivity(NewStudentDetailActivity.this, RaiseFeedbackActivity.class);
                    } else {
                        UiHelper.showAlert(getResources().getString
                                (R.string.internet_alert), this);
                    }
                } else {
                    AppUtils.showAlert(getResources().getString(R.string.concern_message), this);
                }

                break;

            case R.id.connect_call:
                // The call icon is visible only when phoneNumber is non-empty, so this dials the
                // trimmed parent number.
                AppUtils.dialPhone(NewStudentDetailActivity.this, phoneNumber);
                break;

            default:
                break;
        }
    }

    /**
     * Only the views are built here; the first data load happens in onResume, which the framework
     * calls after onCreate. Setup exceptions are logged and the activity stays open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_new_student_detail);
            // sessionPrefs has to exist before onResume calls loadStudentDetails, which reads the
            // row id from it.
            sessionPrefs = new AppPreferences(this);
            AppUtils.setupToolbarTitle("Student Details",this);
            initViews();


        } catch (Exception e) {
            ErrorLogger.logError(toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(toString(), e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toolbar's home arrow acts like the back key; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadStudentDetails();
    }
}
