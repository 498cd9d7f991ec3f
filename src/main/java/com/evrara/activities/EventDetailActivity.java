/*
 * Shows one event's details, taken from the first entry of the "event_details" list in the
 * launching intent, and lets the user open directions or go on to mark attendance. onCreate
 * creates prefs before loadEventDetails fills the views and stores eventId, the coordinates and
 * the attendee list, which onClick and markAttendance read later. The attendance request is tagged
 * 557, and onResponse and onErrorResponse receive its result. The error dialog's retry button goes
 * through retryRequest back to markAttendance. A broadcast receiver registered in onCreate and
 * removed in onDestroy lets another screen close this one.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.squareup.picasso.Picasso;
import com.evrara.R;
import com.evrara.model.BasicResponse;
import com.evrara.model.EventList;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.ViewClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is the click target for its own views and the Volley success and error listener for
 * its own requests. onItemClick and onMapResponse are required by the interfaces but do nothing
 * here.
 */
public class EventDetailActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener, ViewClickListener {

    private Dialog progressDialog;
    private List<String> items = new ArrayList<>();
    /**
     * Kept as a field so that onResponse can hide the mark-attendance action after the server
     * reports success.
     */
    private TextView markAttendanceView;
    /**
     * The coordinates are copied from the event in loadEventDetails. A map click passes them
     * unchanged to AppUtils.openDirectionsFromCurrent.
     */
    private String latitude;
    private String longitude;
    /**
     * Read from the intent extra "event_attendees" and passed as-is to AttendeesActivity. It is
     * null if the extra was not supplied.
     */
    private ArrayList<EventList.Event.EventAttendee> attendees;
    /**
     * Id of the shown event. It is sent as event_id by markAttendance and saved to preferences
     * before AttendeesActivity opens.
     */
    private String eventId;
    /**
     * Held so that onDestroy can unregister the same receiver instance that onCreate registered.
     */
    private BroadcastReceiver finishReceiver;

    AppPreferences prefs;

    CircleImageView profileImage;


    /* Fetching the Event Details into the Layout */
    private void loadEventDetails() {

        // Any exception here is printed and swallowed, including a missing or empty event list at
        // events.get(0). Views after the failing step then stay unfilled, and the click listeners
        // are never set.
        try {
            profileImage = findViewById(R.id.profile_image);
            TextView ownerName = findViewById(R.id.owner_name);
            TextView eventName = findViewById(R.id.event_name);
            TextView agenda = findViewById(R.id.agenda);
            TextView date_time = findViewById(R.id.date_time);
            TextView openMap = findViewById(R.id.map_layout);
            markAttendanceView = findViewById(R.id.mark_attendance);
            TextView location = findViewById(R.id.location);
            profileImage.setBorderColor(getResources().getColor(R.color.green_text));
            profileImage.setBorderWidth(3);


            Intent intent = getIntent();

            // Only the first element of the list is used. If the extra is missing, events is null
            // and events.get(0) throws into the outer catch.
            ArrayList<EventList.Event> events = intent.getParcelableArrayListExtra("event_details");
            attendees = intent.getParcelableArrayListExtra("event_attendees");

            //Setting the Profile Image to the Layout
            String imageUrl = events.get(0).getImage();
            // The image step has its own catch, so a failed URL check or image load still lets the
            // text fields below be filled.
            try {
                // Picasso runs only for a non-empty URL for which AppUtils.getResponseCode returns
                // 200. Otherwise nothing is loaded into profileImage.
                if (imageUrl != null && !imageUrl.equalsIgnoreCase("") && AppUtils.getResponseCode(imageUrl) == 200) {
                    Picasso.with(this).load(imageUrl).resize(100, 100).centerCrop().into(profileImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            eventId = events.get(0).getEventId();
            eventName.setText(events.get(0).getName());
            ownerName.setText(events.get(0).getOwner());
            agenda.setText(events.get(0).getAgenda());
            UiHelper.addReadMoreLink(agenda, 2, "View More", true);
            location.setText(events.get(0).getLocation());
            date_time.setText(events.get(0).getDate() + " " + events.get(0).getTime());
            latitude = events.get(0).getLatitude();
            longitude = events.get(0).getLongitude();

            // The attendance action appears only for an event of type "MMM" that is dated today
            // and not complete. Today is formatted as dd-MM-yyyy and compared as exact text, so an
            // event date in any other pattern or padding never matches. A null type or date throws
            // into the outer catch.
            if (events.get(0).getEventType().equals("MMM") && events.get(0).getDate().equals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date())) && !events.get(0).complete) {
                markAttendanceView.setVisibility(View.VISIBLE);
            } else {
                markAttendanceView.setVisibility(View.GONE);
            }

            // The listeners are attached last, so they are set only if every earlier step
            // succeeded.
            openMap.setOnClickListener(this);
            markAttendanceView.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only code 557 reissues its request, which is markAttendance. For any other code the dialog
     * just closes.
     */
    private void retryRequest(int requestcode, DialogInterface dialog, int which) {
        if (requestcode == 557) {
            markAttendance();
        }
        dialog.dismiss();
    }

    /**
     * Builds an alert with one neutral button that retries through retryRequest using the failing
     * request code. Cancelling the dialog does not retry.
     */
    private void showErrorDialog(String error, Context context, int requestcode) {
        new AlertDialog.Builder(context, 3)
                .setMessage(error)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> retryRequest(requestcode, dialog, which))
                .show();
    }


    /* Marking Attendance for the Event */
    private void markAttendance() {
        try {
            // The request body holds a fixed option/task pair, the attendee ids stored in
            // preferences, and this screen's eventId.
            Map<String, String> params = new HashMap<>();
            params.put("option", "Event");
            params.put("task", "MarkAttendance");
            params.put("user_ids", prefs.getEventAttendees());
            params.put("event_id", eventId);
            Log.e("callMentorListWS", params.toString());
            // With no network, nothing is queued and no loading indicator is shown, so nothing
            // needs dismissing later.
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The request is tagged 557 so that this activity, which is both the success and
                // the error listener, can recognise the reply.
                GsonRequest<BasicResponse> eventActivityRequest = new GsonRequest<>(Request.Method.POST, "https://www.tutorapp.example/TWS03052019/index.php", this, this, 557, BasicResponse.class);
                eventActivityRequest.setShouldCache(false);
                eventActivityRequest.setParams(params);
                // Volley's DefaultRetryPolicy here allows a 30 s first timeout and one retry. With
                // multiplier 1.0 the timeout doubles, so the retry waits 60 s.
                eventActivityRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(eventActivityRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }


    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {

        // The loading indicator is cleared first, and then the first matching error type picks the
        // message. NoConnectionError is tested before NetworkError, its Volley superclass, so it
        // gets its own message.
        UiHelper.dismissLoading();
        String errorMsg = "";
        if (volleyError instanceof TimeoutError) {
            errorMsg = getResources().getString(R.string.timeout_error);
        } else if (volleyError instanceof NoConnectionError) {
            errorMsg = getResources().getString(R.string.no_connection);
        } else if (volleyError instanceof AuthFailureError) {
            errorMsg = getResources().getString(R.string.auth_failure);
        } else if (volleyError instanceof ServerError) {
            errorMsg = getResources().getString(R.string.server_eror);
        } else if (volleyError instanceof NetworkError) {
            errorMsg = getResources().getString(R.string.netowork_error);
        } else {
            errorMsg = getResources().getString(R.string.webservice_error);
        }
        showErrorDialog(errorMsg, EventDetailActivity.this, requestCode);
    }

    @Override
    public void onResponse(Object response, int requestCode) {

        // Responses with any other request code are ignored, and the loading indicator stays up.
        // A null response only dismisses it.
        if (requestCode == 557) {
            if (response == null) {
                UiHelper.dismissLoading();
                return;
            }
            try {

                // The cast expects code 557 to carry a BasicResponse. A ClassCastException would
                // be caught below.
                BasicResponse basicResponse = (BasicResponse) response;
                UiHelper.dismissLoading();

                // On success the attendance action is hidden; on failure it stays visible. Both
                // cases show the server's message.
                if (basicResponse.getStatus()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    AppUtils.showInfoAlert(getResources().getString(R.string.success_tittle), basicResponse.getMessage(), this);

                    markAttendanceView.setVisibility(View.GONE);
                } else {
                    AppUtils.showInfoAlert(getResources().getString(R.string.fail_tittle), basicResponse.getMessage(), this);
                }
            } catch (
                    Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError error) {
                ErrorLogger.logError(this.toString(), error);
            }
        }
    }

    @Override
    public void onMapResponse(Map map, int status) {

    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity directly. The toolbar's home button reaches the same place
        // through onOptionsItemSelected.
        finish();
    }

    @Override
    public void onClick(View v) {
        // A map tap opens directions to the stored coordinates. A mark-attendance tap saves the
        // event id and opens AttendeesActivity with the attendee list.
        switch (v.getId()) {
            case R.id.map_layout:
                AppUtils.openDirectionsFromCurrent(latitude, longitude, this);
                break;
            case R.id.mark_attendance:
                // eventId is passed through AppPreferences rather than the intent, so the next
                // screen must read it from there.
                prefs.setEventId(eventId);
                Intent intent = new Intent(this, AttendeesActivity.class);
                intent.putParcelableArrayListExtra("event_attendees", attendees);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        // prefs must exist before loadEventDetails runs and before any click reaches onClick or
        // markAttendance, because both read it.
        prefs = new AppPreferences(this);
        AppUtils.setupToolbarWithBack(getResources().getString(R.string.event_details), this);

        loadEventDetails();
        // Any "activity_finish" broadcast closes this screen. The receiver is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter("activity_finish");
        this.registerReceiver(finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent1) {
                String action = intent1.getAction();
                assert action != null;
                if (action.equals("activity_finish")) {
                    finish();
                }
            }
        }, filter);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate. Android throws when unregistering a
        // receiver that is not registered, so the two calls must stay together.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes to onBackPressed, which finishes the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
