/*
 * Shows one student's tuition details, first filled from the launching intent's extras and then,
 * when loadDetails runs, overwritten from a POST request whose answer arrives in onResponse.
 * onCreate must run before anything else: it inflates the layout, creates userSession and
 * moeHelper, and calls findViews, which both binds the views and caches board and standard.
 * Network failures arrive in onErrorResponse, whose retry dialog re-runs loadDetails only for
 * request code 119. Tapping the result layout opens ResultActivity with the cached board and
 * class. The lifecycle callbacks forward to MoEHelper.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.model.TuitionPost;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener and as the Volley success and error listener, so both callbacks
 * receive the request code given when the request was built.
 */
public class OldStudentDetailActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {

    /**
     * Created in onCreate; loadDetails and onResponse read the row id from it, so neither can run
     * before onCreate.
     */
    AppPreferences userSession;
    private TextView studentName, boardView, boardClassView, subjectsView, connectIdView, feesView, daysView;
    private MoEHelper moeHelper;
    private LinearLayout resultLayout;
    /**
     * Set inside findViews from the intent extras, and read only by onClick; a server response
     * does not change them.
     */
    private String board, standard;

    /**
     * The dialog's single neutral button always dismisses it, but it reloads only when the failed
     * request was the details request (code 119); any other code just closes the dialog.
     */
    private void showAlert(String message, Activity activity, final int requestCode) {
        AlertDialog alertDialog = new AlertDialog.Builder(
                activity, AlertDialog.THEME_HOLO_LIGHT).create();
        alertDialog.setMessage(message);
        alertDialog.setTitle("Alert !");
        alertDialog.setIcon(R.drawable.nabu);
        alertDialog.setCancelable(true);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                getString(R.string.retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode119) {
                            loadDetails();
                        }
                        dialog.dismiss();

                    }
                });
        alertDialog.show();
    }

    /**
     * Pairs views and values by index, so values must be at least as long as textViews; a shorter
     * array throws ArrayIndexOutOfBoundsException.
     */
    private void setTexts(TextView[] textViews, String[] values) {
        for (int i = 0; i < textViews.length; i++) {
            textViews[i].setText(values[i]);
        }
    }


    private void bindListeners() {
        resultLayout.setOnClickListener(this);
    }

    private void findViews() {

        studentName = (TextView) findViewById(R.id.student_name);
        boardView = (TextView) findViewById(R.id.board);
        boardClassView = (TextView) findViewById(R.id.board_class);
        subjectsView = (TextView) findViewById(R.id.subject_connect);
        daysView = (TextView) findViewById(R.id.day);
        feesView = (TextView) findViewById(R.id.fees);
        connectIdView = (TextView) findViewById(R.id.connect_id);
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);

        // getExtras() is called once per field, and if the intent carries no extras the first call
        // throws, which onCreate's catch then logs.
        Intent intent = getIntent();

        // The two arrays must stay in the same order, since setTexts matches them by position;
        // board and standard are stored as a side effect while the array is built.
        setTexts(new TextView[]{studentName,
                        boardView,
                        boardClassView,
                        subjectsView,
                        daysView,
                        feesView,
                        connectIdView},
                new String[]{
                        intent.getExtras().getString("student_name"),
                        board = intent.getExtras().getString("board"),
                        standard = intent.getExtras().getString("standard"),
                        intent.getExtras().getString("subjects"),
                        intent.getExtras().getString("days"),
                        intent.getExtras().getString("fees"),
                        intent.getExtras().getString("connect_id")
                });


    }

    /**
     * Reached from the retry dialog; the response comes back through onResponse or onErrorResponse
     * under request code 119.
     */
    public void loadDetails() {
        try {


            Map<String, String> params = new HashMap<String, String>();
            params.put(Endpoints.StudentRequest.typeKey, "Details");
            // The row id may be null; HashMap accepts a null value, and what the request does with
            // it is left to GsonRequest.
            params.put(Endpoints.StudentRequest.connectIdKey, userSession.getRowIdOrNull());

            Log.e("getBoardsParams", params.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest mGsonRequest = new GsonRequest<TuitionPost>(
                        Request.Method.POST, Endpoints.StudentRequest.url,
                        this, this, Endpoints.RequestCodes.requestCode119, TuitionPost.class);
                mGsonRequest.setShouldCache(false);
                mGsonRequest.setParams(params);
                mGsonRequest
                        .setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
                // The loading indicator is shown only once a request is really queued; both
                // callbacks dismiss it.
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(
                        mGsonRequest);
            } else {
                // Without a network no request is sent, so no loader is shown and no callback will
                // follow.
                UiHelper.showAlert("Connect your internet", this);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (final OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Skips the dialog while finishing, because showing one on a closing window can fail.
        if (!isFinishing()) {
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                showAlert(getResources().getString(R.string.timeout_error), OldStudentDetailActivity.this, requestCode);

            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                showAlert(getResources().getString(R.string.no_connection), OldStudentDetailActivity.this, requestCode);
            } else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                showAlert(getResources().getString(R.string.auth_failure), OldStudentDetailActivity.this, requestCode);

            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                showAlert(getResources().getString(R.string.server_eror), OldStudentDetailActivity.this, requestCode);
            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                showAlert(getResources().getString(R.string.netowork_error), OldStudentDetailActivity.this, requestCode);

            } else {
                UiHelper.dismissLoading();
                showAlert(getResources().getString(R.string.webservice_error), OldStudentDetailActivity.this, requestCode);

            }
        } else {
            UiHelper.dismissLoading();
        }
    }

    @Override
    public void onMapResponse(Map mapResponse, int requestCode) {
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Dismisses first so the loader closes even when the response is null or of another
        // request code.
        UiHelper.dismissLoading();
        try {


            if (requestCode == Endpoints.RequestCodes.requestCode119 && response != null) {
                TuitionPost studentList = (TuitionPost) response;
                // The name field keeps the name that came from the intent.
                studentName.setText(getIntent().getStringExtra("student_name"));
                // The connect id comes from the stored session, not from the intent's connect_id
                // extra that findViews showed.
                connectIdView.setText(userSession.getRowIdOrNull());
                boardView.setText(studentList.getBoard());
                boardClassView.setText(studentList.getClassName());
                subjectsView.setText(studentList.getSubject());
                daysView.setText(studentList.getDays());
                // Example: fees 500 and fees type "Month" give the rupees string followed by
                // "500/Month".
                feesView.setText(getResources().getString(R.string.rupees) + studentList.getFees() + "/" + studentList.getFeesType());

                // TextView scrolls marquee-ellipsized text only while selected, so these three are
                // selected after their text changes.
                subjectsView.setSelected(true);
                daysView.setSelected(true);
                studentName.setSelected(true);

            }
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (final OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.result_layout) {
            // Passes the values from the launching intent, under the key "class" for what the
            // intent called "standard".
            Intent intent = new Intent(this, ResultActivity.class);
            intent.putExtra("board", board);
            intent.putExtra("class", standard);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The layout must be set before findViews looks up its views.
            setContentView(R.layout.activity_old_students);

            AppUtils.setupToolbarWithBack("Student Details", this);

            userSession = new AppPreferences(this);

            // The lifecycle methods below call moeHelper directly, so it must be set here before
            // onStart runs.
            moeHelper = new MoEHelper(this);

            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);


            // findViews fills the views and caches board and standard before bindListeners makes
            // the result layout clickable.
            findViews();
            bindListeners();


        } catch (final Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (final OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        try {
            // MoEHelper errors here are printed and ignored so a new intent cannot crash the
            // screen.
            moeHelper.onNewIntent(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's back arrow, set up in onCreate, behaves like the system back key.
        if (item.getItemId() == android.R.id.home) {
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
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try {

            moeHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStart, onResume and onStop forward to MoEHelper without a try block, unlike the state
        // and intent callbacks.
        moeHelper.onResume(this);
    }


    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        try {

            // super runs first so MoEHelper adds its data to the bundle after the framework's own
            // state.
            moeHelper.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();

        moeHelper.onStart(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        moeHelper.onStop(this);
    }


}
