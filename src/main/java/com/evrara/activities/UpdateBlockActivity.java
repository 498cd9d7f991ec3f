/*
 * Shows an update screen. onCreate sends one analytics screen view, requests update info from the
 * server and wires the update image to open this app's Play Store page. The reply is parsed into a
 * Lesson, and onResponse copies its content steps into a list shown through RewardManualAdapter2.
 * It then passes the list view to ListViewHeightUtils. MoEHelper and Google Analytics calls follow
 * the lifecycle from onStart to onStop.
 */
package com.evrara.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UpdateBlockActivity extends Activity implements
        Response.ErrorListener, Response.Listener {

    private MoEHelper moeHelper;
    private ImageView updateButton;
    private ListView updateList;
    /**
     * Null until the first successful response, and rebuilt as a new list on each one.
     */
    private ArrayList<Lesson.LessonStep> updateItems;
    private RewardManualAdapter2 updateAdapter;
    private Tracker tracker;

    private AppPreferences session;


    /**
     * Sends only the fixed type parameter, once from onCreate, and shows no loading indicator for
     * this request.
     */
    private void requestUpdateInfo() {
        try {
            Map<String, String> params = new HashMap<String, String>();

            params.put(ApiConstants.Endpoints.InfoDetails.typeKey, "getUpdateInfo");


            Log.e("callOperator", params.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {


                GsonRequest loginRequest = new GsonRequest(Request.Method.POST, ApiConstants.Endpoints.InfoDetails.url,
                        this, this, ApiConstants.Endpoints.RequestCodes.requestCode313, Lesson.class);
                loginRequest.setShouldCache(false);
                loginRequest.setParams(params);
                // Same policy as the exam screen: waits of 30, 60, 120 and 240 s across one first
                // attempt and three retries.
                loginRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
                VolleySingleton.getInstance(this).addToRequestQueue(loginRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ome) {
            ErrorLogger.logError(this.toString(), ome);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Only code 313 with a non-null body is processed; anything else leaves the list
        // unchanged.
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode313) {
            if (response != null) {
                try {
                    Lesson result = (Lesson) response;
                    int i = 0;
                    updateItems = new ArrayList<Lesson.LessonStep>();
                    // Copies by index and calls getContent() on each pass; e.g. three steps run i
                    // = 0, 1, 2 and give a list of size 3. A null content list throws
                    // NullPointerException, which is caught below before any adapter is set.
                    while (i < result.getContent().size()) {
                        Lesson.LessonStep temp = result.getContent().get(i);

                        updateItems.add(temp);

                        i++;

                    }
                    // A new adapter per response replaces the previous one.
                    updateAdapter = new RewardManualAdapter2(this, updateItems);
                    updateList.setAdapter(updateAdapter);
                    // Runs after setAdapter, so it acts on the list view with the new items
                    // attached.
                    ListViewHeightUtils.setListViewHeight(updateList);

                } catch (Exception e) {
                    // Failures while copying or binding are only printed, and the user gets no
                    // alert.
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    ErrorLogger.logError(this.toString(), e);
                }


            }
        }
    }

    @Override
    public void onMapResponse(Map map, int i) {

    }


    @Override
    protected void onCreate(Bundle state) {
        try {
            super.onCreate(state);
            setContentView(R.layout.activity_block_user);
            this.moeHelper = new MoEHelper(this);
            MoEHelper.getInstance(this.getApplicationContext()).optOutOfIMEICollection(this, true);
            this.session = new AppPreferences(this);
            // Takes the tracker from AnalyticsA and sends one screen view named
            // "UpdateBlockActivity" each time the activity is created.
            tracker = AnalyticsA.getTracker();
            tracker.setScreenName("UpdateBlockActivity");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            updateButton = (ImageView) findViewById(R.id.update);
            updateList = (ListView) findViewById(R.id.update_list);
            requestUpdateInfo();
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The URL is built from this app's own package name, so it points at the
                    // installed app's store listing.
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + UpdateBlockActivity.this.getPackageName()));
                    // Starts the store view in its own task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    UpdateBlockActivity.this.startActivity(i);
                }
            });
        } catch (Exception e) {

            // Any exception during setup, including one from the analytics calls, is logged, and
            // the setup steps after it are skipped.
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError ome) {
            ErrorLogger.logError(this.toString(), ome);
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // These MoEHelper forwards have no try block, so an exception from them propagates out of
        // the lifecycle callback.
        this.moeHelper.onNewIntent(this, intent);
    }


    @Override
    protected void onPause() {
        super.onPause();


    }


    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        this.moeHelper.onRestoreInstanceState(state);
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.moeHelper.onResume(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        this.moeHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        this.moeHelper.onStart(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        this.moeHelper.onStop(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }


}
