/*
 * Lists the current user's notifications and opens the screen each one points to. onCreate builds
 * the views, requests the list for the stored user id and logs an analytics event. onResponse then
 * either shows the empty-state layout or fills the RecyclerView and attaches a touch listener. A
 * tap passes the item's type and type id to openNotificationTarget, which writes the id into
 * AppPreferences before opening the target screen, because those screens are opened without
 * extras. A failed load shows an alert whose Retry button sends the request again.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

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
import com.evrara.adapters.NotificationAdapter;
import com.evrara.fragments.EventsFragment;
import com.evrara.model.NoticesResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ItemClickListener;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.RecyclerTouchListener;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * TitleListener lets an EventsFragment placed here by an EventFeedback tap set the toolbar title.
 */
public class NotificationCentreActivity extends AppCompatActivity implements Response.ErrorListener,
        Response.Listener,EventsFragment.TitleListener{

    private RecyclerView notificationList;
    private LinearLayout unavailableLayout;
    private AppPreferences sessionPrefs;
    /**
     * Holds the application context, set in initViews and used for the adapter, layout manager,
     * divider and touch listener.
     */
    Context context;

    /**
     * Posts the user id with option "NotificationCenter" and task "GetDetails" under request code
     * 123. Offline it only shows an alert, without starting the loader. Exceptions here are only
     * printed.
     */
    private void loadNotifications() {
        try {

            Map<String, String> queryPageParams = new HashMap<>();
            queryPageParams.put(ApiConstants.Endpoints.CommonKeys.tutorIdKey, sessionPrefs.getUserId());
            queryPageParams.put(ApiConstants.Endpoints.CommonKeys.optionKey, "NotificationCenter");
            queryPageParams.put(ApiConstants.Endpoints.CommonKeys.taskKey, "GetDetails");
            Log.e("callRaisedConcernWS", queryPageParams.toString());
            if (NetworkUtils.isConnected(this)) {
                GsonRequest<NoticesResponse> gsonRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url,
                        this, this, ApiConstants.Endpoints.RequestCodes.requestCode123, NoticesResponse.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(queryPageParams);
                // One retry with a multiplier of 1, so the 30 s timeout doubles to 60 s for the
                // second attempt.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
            } else {
                UiHelper.showAlert("Connect your internet", this);
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Only request code 123 is sent again; the dialog is dismissed either way.
     */
    private void handleRetryChoice(int requestCode, DialogInterface dialog, int which) {

        if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode123) {

            loadNotifications();

        }

        dialog.dismiss();
    }

    /**
     * Builds an alert with a neutral Retry button that passes the failed request code to
     * handleRetryChoice.
     */
    private void showAlert(String message, final Activity activity, final int requestCode) {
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
     * Maps a notification type to a screen and stores the type id where that screen looks for it.
     * "Connect" and "NetHours" store it as the row id, "Query" as the query id, and "Demo" as the
     * demo id only when no advance is pending. With a pending advance the deposit screen opens and
     * the id is not stored. "Reward" and "TutorAdv" store nothing, and an unlisted type leaves
     * targetClass null, so the tap does nothing.
     */
    private void openNotificationTarget(String string,String typeId){
        Class targetClass = null;

        switch (string) {
            case "Connect":
                targetClass = NewStudentDetailActivity.class;
                // NewStudentDetailActivity sends this stored row id as advance_id when it loads
                // its details.
                sessionPrefs.setRowId(typeId);
                break;
            case "Demo":


                if (sessionPrefs.isPendingAdvance()) {

                    targetClass = SecurityDepositActivity.class;

                } else {
                    targetClass = DemoDetailActivity.class;
                    sessionPrefs.setDemoId(typeId);
                }
                break;
            case "EventFeedback":
                // Instead of opening an activity, EventFeedback shows an EventsFragment in the
                // R.id.frame container of this activity and points the static
                // MainActivity.fragmentManager at this activity's manager. The return skips the
                // openActivity step below.
                MainActivity.fragmentManager = getSupportFragmentManager();
                EventsFragment fragment = new EventsFragment();
                FragmentTransaction ft =MainActivity.fragmentManager.beginTransaction();
                ft.replace(R.id.frame, fragment);
                ft.commit();
                return;
            case "NetHours":
                targetClass = MonthlyAttendanceActivity.class;
                sessionPrefs.setRowId(typeId);
                break;
            case "Reward":
                targetClass = RewardHistoryActivity.class;
                break;
            case "TutorAdv":
                targetClass = SecurityDepositActivity.class;
                break;
            case "Query":
                targetClass = QueryDetailsActivity.class;
                sessionPrefs.setQueryId(typeId);
                break;
        }

        if (targetClass != null) {

            AppUtils.openActivity(NotificationCentreActivity.this, targetClass);

        }


    }

    /**
     * This must run before loadNotifications, which reads the user id through sessionPrefs.
     */
    private void initViews() {
        sessionPrefs = new AppPreferences(this);
        context=getApplicationContext();
        notificationList = (RecyclerView) findViewById(R.id.notification_recyclerView);
        unavailableLayout = (LinearLayout) findViewById(R.id.unavailable);
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {

        // The loader is dismissed in every case, but the alert is skipped while the activity is
        // finishing, so no dialog is attached to a closing screen.
        UiHelper.dismissLoading();
        if (!isFinishing()) {

            // NoConnectionError is a Volley subclass of NetworkError, so it must be tested before
            // the NetworkError branch or it would get the generic network message.
            if (error instanceof TimeoutError) {
                showAlert(getResources().getString(R.string.timeout_error), NotificationCentreActivity.this, requestCode);
            } else if (error instanceof NoConnectionError) {
                showAlert(getResources().getString(R.string.no_connection), NotificationCentreActivity.this, requestCode);
            } else if (error instanceof AuthFailureError) {
                showAlert(getResources().getString(R.string.auth_failure), NotificationCentreActivity.this, requestCode);
            } else if (error instanceof ServerError) {
                showAlert(getResources().getString(R.string.server_eror), NotificationCentreActivity.this, requestCode);
            } else if (error instanceof NetworkError) {
                showAlert(getResources().getString(R.string.netowork_error), NotificationCentreActivity.this, requestCode);
            } else {
                showAlert(getResources().getString(R.string.webservice_error), NotificationCentreActivity.this, requestCode);
            }
        }

    }

    @Override
    public void onResponse(Object response, int requestCode) {

        try {

            // Only request code 123 with a non-null body is handled. A null data list makes
            // isEmpty throw, and the catch below only dismisses the loader.
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode123 && response != null) {
                final NoticesResponse noticesResponse = (NoticesResponse) response;
                ArrayList<NoticesResponse.NoticeItem> noticeList = new ArrayList<>();
                if (noticesResponse.getData().isEmpty()){
                    notificationList.setVisibility(View.GONE);
                    unavailableLayout.setVisibility(View.VISIBLE);
                    UiHelper.dismissLoading();
                } else {
                    unavailableLayout.setVisibility(View.GONE);
                    // The notifications are marked as viewed only when at least one item came
                    // back.
                    sessionPrefs.setNotificationViewed(true);
                    notificationList.setVisibility(View.VISIBLE);
                    // Items are copied in order, so adapter position i matches index i of
                    // noticesResponse.getData(), which the click handler reads directly.
                    for (int i = 0; i < noticesResponse.getData().size(); i++) {
                        noticeList.add(noticesResponse.getData().get(i));
                    }
                    NotificationAdapter mAdapter = new NotificationAdapter(context, noticeList);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    notificationList.setLayoutManager(layoutManager);
                    notificationList.setItemAnimator(new DefaultItemAnimator());
                    notificationList.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
                    notificationList.setAdapter(mAdapter);
                    UiHelper.dismissLoading();
                    mAdapter.notifyDataSetChanged();
                    // Taps are caught by a RecyclerTouchListener on the whole list, which reports
                    // a position, rather than by the adapter's rows.
                    notificationList.addOnItemTouchListener(new RecyclerTouchListener(context,
                            notificationList, new ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            openNotificationTarget(noticesResponse.getData().get(position).getType()
                            ,noticesResponse.getData().get(position).getTypeId());

                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    }));
                }
            }

        } catch (Exception e) {
            // Exceptions are only printed, and the loader is dismissed so the screen is not left
            // blocked.
            e.printStackTrace();
            UiHelper.dismissLoading();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_centre);
        AppUtils.setupToolbarTitle(getResources().getString(R.string.notification_centre), this);
        initViews();
        // The list is requested here and not in onResume, so coming back from a target screen does
        // not reload it.
        loadNotifications();

        // Logs a "Notifications" custom event to Crashlytics Answers with the user id and the
        // current hour in US 12-hour form; 15:20 gives "03 PM".
        com.crashlytics.android.answers.Answers.getInstance()
                .logCustom(new com.crashlytics.android.answers.CustomEvent("Notifications")
                        .putCustomAttribute("UserID", sessionPrefs.getUserId())
                        .putCustomAttribute("Time", String.valueOf(new SimpleDateFormat("hh a", Locale.US).format(Calendar.getInstance().getTime()))));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toolbar's home arrow acts like the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * No map-form response is expected here; the notice list arrives in onResponse as a parsed
     * NoticesResponse.
     */
    @Override
    public void onMapResponse(Map response, int requestCode) {

    }

    /**
     * EventsFragment calls this through TitleListener to show its screen name in the toolbar.
     */
    @Override
    public void selectScreen(String screen) {
        getSupportActionBar().setTitle(screen);
    }
}
