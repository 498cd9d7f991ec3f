/*
 * Shows one of three reward-related info texts, picked in onCreate by the reward-screen value
 * stored in AppPreferences ("tnc", "enarn_points" or "deactivation"). onCreate shows a heading,
 * then posts a type parameter to the info endpoint through Volley. The activity is the success and
 * error listener for each request. onResponse uses the request code to choose the model. Code
 * requestCode313 reads Lesson steps into RewardManualAdapter2, and 354 reads ContentSection rules
 * into RewardChapterAdapter. Both fill the same title and list. onErrorResponse turns the error
 * class into a message and opens a dialog whose Retry sends the matching request again. Lifecycle
 * callbacks are passed on to MoEHelper and Google Analytics.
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
import android.widget.ImageView;
import android.widget.ListView;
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
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.adapters.RewardChapterAdapter;
import com.evrara.adapters.RewardManualAdapter2;
import com.evrara.model.ContentSection;
import com.evrara.model.Lesson;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;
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
 * Implements the click, success and error listeners, so every request queued here reports back to
 * this instance with the code it was created with.
 */
public class WalletInformationActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {

    TextView noteTitle;
    ListView infoList;
    ImageView exitButton;
    AppPreferences prefs;
    /**
     * Holds the steps from the last requestCode313 reply. Each such reply replaces the list rather
     * than adding to it.
     */
    ArrayList<Lesson.LessonStep> items;
    RewardManualAdapter2 adapter;
    private MoEHelper moeHelper;
    private com.google.android.gms.analytics.Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.info_frag);

            // The screen view is sent before any view work, so it is recorded even if a later step
            // throws.
            tracker = AnalyticsA.getTracker();
            tracker.setScreenName("InfoFragment");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            prefs = new AppPreferences(this);
            moeHelper = new MoEHelper(this);
            MoEHelper.getInstance(this.getApplicationContext()).optOutOfIMEICollection(this, true);
            // Views must be bound before the requests below, because their replies write into
            // noteTitle and infoList.
            initViews();

            // Only these three stored values start a request. Any other value leaves the screen
            // empty with no loading indicator. A null value would throw at equals, and the catch
            // below would log it.
            if (prefs.getRewardScreen().equals("tnc")) {
                AppUtils.showAlert(getResources().getString(R.string.terms_and_condition), this);
                sendWalletRequest("getRewardPointTNC");
            } else if (prefs.getRewardScreen().equals("enarn_points")) {
                AppUtils.showAlert(getResources().getString(R.string.criteria), this);
                fetchRewardPointInfo();
            } else if (prefs.getRewardScreen().equals("deactivation")) {
                AppUtils.showAlert(getResources().getString(R.string.criteria), this);
                sendWalletRequest("getDeactivationInfo");
            }

        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts MoEHelper and Analytics tracking while the activity is visible. onStop ends both
        // in the same order.
        moeHelper.onStart(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        moeHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        moeHelper.onStop(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The exit view is hidden in initViews but keeps this listener, so making it visible
            // is enough to let it close the screen.
            case R.id.exit:
                finish();
                break;
        }
    }

    /**
     * Requests the reward point criteria.
     */
    private void fetchRewardPointInfo() {
        try {
            Map<String, String> params = new HashMap();
            params.put(Endpoints.InfoDetails.typeKey, "getRewardPointInfo");
            Log.e("callRewardPointsInfo", params.toString());

            if (NetworkUtils.isConnected(this)) {
                // Request code 354 makes onResponse parse the reply as a ContentSection. It also
                // makes the retry dialog call this method again.
                GsonRequest myReq = new GsonRequest<>(Request.Method.POST,
                        Endpoints.InfoDetails.url, this, this,
                        354,
                        ContentSection.class);
                // Caching is off, so each call reaches the server instead of returning a stored
                // reply.
                myReq.setShouldCache(false);
                myReq.setParams(params);
                int socketTimeout = 30000;
                // Volley adds timeout times the multiplier on each retry. With 30000 ms, 3 retries
                // and 1.0F, the attempts wait 30, 60, 120 and 240 seconds.
                DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.0F);
                myReq.setRetryPolicy(policy);
                // Loading is shown only when a request is actually queued. The offline branch
                // shows an alert instead, so there is no indicator left to dismiss.
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(myReq);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);

            }
        } catch (Resources.NotFoundException e) {
            // Only a missing resource or an out-of-memory error is caught here. Other runtime
            // exceptions go up to the caller, such as the catch in onCreate.
            e.printStackTrace();
        } catch (final OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            moeHelper.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try {
            moeHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        noteTitle = (TextView) findViewById(R.id.note_title);
        infoList = (ListView) findViewById(R.id.info_list);
        exitButton = (ImageView) findViewById(R.id.exit);
        exitButton.setVisibility(View.GONE);
        exitButton.setOnClickListener(this);
    }

    /**
     * Requests the info text of the given type.
     */
    private void sendWalletRequest(String type) {
        try {
            Map<String, String> params = new HashMap();
            params.put(Endpoints.InfoDetails.typeKey, type);
            Log.e("callWalletITNCWS", params.toString());

            if (NetworkUtils.isConnected(this)) {
                // Both text types share requestCode313 and the Lesson model, so the reply handler
                // cannot tell which type was asked for.
                GsonRequest myReq = new GsonRequest<>(Request.Method.POST,
                        Endpoints.InfoDetails.url, this, this,
                        RequestCodes.requestCode313,
                        Lesson.class);
                myReq.setShouldCache(false);
                myReq.setParams(params);
                int socketTimeout = 30000;
                DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.0F);
                myReq.setRetryPolicy(policy);
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(myReq);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);

            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (final OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    private void showErrorDialog(String errorMessage, final WalletInformationActivity mContext, final int requestCode) {
        // Retry calls the matching request method, which shows the loading indicator again.
        // Cancelling or tapping outside just closes the dialog.
        new AlertDialog.Builder(mContext,
                AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(errorMessage).setTitle("Alert !").setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // Retry for requestCode313 picks the type from the stored reward
                                // screen, since the type that was sent is not kept.
                                if (requestCode == RequestCodes.requestCode313) {
                                    sendWalletRequest(prefs.getRewardScreen().equals("tnc")
                                            ? "getRewardPointTNC" : "getDeactivationInfo");
                                } else if (requestCode == 354) {
                                    fetchRewardPointInfo();
                                }
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        String errorMessage;
        // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested first.
        // Otherwise it would get the general network message. Every branch closes the loading
        // indicator before the dialog opens.
        if (error instanceof TimeoutError) {

            UiHelper.dismissLoading();
            errorMessage = getResources().getString(
                    R.string.timeout_error);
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
            errorMessage = getResources()
                    .getString(R.string.webservice_error);
        }

        // The request code is passed on so that Retry repeats the request that failed.
        showErrorDialog(errorMessage, this, requestCode);
    }

    @Override
    public void onResponse(Object responseObject, int requestCode) {
        // Dismissed before routing, so the indicator closes even for an unknown code or a null
        // reply.
        UiHelper.dismissLoading();

        if (requestCode == RequestCodes.requestCode313) {
            if (responseObject != null) {
                try {
                    // A reply of another type throws ClassCastException. That exception is
                    // printed, and the previous title and list stay on screen.
                    Lesson infoData = (Lesson) responseObject;
                    items = new ArrayList<Lesson.LessonStep>();
                    items.addAll(infoData.getContent());
                    noteTitle.setText(infoData.getTitle());
                    adapter = new RewardManualAdapter2(this, items);
                    infoList.setAdapter(adapter);
                    // Called after setAdapter, so it works with the new rows.
                    ListViewHeightUtils.setListViewHeight(infoList);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (final OutOfMemoryError e) {
                    ErrorLogger.logError(this.toString(), e);
                }

            }
        }

        if (requestCode == 354) {
            if (responseObject != null) {
                try {
                    ContentSection content = (ContentSection) responseObject;
                    // This local list hides the items field, which holds only Lesson steps. These
                    // rules are kept only inside the new adapter.
                    ArrayList<ContentSection.ContentRule> items = new ArrayList<>();

                    // Each element is copied one by one; a missing content list throws, which the
                    // catch below logs, leaving the title and list unchanged.
                    for (int i = 0; i < content.getContents().size(); i++) {
                        items.add(content.getContents().get(i));
                    }

                    noteTitle.setText(content.getTitle());

                    RewardChapterAdapter tempAdapter = new RewardChapterAdapter(this, items);
                    infoList.setAdapter(tempAdapter);
                    ListViewHeightUtils.setListViewHeight(infoList);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (final OutOfMemoryError e) {
                    ErrorLogger.logError(this.toString(), e);
                }

            }
        }
    }

    @Override
    public void onMapResponse(Map responseObject, int requestCode) {

    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        try {
            // MoEHelper failures are printed here so they do not escape this callback.
            moeHelper.onNewIntent(this, paramIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
