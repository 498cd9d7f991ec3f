/*
 * Drives the onboarding screen that shows a tutor's progress through four steps and a list of open
 * queries they may claim. Each onResume posts a status request, and onResponse, keyed by request
 * code, stores four 0/1 step flags, paints the step tabs and the dashboard tab from them, and
 * fills the queries list. Tapping a query opens a bottom sheet that may post a distance request
 * and a claim request, and both are answered through the same onResponse/onErrorResponse pair. The
 * stored flags gate the later step tabs, the claim button and entry to the main screen. A failed
 * status or claim request offers a retry that reissues the same call.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.evrara.adapters.UnacceptedQueriesAdapter;
import com.evrara.model.QueriesResponse;
import com.evrara.model.TravelStatus;
import com.evrara.model.WalletResponse2;
import com.evrara.utils.ApiConstants.Endpoints.CommonKeys;
import com.evrara.utils.ApiConstants.Endpoints.InfoDetails;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;
import com.evrara.utils.ApiConstants.Endpoints.TutorQueryParams;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as click, error and response listener both for its own views and for every request it
 * queues. One onResponse/onErrorResponse pair must therefore tell the three requests apart by
 * request code: requestCode313 for status, requestCode263 for a claim and requestCode101 for
 * distance.
 */
public class OrientationActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {
    /**
     * Rebuilt as a new list on each status response and handed to a new adapter. It holds the same
     * queries, in the same order, as the response that the item listener reads from.
     */
    private ArrayList<QueriesResponse.Query> queries;
    private LinearLayout videosTab, testTab, dashboardTab, profileTab, congratulationsTab;
    /**
     * Step flags copied from the latest status response; a step counts as done only when its flag
     * is exactly 1. Until the first response arrives they stay 0, so every gated tab and the claim
     * button refuse.
     */
    private int videoDone, testDone, profileDone, congratsDone;
    private ListView queriesList;
    private TextView noQueries;
    /**
     * Point at the views of the most recently opened bottom sheet. The distance response writes
     * into distance, so it lands in whichever sheet was opened last.
     */
    private TextView timings, distance;
    /**
     * selectedQueryId is the query last tapped in the list, kept so the retry dialog can resend a
     * failed claim. tutorName and tutorArea receive the distance and time strings of the distance
     * response.
     */
    private String selectedQueryId, tutorName = "", tutorArea = "";
    /**
     * Supplies the user id sent with the status and claim requests, the orientation status flag
     * that shapes the toolbar and menu, and the username for the help email subject.
     */
    AppPreferences session;
    MoEHelper analytics;


    private void initViews() {
        ScrollView headerLayout = (ScrollView) this.findViewById(R.id.header_layout);
        videosTab = (LinearLayout) this.findViewById(R.id.videos_tab);
        testTab = (LinearLayout) this.findViewById(R.id.test_tab);
        profileTab = (LinearLayout) this.findViewById(R.id.profile_tab);
        congratulationsTab = (LinearLayout) this.findViewById(R.id.congratulations_tab);
        dashboardTab = (LinearLayout) this.findViewById(R.id.access_to_dashboard);
        queriesList = (ListView) this.findViewById(R.id.videos_queries_list);
        noQueries = (TextView) this.findViewById(R.id.no_queries);

        // Letting the scroll view take focus before its descendants keeps focus on the container
        // rather than on a child such as the list, so the screen does not jump to that child when
        // content is filled in.
        headerLayout.setFocusableInTouchMode(true);
        headerLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // Listeners are bound only after all five tabs are looked up, since bindClickListeners
        // dereferences each of them.
        bindClickListeners();
    }


    /**
     * Runs from the Retry button of showAlert. Code 313 reissues the status request and 263
     * reclaims selectedQueryId; any other code, such as the distance request's 101, only closes
     * the dialog.
     */
    private void onAlertRetry(int requestCode, DialogInterface dialog, int whichButton) {
        if (requestCode == RequestCodes.requestCode313) {
            fetchOrientationStatus();
        } else if (requestCode == RequestCodes.requestCode263) {
            claimQuery(selectedQueryId);
        }
        // The dialog is dismissed after the new request has been queued, whichever branch ran.
        dialog.dismiss();

    }

    private void setTabBackground(LinearLayout tab, int resourceId) {
        tab.setBackgroundResource(resourceId);
    }

    /**
     * Posts a claim for one query id together with the current user id. Without network it shows a
     * plain alert with no retry and queues nothing.
     */
    private void claimQuery(String queryId) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put(TutorQueryParams.typeKey, "ClaimQuery");
            params.put(TutorQueryParams.userIdKey, session.getUserId());
            params.put(TutorQueryParams.idKey, queryId);
            Log.e("TutorProfileWSParams", params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The result arrives in onResponse(Object, int) tagged with requestCode263. A failure
                // arrives in onErrorResponse(VolleyError, int) with the same code, which makes the retry dialog
                // resend this claim.
                GsonRequest<WalletResponse2> gsonRequest = new GsonRequest<WalletResponse2>(Request.Method.POST, TutorQueryParams.url, this, this, RequestCodes.requestCode263, WalletResponse2.class);
                // Caching is off, so every claim reaches the server rather than being answered
                // from Volley's cache.
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                // The first timeout is 30 s, with one retry and a backoff multiplier of 1.0.
                // Volley adds timeout × multiplier before retrying, so the retry waits 60 s and a
                // silent server fails after about 90 s.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
                // The loader shown here is closed in onResponse or onErrorResponse.
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /**
     * Builds a cancelable alert whose single Retry button passes the request code back to
     * onAlertRetry. Cancelling it with back or an outside tap reissues nothing.
     */
    private void showAlert(final String msg, final Activity activity, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(msg)
                .setTitle("Alert !").setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, id) -> onAlertRetry(requestCode, dialog, id))
                .show();

    }

    /**
     * Routes all five tabs to this activity's onClick, which tells them apart by view id.
     */
    private void bindClickListeners() {
        videosTab.setOnClickListener(this);
        testTab.setOnClickListener(this);
        profileTab.setOnClickListener(this);
        congratulationsTab.setOnClickListener(this);
        dashboardTab.setOnClickListener(this);
    }

    /**
     * Asks the server for the user's orientation step flags and open queries, tagged with
     * requestCode313. It runs on every onResume and again after a successful claim, so the tabs
     * and list are redrawn from fresh data each time.
     */
    private void fetchOrientationStatus() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put(CommonKeys.optionKey, "Orientation");
            params.put(CommonKeys.taskKey, "GetOMStatus");
            params.put(CommonKeys.userIdKey, session.getUserId());
            Log.e("orientation_params", params.toString());
            if (NetworkUtils.isNetworkAvailable(this)) {
                // Uses the same policy as the claim request: a 30 s first attempt, then one 60 s
                // retry.
                GsonRequest<QueriesResponse> gsonRequest = new GsonRequest<QueriesResponse>(Request.Method.POST, CommonKeys.url, this, this, RequestCodes.requestCode313, QueriesResponse.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
            } else {
                // Without network no request is queued, and the tabs and list stay as they were
                // last drawn.
                UiHelper.showAlert(getResources().getString(R.string.internet_alert), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }

    /**
     * Opens a bottom-anchored, full-width sheet describing one tapped query. It fills the sheet
     * from the passed strings, starts a distance lookup when all four coordinates are known, and
     * wires the apply button to the claim flow.
     */
    public void showQueryDetails(View itemView, String board, final String id, String subject, String area,
                                 final String claim, String classLevel, String landmark, String timingsText,
                                 final String latSource, final String longSource, final String latDest, final String longDest, String distanceValue) {
        try {
            View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
            TextView queryID = (TextView) view.findViewById(R.id.board_query_id);
            TextView querySubject = (TextView) view.findViewById(R.id.subjects_query);
            TextView queryArea = (TextView) view.findViewById(R.id.area_query);
            final TextView queryApply = (TextView) view.findViewById(R.id.apply_query);
            TextView queryClass = (TextView) view.findViewById(R.id.board_class);
            TextView queryLandmark = (TextView) view.findViewById(R.id.landmark);
            // Assigned to fields rather than locals, so the asynchronous distance response can
            // reach this sheet's distance view.
            timings = (TextView) view.findViewById(R.id.timings);
            distance = (TextView) view.findViewById(R.id.distance);
            LinearLayout searchGoogle = (LinearLayout) view.findViewById(R.id.search_google);
            LinearLayout mapLayout = (LinearLayout) view.findViewById(R.id.map_layout);


            final Dialog mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
            mBottomSheetDialog.setContentView(view);
            mBottomSheetDialog.setCancelable(true);
            // The width matches the screen and the height wraps the content, while the gravity
            // pins the sheet to the bottom edge.
            mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
            mBottomSheetDialog.show();

            queryID.setText(board + " - " + id);
            querySubject.setText(subject);
            querySubject.setSelected(true);
            queryArea.setText(area);
            timings.setText(getResources().getString(R.string.preferred_timings) + "  " + timingsText);
            // An empty landmark is shown as "-" so the row is never blank. The landmark must be
            // non-null here.
            queryLandmark.setText(landmark.equalsIgnoreCase("") ? "-" : landmark);
            queryClass.setText(" Class - " + classLevel);

            // Any coordinate equal to "NA", in any letter case, hides the map row and skips the
            // distance request; for example, latDest "na" hides it. All four strings must be
            // non-null, because a NullPointerException is not among the exceptions this method
            // catches.
            if (!latSource.equalsIgnoreCase("NA") && !longSource.equalsIgnoreCase("NA") &&
                    !latDest.equalsIgnoreCase("NA") && !longDest.equalsIgnoreCase("NA")) {
                mapLayout.setVisibility(View.VISIBLE);
                // Its answer arrives through onResponse with requestCode101 and fills the distance
                // view of this sheet.
                fetchDistance(latSource, longSource, latDest, longDest);
                searchGoogle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the application context, not the activity, to the directions
                        // opener.
                        AppUtils.openDirections(latSource, longSource, latDest, longDest, getApplicationContext());
                    }
                });
            } else {
                mapLayout.setVisibility(View.GONE);
            }
            // The flags are checked at tap time, so they reflect the latest status response, which
            // may have arrived after the sheet opened.
            queryApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With all four steps done, only a claim value of "0" (any case) sends a
                    // claim, and any other value just closes the sheet. If a step is unfinished,
                    // an alert is shown instead.
                    if (videoDone ==1 && testDone==1 && profileDone==1 && congratsDone==1){
                        if (claim.equalsIgnoreCase("0")) {
                            claimQuery(id);
                        }
                    }else{
                        AppUtils.showAlert(getResources().getString(R.string.queries_list_alert), OrientationActivity.this);
                    }

                    // The sheet closes on every tap, whether a claim was sent, refused or skipped.
                    mBottomSheetDialog.dismiss();
                }
            });


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }

    }


    /**
     * Closes the loader for any failed request. Then, unless the activity is finishing, it maps
     * the Volley error type to a message and offers a retry keyed to the same request code.
     */
    @Override
    //To handle error
    public void onErrorResponse(VolleyError error, int requestCode) {
        UiHelper.dismissLoading();
        // No dialog is built for an activity that is already going away.
        if (!this.isFinishing()) {
            String errorMessage = "";
            // The order of the checks matters: in Volley, NoConnectionError is a subclass of
            // NetworkError, so it must be tested before NetworkError or it would get the generic
            // network message.
            if (error instanceof TimeoutError) {
                errorMessage = OrientationActivity.this.getResources().getString(R.string.timeout_error);
            } else if (error instanceof NoConnectionError) {
                errorMessage = OrientationActivity.this.getResources().getString(R.string.no_connection);
            } else if (error instanceof AuthFailureError) {
                errorMessage = OrientationActivity.this.getResources().getString(R.string.auth_failure);
            } else if (error instanceof ServerError) {
                errorMessage = OrientationActivity.this.getResources().getString(R.string.server_eror);
            } else if (error instanceof NetworkError) {
                errorMessage = OrientationActivity.this.getResources().getString(R.string.netowork_error);
            } else {
                errorMessage = OrientationActivity.this.getResources().getString(R.string.webservice_error);
            }
            showAlert(errorMessage, OrientationActivity.this, requestCode);
        }
    }

    /**
     * Dispatches on request code: 313 redraws the tabs and query list, 263 handles a claim result,
     * and 101 fills the distance text. Any other code returns at once, before the loader is closed
     * at the end.
     */
    @Override
    //To Parse the response
    public void onResponse(Object response, int requestCode) {
        try {
            if (requestCode == RequestCodes.requestCode313) {
                if (response != null) {
                    // Held final so that the item listener below reads each tapped query from this
                    // response.
                    final QueriesResponse queriesResponse = (QueriesResponse) response;
                    queries = new ArrayList<>();
                    videoDone = queriesResponse.getOm();
                    profileDone = queriesResponse.getDc();
                    testDone = queriesResponse.getPt();
                    congratsDone = queriesResponse.getCv();
                    // The dashboard tab is theme blue only when all four flags are 1. For example,
                    // om=1, pt=1, dc=1 and cv=0 give the child background color.
                    int color=0;
                    if (videoDone==1 && testDone==1 && profileDone==1 && congratsDone==1)
                        color=getResources().getColor(R.color.theme_blue);
                    else
                        color=getResources().getColor(R.color.child_background);
                    dashboardTab.setBackgroundColor(color);

                    // om, pt, dc and cv feed the video, test, profile and certificate flags. Each
                    // branch matches one exact combination and picks a check, uncheck or inactive
                    // drawable for each tab. Combinations no branch matches, such as only pt=1, or
                    // values other than 0 and 1, leave the previous backgrounds in place.
                    if (queriesResponse.getOm() == 0 && queriesResponse.getPt() == 0 && queriesResponse.getDc() == 0 && queriesResponse.getCv() == 0) {
                        setTabBackground(videosTab, R.drawable.orientation_video_uncheck);
                        setTabBackground(testTab, R.drawable.proficiency_inactive);
                        setTabBackground(profileTab, R.drawable.profile_inactive);
                        setTabBackground(congratulationsTab, R.drawable.congo_inactive);
                    } else if (queriesResponse.getOm() == 1 && queriesResponse.getPt() == 0 && queriesResponse.getDc() == 0 && queriesResponse.getCv() == 0) {
                        setTabBackground(videosTab, R.drawable.orientation_video_check);
                        setTabBackground(testTab, R.drawable.proficiency_uncheck);
                        setTabBackground(profileTab, R.drawable.profile_inactive);
                        setTabBackground(congratulationsTab, R.drawable.congo_inactive);
                    } else if (queriesResponse.getOm() == 1 && queriesResponse.getPt() == 1 && queriesResponse.getDc() == 0 && queriesResponse.getCv() == 0) {
                        setTabBackground(videosTab, R.drawable.orientation_video_check);
                        setTabBackground(testTab, R.drawable.proficiency_check);
                        setTabBackground(profileTab, R.drawable.profile_uncheck);
                        setTabBackground(congratulationsTab, R.drawable.congo_inactive);
                    } else if (queriesResponse.getOm() == 1 && queriesResponse.getPt() == 1 && queriesResponse.getDc() == 1 && queriesResponse.getCv() == 0) {
                        setTabBackground(videosTab, R.drawable.orientation_video_check);
                        setTabBackground(testTab, R.drawable.proficiency_check);
                        setTabBackground(profileTab, R.drawable.profile_check);
                        setTabBackground(congratulationsTab, R.drawable.congo_uncheck);
                    } else if (queriesResponse.getOm() == 1 && queriesResponse.getPt() == 1 && queriesResponse.getDc() == 1 && queriesResponse.getCv() == 1) {
                        setTabBackground(videosTab, R.drawable.orientation_video_check);
                        setTabBackground(testTab, R.drawable.proficiency_check);
                        setTabBackground(profileTab, R.drawable.profile_check);
                        setTabBackground(congratulationsTab, R.drawable.congo_check);
                    } else if (queriesResponse.getOm() == 1 && queriesResponse.getPt() == 0 && queriesResponse.getDc() == 1 && queriesResponse.getCv() == 1) {
                        setTabBackground(videosTab, R.drawable.orientation_video_check);
                        setTabBackground(testTab, R.drawable.proficiency_uncheck);
                        setTabBackground(profileTab, R.drawable.profile_check);
                        setTabBackground(congratulationsTab, R.drawable.congo_check);
                    } else if (queriesResponse.getOm() == 1 && queriesResponse.getPt() == 1 && queriesResponse.getDc() == 0 && queriesResponse.getCv() == 1) {
                        setTabBackground(videosTab, R.drawable.orientation_video_check);
                        setTabBackground(testTab, R.drawable.proficiency_check);
                        setTabBackground(profileTab, R.drawable.profile_uncheck);
                        setTabBackground(congratulationsTab, R.drawable.congo_check);
                    } else if (queriesResponse.getOm() == 0 && queriesResponse.getPt() == 1 && queriesResponse.getDc() == 1 && queriesResponse.getCv() == 1) {
                        setTabBackground(videosTab, R.drawable.orientation_video_uncheck);
                        setTabBackground(testTab, R.drawable.proficiency_check);
                        setTabBackground(profileTab, R.drawable.profile_check);
                        setTabBackground(congratulationsTab, R.drawable.congo_check);
                    } else if (queriesResponse.getOm() == 1 && queriesResponse.getPt() == 0 && queriesResponse.getDc() == 0 && queriesResponse.getCv() == 1) {
                        setTabBackground(videosTab, R.drawable.orientation_video_check);
                        setTabBackground(testTab, R.drawable.proficiency_uncheck);
                        setTabBackground(profileTab, R.drawable.profile_uncheck);
                        setTabBackground(congratulationsTab, R.drawable.congo_check);
                    } else if (queriesResponse.getOm() == 1 && queriesResponse.getPt() == 1 && queriesResponse.getDc() == 0 && queriesResponse.getCv() == 1) {
                        setTabBackground(videosTab, R.drawable.orientation_video_check);
                        setTabBackground(testTab, R.drawable.proficiency_check);
                        setTabBackground(profileTab, R.drawable.profile_uncheck);
                        setTabBackground(congratulationsTab, R.drawable.congo_check);
                    } else if (queriesResponse.getOm() == 0 && queriesResponse.getPt() == 1 && queriesResponse.getDc() == 1 && queriesResponse.getCv() == 0) {
                        setTabBackground(videosTab, R.drawable.orientation_video_uncheck);
                        setTabBackground(testTab, R.drawable.proficiency_check);
                        setTabBackground(profileTab, R.drawable.profile_check);
                        setTabBackground(congratulationsTab, R.drawable.congo_uncheck);
                    } else if (queriesResponse.getOm() == 0 && queriesResponse.getPt() == 0 && queriesResponse.getDc() == 0 && queriesResponse.getCv() == 1) {
                        setTabBackground(videosTab, R.drawable.orientation_video_uncheck);
                        setTabBackground(testTab, R.drawable.proficiency_uncheck);
                        setTabBackground(profileTab, R.drawable.profile_uncheck);
                        setTabBackground(congratulationsTab, R.drawable.congo_check);
                    } else if (queriesResponse.getOm() == 0 && queriesResponse.getPt() == 0 && queriesResponse.getDc() == 1 && queriesResponse.getCv() == 1) {
                        setTabBackground(videosTab, R.drawable.orientation_video_uncheck);
                        setTabBackground(testTab, R.drawable.proficiency_uncheck);
                        setTabBackground(profileTab, R.drawable.profile_check);
                        setTabBackground(congratulationsTab, R.drawable.congo_check);
                    }

                    // getQueries() must be non-null here. A null list throws, and the generic
                    // catch then dismisses the loader and shows an error.
                    if (queriesResponse.getQueries().size() > 0) {
                        noQueries.setVisibility(View.GONE);
                        queriesList.setVisibility(View.VISIBLE);
                        // Copies each query into the fresh list in server order, so list position
                        // i matches getQueries().get(i) in the item listener.
                        for (int i = 0; i < queriesResponse.getQueries().size(); i++) {
                            QueriesResponse.Query query = queriesResponse.getQueries().get(i);
                            queries.add(query);
                        }

                        // A new adapter is created for each response rather than refilling the old
                        // one.
                        UnacceptedQueriesAdapter unacceptedQueriesAdapter = new UnacceptedQueriesAdapter(this, queries);
                        queriesList.setAdapter(unacceptedQueriesAdapter);
                        queriesList.setScrollingCacheEnabled(false);
                        ListViewHeightUtils.setListViewHeight(queriesList);
                        UiHelper.dismissLoading();
                        unacceptedQueriesAdapter.notifyDataSetChanged();
                        // Each status response installs a new listener, replacing the previous
                        // one.
                        queriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Stored before the sheet opens, so a failed claim from that sheet
                                // can be retried through onAlertRetry with this id.
                                selectedQueryId = queriesResponse.getQueries().get(i).getId();

                                showQueryDetails(view, queriesResponse.getQueries().get(i).board, queriesResponse.getQueries().get(i).getId(),
                                        queriesResponse.getQueries().get(i).getSubject(), queriesResponse.getQueries().get(i).getArea(),
                                        queriesResponse.getQueries().get(i).getClaim(), queriesResponse.getQueries().get(i).getClassLevel(),
                                        queriesResponse.getQueries().get(i).getLandmark(), queriesResponse.getQueries().get(i).getTimings(),
                                        queriesResponse.getQueries().get(i).getLatSource(), queriesResponse.getQueries().get(i).getLongSource(),
                                        queriesResponse.getQueries().get(i).getLatDest(), queriesResponse.getQueries().get(i).getLongDest(), queriesResponse.getQueries().get(i).getDistance());
                            }
                        });
                    } else {
                        // An empty queries list shows the server's message in place of the list.
                        noQueries.setVisibility(View.VISIBLE);
                        queriesList.setVisibility(View.GONE);
                        noQueries.setText(queriesResponse.getQueriesMsg());
                    }
                }
            } else if (requestCode == RequestCodes.requestCode263) {
                if (response != null) {
                    WalletResponse2 walletResponse = (WalletResponse2) response;

                    // Only a status of "true", in any case, shows the success alert and re-fetches
                    // the status so the tabs and list reflect the claim. Any other status gets no
                    // message, and the loader is still closed below.
                    if (walletResponse.getStatus().equalsIgnoreCase("true")) {
                        AppUtils.showInfoAlert("Congratulations!", getResources().getString(R.string.tutor_queries_apply_msg), this);
                        fetchOrientationStatus();
                    }
                }
            } else if (requestCode == RequestCodes.requestCode101) {
                if (response != null) {
                    TravelStatus travelStatus = (TravelStatus) response;
                    // When the status is false, the distance text keeps whatever it showed before.
                    if (travelStatus.getStatus()) {
                        tutorName = travelStatus.getDistance();
                        tutorArea = travelStatus.getTime();
                        // Shows the distance followed by the time in brackets. For example,
                        // distance "5 km" and time "10 mins" give "5 km(10 mins)"; if either is
                        // null, it shows "...".
                        distance.setText((tutorName != null && tutorArea != null) ? (tutorName) + "(" + (tutorArea) + ")" : "...");
                    }
                }
            } else {
                return;
            }
            // Reached for all three known codes, even with a null response, so a handled reply
            // always closes the loader.
            UiHelper.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }

    /**
     * Posts the two coordinate pairs tagged with requestCode101, and onResponse writes the result
     * into the open sheet. A failure shows a Retry button, but onAlertRetry does not resend this
     * request.
     */
    public void fetchDistance(String latSource, String longSource, String latDest, String longDest) {
        try {
            Map<String, String> params = new HashMap<String, String>();

            params.put(InfoDetails.typeKey, "GetDistance");
            params.put(InfoDetails.latSourceKey, latSource);
            params.put(InfoDetails.longSourceKey, longSource);
            params.put(InfoDetails.latDestKey, latDest);
            params.put(InfoDetails.longDestKey, longDest);

            Log.e("setupParams", params.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest<TravelStatus> gsonRequest = new GsonRequest<TravelStatus>(Request.Method.POST, InfoDetails.url, this, this, RequestCodes.requestCode101, TravelStatus.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.internet_alert), this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }


    /**
     * Left empty, so no map-form response is handled here.
     */
    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    /**
     * Steps unlock in order. The video tab always opens; the test tab needs video done; the
     * profile tab needs test done; the certificate tab needs video, test and profile; and the
     * dashboard needs all four. Each refusal shows its own alert.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.videos_tab:
                AppUtils.openActivity(this, OrientationRulesActivity.class);
                break;
            case R.id.test_tab:
                if (videoDone == 1) {
                    AppUtils.openActivity(this, ProfTestListActivity.class);
                } else
                    AppUtils.showAlert(getResources().getString(R.string.video_alert), this);
                break;
            case R.id.profile_tab:
                if (testDone == 1) {
                    AppUtils.openActivity(this, OrientationProfileActivity.class);
                } else
                    AppUtils.showAlert(getResources().getString(R.string.test_alert), this);
                break;
            case R.id.congratulations_tab:
                if (videoDone == 1 && profileDone == 1 && testDone == 1) {
                    AppUtils.openActivity(this, TutorCertificateActivity.class);
                } else
                    AppUtils.showAlert(getResources().getString(R.string.profile_alert), this);
                break;
            case R.id.access_to_dashboard:
                if (videoDone == 1 && profileDone == 1 && testDone == 1 && congratsDone == 1) {
                    AppUtils.openActivityClearTop(this, MainActivity.class);
                    // Finishing removes this screen from the back stack once the main screen
                    // opens.
                    finish();
                } else {
                    AppUtils.showAlert(getResources().getString(R.string.access_dashboard), this);
                }
                break;
        }
    }

    /**
     * Sets up the layout, toolbar, preferences, analytics and views, but queues no request. The
     * first status fetch comes from onResume, which Android calls after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.home_video_user);
            AppUtils.setupToolbarNoIcon(getResources().getString(R.string.orientation_title), this);
            session = new AppPreferences(this);
            analytics = new MoEHelper(this);
            // Opts this app out of IMEI collection by the push and analytics helper.
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(OrientationActivity.this, true);
            // The orientation status flag sets the left-arrow back icon and, through invalidateOptionsMenu,
            // rebuilds the menu so the help item hides.
            if (session.isOrientationStatus()) {
                this.invalidateOptionsMenu();
                AppUtils.setupToolbarWithBack(getResources().getString(R.string.orientation_title), this);
            } else
                AppUtils.setupToolbarNoIcon(getResources().getString(R.string.orientation_title), this);

            // Runs after setContentView, since it looks up views in that layout.
            initViews();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * When the orientation status flag is set, the help item is hidden. Otherwise every item is
     * shown in the action bar when there is room.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.orientation_menu, menu);
        if (session.isOrientationStatus()) {
            menu.findItem(R.id.help).setVisible(false);
        } else {
            for (int i = 0; i < menu.size(); i++)
                menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return true;
    }

    /**
     * The home arrow is always consumed, but it only goes back when the orientation status flag is
     * set, which is also the only case in which onCreate shows the arrow. Help opens an email
     * chooser addressed to the email string resource, with the username in the subject.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (session.isOrientationStatus())
                this.onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.help) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", getResources().getString(R.string.email), null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Onboarding Stage ( " + session.getUsername() + " ) Tutor App (Android)");
            startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
        }
        return true;
    }


    /**
     * Re-fetching here means that returning from any step screen redraws the tabs and list with
     * the server's latest flags.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fetchOrientationStatus();
    }
}
