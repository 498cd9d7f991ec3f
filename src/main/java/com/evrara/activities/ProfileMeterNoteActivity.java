/*
 * Shows a note, made of a title and a list of steps, fetched from the server for the "type" string
 * in the launching intent. onCreate sets up analytics, preferences and the toolbar, then calls
 * bindViews. bindViews finds the views, hides the exit image, reads the type and calls loadNote.
 * The request comes back as a Lesson tagged requestCode313. onResponse sets the title and fills
 * the list with a RewardManualAdapter2, while onErrorResponse shows an alert.
 */
package com.evrara.activities;

import android.content.Intent;
import android.content.res.Resources;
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
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.adapters.RewardManualAdapter2;
import com.evrara.model.Lesson;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.HitBuilders;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles the exit image's clicks and both request callbacks.
 */
public class ProfileMeterNoteActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {

    TextView noteTitle;
    ListView infoList;
    ArrayList<Lesson.LessonStep> noteItems;
    RewardManualAdapter2 noteAdapter;
    ImageView exitButton;
    private com.google.android.gms.analytics.Tracker mTracker;
    AppPreferences sessionManager;
    private MoEHelper moEHelper;
    /**
     * Read once from the intent extra "type" in bindViews; getStringExtra gives null when the
     * extra is absent.
     */
    String noteType;

    /**
     * Method to bind Views
     */
    private void bindViews() {
        noteTitle = (TextView) findViewById(R.id.note_title);
        infoList = (ListView) findViewById(R.id.info_list);
        exitButton = (ImageView) findViewById(R.id.exit);
        exitButton.setOnClickListener(this);
        // The click listener is attached even though the image starts hidden, so showing it later
        // needs no other change.
        exitButton.setVisibility(View.GONE);
        noteType = getIntent().getStringExtra("type");

        // Called only after noteType is read. Calling it earlier would send a null type.
        loadNote();


    }

    /**
     * Method to request for get note response, to the server
     */
    private void loadNote() {

        try {
            Map<String, String> params = new HashMap<>();

            // The note type is the only parameter sent.
            params.put(ApiConstants.Endpoints.InfoDetails.typeKey, noteType);
            Log.e("callOperator", params.toString());


            // Check net connection before making webservice call
            if (NetworkUtils.isNetworkAvailable(this)) {

                GsonRequest<Lesson> objGsonRequest = new GsonRequest<>(Request.Method.POST,
                        ApiConstants.Endpoints.InfoDetails.url, this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode313, Lesson.class);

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

    @Override
    public void onErrorResponse(VolleyError error, int id) {

        // Every error type gets the same alert and there is no retry.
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
        // Responses with any other request code are ignored and leave the loading dialog as it is.
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode313) {
            try {
                if (object != null) {
                    Lesson res = (Lesson) object;
                    // A new list is built per response, so the adapter never shares rows with an
                    // earlier one.
                    noteItems = new ArrayList<>();

                    // Each content item is copied into a new list; a null content list leaves it
                    // empty.
                    for (int i = 0; res.getContent() != null && i < res.getContent().size(); i++) {
                        Lesson.LessonStep item = res.getContent().get(i);
                        noteItems.add(item);
                    }

                    // Title and rows come from the same response, so they always match.
                    noteTitle.setText(res.getTitle());
                    noteAdapter = new RewardManualAdapter2(this, noteItems);
                    infoList.setAdapter(noteAdapter);
                    // Runs after setAdapter so it works on the new rows.
                    ListViewHeightUtils.setListViewHeight(infoList);

                }
                // The loading dialog is dismissed even for a null response; when an exception is
                // thrown above, the catch below dismisses it.
                UiHelper.dismissLoading();
            } catch (Exception e) {
                e.printStackTrace();
                UiHelper.dismissLoading();
                UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
            } catch (OutOfMemoryError error) {
                ErrorLogger.logError(this.toString(), error);
            }
        }
    }

    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {

        int i = v.getId();
        // The exit image is the only view given this listener.
        if (i == R.id.exit) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The layout must be set before bindViews, whose findViewById calls search it.
            setContentView(R.layout.info_frag);
            mTracker = AnalyticsA.getTracker();
            mTracker.setScreenName("InfoFragment");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            sessionManager = new AppPreferences(this);
            moEHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            AppUtils.setupToolbarWithBack("Note", this);
            bindViews();

        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // noteType is not re-read here, so the shown note stays the one loaded in onCreate.
        moEHelper.onNewIntent(this, intent);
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

    @Override
    protected void onResume() {
        super.onResume();
        moEHelper.onResume(this);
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

    /**
     * Starts the tracking session and analytics reporting; onStop ends both.
     */
    @Override
    protected void onStart() {
        super.onStart();
        moEHelper.onStart(this);
        com.analytics.tracking.SessionTracker.startSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        moEHelper.onStop(this);
        com.analytics.tracking.SessionTracker.endSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
