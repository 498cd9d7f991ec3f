/*
 * Fetches the tutor's orientation test report and shows the questions in a list, the report title,
 * a happy or sad image and a status text that leads onward. loadReport posts the section id and
 * user id from prefs, and onResponse fills the screen when request code 313 arrives. A testPlayed
 * of 0 makes the text lead back to the video player for a re-attempt. Otherwise it leads to
 * OrientationActivity when isLast is 1, or to the video list. The remaining lifecycle methods
 * forward events to the MoEHelper instance and to Google Analytics.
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
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.adapters.OrientationReportAdapter;
import com.evrara.model.ReportResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrientationReportActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {
    private ListView reportList;
    private ImageView smileyImage;
    private TextView testStatusText;
    /**
     * A separate copy of the report's items, rebuilt on each reply and handed to the adapter.
     */
    private ArrayList<ReportResponse.ReportQuestion> reportItems;
    private OrientationReportAdapter reportAdapter;
    private AppPreferences prefs;
    private TextView descriptionText;
    private MoEHelper moeHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orientation_report);
        moeHelper = new MoEHelper(this);
        MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(OrientationReportActivity.this, true);
        prefs=new AppPreferences(this);
        AppUtils.setupToolbarTitle("Orientation Report", this);
        reportList=(ListView) findViewById(R.id.report);
        smileyImage=(ImageView) findViewById(R.id.smiley_status);
        testStatusText=(TextView) findViewById(R.id.test_status);
        descriptionText=(TextView) findViewById(R.id.description);
        // Hidden until a report arrives, so nothing can be tapped before its click target is set.
        testStatusText.setVisibility(View.GONE);
        loadReport();
    }

    /**
     * The loader shown before queuing is closed by onResponse or onErrorResponse. When offline,
     * only an alert is shown and the list stays empty.
     */
    private void loadReport() {
        try {
            Map<String, String> paramList = new HashMap();
            paramList.put(ApiConstants.Endpoints.CommonKeys.optionKey, "Orientation");
            paramList.put(ApiConstants.Endpoints.CommonKeys.taskKey, "GetReport");
            paramList.put(ApiConstants.Endpoints.CommonKeys.sectionIdKey, prefs.getOrientationId());
            paramList.put(ApiConstants.Endpoints.CommonKeys.userIdKey, prefs.getUserId());
            Log.e("orientation_params", paramList.toString());
            if (NetworkUtils.isOnline(this)) {
                GsonRequest profileRequest = new GsonRequest(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode313, ReportResponse.class);
                profileRequest.setShouldCache(false);
                profileRequest.setParams(paramList);
                // One retry: 30 s for the first attempt, then 60 s for the retry, because the 1.0
                // multiplier doubles the timeout.
                profileRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(profileRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.internet_alert), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch(OutOfMemoryError e){
            ErrorLogger.logError(toString(), e);
        }
    }

    @Override
    public void onMapResponse(Map flags, int requestCode) {

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        UiHelper.dismissLoading();
        UiHelper.showAlert(this.getResources().getString(R.string.webservice_error), this);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Only request code 313 with a non-null body is handled. Nothing is done here for other
        // codes.
        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode313) {
            if (response != null) {
                try {
                    final ReportResponse report = (ReportResponse) response;
                    reportItems=new ArrayList<ReportResponse.ReportQuestion>();
                    // Items are copied into a new list so the adapter does not share the
                    // response's own list. A null report list throws, is caught below, dismisses
                    // the loader and shows an error.
                    for (int i = 0; i < report.getReport().size(); i++) {
                        ReportResponse.ReportQuestion reportItem= report.getReport().get(i);
                        reportItems.add(reportItem);
                    }
                    reportAdapter = new OrientationReportAdapter(OrientationReportActivity.this, reportItems);
                    reportList.setAdapter(reportAdapter);
                    // The height is set after the adapter so that it reflects the rows just added.
                    ListViewHeightUtils.setListViewHeight(reportList);
                    UiHelper.dismissLoading();
                    descriptionText.setText(report.getReportTitle());
                    // A testPlayed of 0 shows the sad image and the re-attempt text. Any other
                    // value takes the branch with the happy image and the congratulation text.
                    if(report.getTestPlayed()==0){
                        testStatusText.setVisibility(View.VISIBLE);
                        AppUtils.loadImage(this, smileyImage, R.drawable.sad);
                        testStatusText.setText(getResources().getString(R.string.re_attempt));
                        testStatusText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.openActivityClearTop(OrientationReportActivity.this, OrientationVideoPlayActivity.class);
                                // The report's description and note are saved to prefs and
                                // setIsComplete(3) is stored. finish() then removes this report
                                // from the back stack.
                                prefs.setDesc(report.getDescription());
                                prefs.setDescription(report.getNote());
                                prefs.setIsComplete(3);
                                finish();
                            }
                        });
                    }
                    else {
                        testStatusText.setVisibility(View.VISIBLE);
                        testStatusText.setText(getResources().getString(R.string.congratulation));
                        AppUtils.loadImage(this, smileyImage, R.drawable.happy);
                        // When isLast is 1, a tap clears the orientation status flag and opens
                        // OrientationActivity. OrientationProfileActivity reads that flag through
                        // isOrientationStatus when deciding whether to block a re-pick. Any other
                        // value leads to OrientationVideoList.
                        if(report.getIsLast()==1){
                            testStatusText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    prefs.setOrientationStatus(false);
                                    AppUtils.openActivityClearTop(OrientationReportActivity.this, OrientationActivity.class);
                                    finish();
                                }
                            });
                        }
                        else{
                            testStatusText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.openActivityClearTop(OrientationReportActivity.this, OrientationVideoList.class);
                                    finish();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UiHelper.dismissLoading();
                    UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
                } catch(OutOfMemoryError e){
                    ErrorLogger.logError(toString(), e);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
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
    protected void onResume() {
        super.onResume();
        moeHelper.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Exceptions from the helper are caught and printed, so this callback still returns
        // normally.
        try {
            moeHelper.onNewIntent(this,intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics and the helper get start here and a matching stop in onStop, keeping the two
        // in pairs.
        moeHelper.onStart(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        moeHelper.onStop(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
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
}
