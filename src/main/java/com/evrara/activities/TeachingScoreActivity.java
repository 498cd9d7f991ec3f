/*
 * Shows the tutor's teaching score details as a list of info pairs. onCreate sets up the helpers
 * and calls setupViews, which sends a screen-view hit, binds the views and posts a
 * TeachingMeterInfo request tagged requestCode313. The reply becomes a TutorScoresAdapter on the
 * list view. A network failure or an exception while handling the reply dismisses the loader and
 * offers a retry dialog. Tapping the info area opens the note screen for the teaching meter.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.adapters.TutorScoresAdapter;
import com.evrara.model.InfoList;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TeachingScoreActivity extends AppCompatActivity
        implements View.OnClickListener ,
        Response.ErrorListener, Response.Listener {


    private LinearLayout infoLayout;
    private TextView title;

    private ListView listView;
    /**
     * Replaced, together with items, on each successful reply.
     */
    private TutorScoresAdapter adapter;
    private ArrayList<InfoList.InfoPair> items;
    /**
     * Fetched in setupViews and used once, to send the screen-view hit for this screen.
     */
    private Tracker tracker;
    private AppPreferences sessionManager;
    private MoEHelper moeHelper;


    /**
     * Must run after sessionManager exists, because fetchTeachingScore reads the user id from it.
     * The title text is set in code here rather than left to the layout.
     */
    private void setupViews() {

        tracker = AnalyticsA.getTracker();
        tracker.setScreenName("TeachingScoreActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        listView = (ListView) findViewById(R.id.update_list);
        title = (TextView)findViewById(R.id.title);
        title.setText("Teaching Score Tracker");
        infoLayout = (LinearLayout) findViewById(R.id.info);
        infoLayout.setOnClickListener(this);
        fetchTeachingScore();

    }

    /**
     * Retry re-sends only for requestCode313, this screen's one request, and the dialog closes
     * either way.
     */
    private void showErrorDialog(String alertMessage, TeachingScoreActivity context, int requestCode) {
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(alertMessage)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (requestCode == Endpoints.RequestCodes.requestCode313) {
                                    fetchTeachingScore();
                                }
                                dialog.dismiss();
                            }
                        }
                )
                .show();
    }

    /**
     * Posts the request for the signed-in tutor. Without a network it shows an alert and queues
     * nothing; a resource lookup failure is only printed.
     */
    private void fetchTeachingScore() {

        try {

            Map<String, String> params = new HashMap<>();
            params.put(Endpoints.InfoDetails.typeKey, "TeachingMeterInfo");
            params.put(Endpoints.InfoDetails.tutorIdKey, sessionManager.getUserId());

            Log.e("callTeachingMeterInfo", params.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest gsonRequest = new GsonRequest<InfoList>(
                        Request.Method.POST, Endpoints.InfoDetails.url, this, this,
                        Endpoints.RequestCodes.requestCode313, InfoList.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                // Three retries with multiplier 1.0 give up to four attempts, timing out at 30,
                // 60, 120 and 240 seconds.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000, 3, 1.0f));

                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
            } else {
                UiHelper.showAlert(
                        getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {

            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {

        String dialogMessage;

        // In Volley, NoConnectionError extends NetworkError, so it must be tested first to get its
        // own message; the final branch covers parse and other errors.
        if (error instanceof TimeoutError) {
            UiHelper.dismissLoading();
            dialogMessage = getResources().getString(R.string.timeout_error);
        } else if (error instanceof NoConnectionError) {
            UiHelper.dismissLoading();
            dialogMessage = getResources().getString(R.string.no_connection);
        } else if (error instanceof AuthFailureError) {
            UiHelper.dismissLoading();
            dialogMessage = getResources().getString(R.string.auth_failure);
        } else if (error instanceof ServerError) {
            UiHelper.dismissLoading();
            dialogMessage = getResources().getString(R.string.server_eror);
        } else if (error instanceof NetworkError) {
            UiHelper.dismissLoading();
            dialogMessage = getResources().getString(R.string.netowork_error);
        } else {
            UiHelper.dismissLoading();
            dialogMessage = getResources().getString(R.string.webservice_error);
        }

        // No dialog is shown once the screen is finishing, as its window is going.
        if (!isFinishing()) {
            showErrorDialog(dialogMessage, this, requestCode);
        }
    }

    /**
     * Fills the list from the response's info pairs. A null response still dismisses the loader.
     * An exception inside the try is printed, dismisses the loader and offers a retry.
     */
    @Override
    public void onResponse(Object response, int requestCode) {

        if (requestCode == Endpoints.RequestCodes.requestCode313) {
            try {

                if (response != null) {

                    InfoList subjectScores = (InfoList) response;
                    items = new ArrayList<>();
                    // Copies each info pair into a fresh list, so a retried reply replaces the
                    // rows instead of extending them. A null getInfoPairs throws into the catch.
                    for (int i = 0; i < subjectScores.getInfoPairs().size(); i++) {
                        InfoList.InfoPair subject = subjectScores.getInfoPairs().get(i);
                        items.add(subject);
                    }
                    adapter = new TutorScoresAdapter(this,items);
                    listView.setAdapter(adapter);
                    // Runs after setAdapter, so the helper works from the rows of the new adapter.
                    ListViewHeightUtils.setListViewHeight(listView);
                }
                // Sits outside the null check, so a null response still closes the loader.
                UiHelper.dismissLoading();

            } catch (Exception e) {

                e.printStackTrace();
                UiHelper.dismissLoading();
                showErrorDialog(getResources().getString(R.string.webservice_error), this, requestCode);
            } catch (OutOfMemoryError e) {
                ErrorLogger.logError(this.toString(), e);
            }

        }
    }


    @Override
    public void onClick(View v) {

        // Only the info area registers this listener; it opens the note screen with type
        // TeachingMeterNote.
        switch (v.getId()) {
            case R.id.info:
                Intent i = new Intent(TeachingScoreActivity.this, ProfileMeterNoteActivity.class);
                i.putExtra("type", "TeachingMeterNote");
                startActivity(i);
                break;
        }
    }


    /**
     * sessionManager is created before setupViews because the fetch it starts reads the user id.
     * Any Exception from setup, such as a failed view lookup, is logged through ErrorLogger, and
     * the screen stays as far as it got.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_teaching_score);
            moeHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);

            sessionManager = new AppPreferences(this);
            AppUtils.setupToolbarWithBack("Information", this);

            setupViews();

        }catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);

        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Forwards the new intent to the push helper; a failure is printed instead of ending
            // the screen.
            moeHelper.onNewIntent(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back key.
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // Hands the restored state to the push helper; a failure is only printed.
            moeHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        moeHelper.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Lets the push helper write its own entries into the outgoing state; a failure is
            // only printed.
            moeHelper.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards start to the push helper; onStop below forwards stop the same way.
     */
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
