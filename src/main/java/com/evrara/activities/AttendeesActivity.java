/*
 * Shows the attendee list passed in by the launching intent and lets the user tap rows to toggle
 * which attendees are selected. The selected user ids are joined with commas and kept in
 * AppPreferences. The mark-attendance button reads that stored string and posts it with the event
 * id as one Volley request tagged 557. That tag routes the reply to onResponse, a failure to
 * onErrorResponse and a retry back to markAttendance. On success the stored selection is cleared
 * and an "activity_finish" broadcast is sent.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.evrara.adapters.AttendeesAdapter;
import com.evrara.model.BasicResponse;
import com.evrara.model.EventList;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.ItemClickListener;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.RecyclerTouchListener;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendeesActivity extends AppCompatActivity implements View.OnClickListener,Response.ErrorListener,Response.Listener {
	private AppPreferences prefs;
	private AttendeesAdapter adapter;
	/**
	 * User ids of the tapped rows in tap order, with no duplicates because toggleSelection removes
	 * an id that is already present; it is mirrored into prefs after every change.
	 */
	private List<String> selectedIds=new ArrayList<>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendees);
		AppUtils.setupToolbarWithBack(getResources().getString(R.string.attendees),this);
		prefs=new AppPreferences(this);
		// Clears any selection left in prefs by an earlier screen, so the button stays disabled
		// until a row is tapped here, since onClick only checks the stored string.
		prefs.setEventAttendees("");
		TextView markAttendance=(TextView)findViewById(R.id.mark_attendance);
		RecyclerView attendeesList=(RecyclerView)findViewById(R.id.attendees_list);
		markAttendance.setOnClickListener(this);
		// The launching intent must carry this extra; copying a null list on the next line would
		// throw and stop onCreate.
		List<EventList.Event.EventAttendee> eventAttendees=getIntent().getParcelableArrayListExtra("event_attendees");
		ArrayList<EventList.Event.EventAttendee> eventAttendeeList=new ArrayList<>(eventAttendees);
		adapter= new AttendeesAdapter(this, eventAttendeeList);
		attendeesList.setLayoutManager(new LinearLayoutManager(this));
		attendeesList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		attendeesList.setAdapter(adapter);
		// Only a plain tap changes the selection; a long press does nothing.
		attendeesList.addOnItemTouchListener(new RecyclerTouchListener(this, attendeesList, new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				toggleSelection(position);
			}
			
			@Override
			public void onItemLongClick(View view, int position) {
			
			}
		}));
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	private void markAttendance(){
		try {
			Map<String, String> params = new HashMap<>();
			params.put("option", "Event");
			params.put("task", "MarkAttendance");
			// The comma-joined ids written by toggleSelection, e.g. "12,7"; onClick guarantees
			// this is not empty before this method runs.
			params.put("user_ids", prefs.getEventAttendees());
			params.put("event_id", prefs.getEventId());
			Log.e("callMentorListWS", params.toString());
			if (NetworkUtils.isNetworkAvailable(this)) {
				// Code 557 is echoed back to onResponse, onErrorResponse and onRetry, and each of
				// them matches on that value to tell this request apart.
				GsonRequest<BasicResponse> request=new GsonRequest<>(Request.Method.POST,"https://api.tutoring-app.example/TWS03052019/index.php",AttendeesActivity.this,AttendeesActivity.this,557,BasicResponse.class);
				request.setShouldCache(false);
				request.setParams(params);
				// 30000 ms socket timeout, one retry, and a backoff multiplier of 1.0, so the
				// retry waits the same 30 s.
				request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
				UiHelper.showLoading(this);
				VolleySingleton.getInstance(this).addToRequestQueue(request);
			} else {
				UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void toggleSelection(int position) {
		// A null item is ignored, leaving both the list and prefs unchanged.
		EventList.Event.EventAttendee eventAttendee=adapter.getItem(position);
		if (eventAttendee!= null) {
			if(selectedIds.contains(eventAttendee.getUserId())){
				selectedIds.remove(eventAttendee.getUserId());
			}else {
				selectedIds.add(eventAttendee.getUserId());
			}
			// Rejoins the whole list on each tap. For example, tapping ids 12, 7 and then 12 again
			// leaves ["7"] and stores "7"; an empty list stores "", which makes onClick refuse to
			// submit.
			prefs.setEventAttendees(TextUtils.join(",", selectedIds));
			// Passes the shared list itself, so the adapter sees later toggles too.
			adapter.setSelected(selectedIds);
		}
	}
	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		UiHelper.dismissLoading();
		String message;
		// Subclasses are tested before NetworkError; NoConnectionError extends NetworkError in
		// Volley, so checking NetworkError first would hide the no-connection message.
		if (error instanceof TimeoutError) {
			message=getResources().getString(R.string.timeout_error);
		} else if (error instanceof NoConnectionError) {
			message=getResources().getString(R.string.no_connection);
		} else if (error instanceof AuthFailureError) {
			message=getResources().getString(R.string.auth_failure);
		} else if (error instanceof ServerError) {
			message=getResources().getString(R.string.server_eror);
		} else if (error instanceof NetworkError) {
			message=getResources().getString(R.string.netowork_error);
		} else {
			message=getResources().getString(R.string.webservice_error);
		}
		// The request code is handed to the dialog so its Retry button can resend the same
		// request.
		showRetryAlert(message,this,requestCode);
	}
	
	@Override
	public void onResponse(Object response, int requestCode) {
		try {
			if (requestCode == 557 && response != null) {
				BasicResponse basicResponse=(BasicResponse)response;
				UiHelper.dismissLoading();
				if (basicResponse.getStatus()) {
					// Clears the stored selection only when the server reports success; on failure
					// it is kept so the user can resubmit without tapping rows again.
					prefs.setEventAttendees("");
					// Other screens listening for this action can close themselves; nothing here
					// registers a receiver for it.
					sendBroadcast(new Intent("activity_finish"));
					AppUtils.showAlertAndDismiss(getResources().getString(R.string.success_tittle),basicResponse.getMessage(),this);
				} else {
					AppUtils.showInfoAlert(getResources().getString(R.string.fail_tittle), basicResponse.getMessage(), this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError error){
			ErrorLogger.logError(this.toString(),error);
		}
	}
	
	@Override
	public void onMapResponse(Map headers, int requestCode) {
	
	}
	
	@Override
	public void onClick(View v) {
		// The guard reads prefs, not selectedIds; the two agree because toggleSelection writes
		// prefs after every change.
		if (!prefs.getEventAttendees().equals("")) {
			markAttendance();
		} else {
			AppUtils.showToast(this,"Kindly select the mentees list");
		}
	}
	/**
	 * Resends only the request matching code 557; the dialog is dismissed whatever the code.
	 */
	private void  onRetry(int requestCode,DialogInterface dialog,int whichButton){
		if (requestCode == 557){
			markAttendance();
		}
		dialog.dismiss();
	}

	/**
	 * Shows Alert when volley request fails
	 * @param message show message to the user
	 * @param arActivity Passes current Activity context
	 * @param requestCode Passes the service request code to the Volley Object
	 */
	private void showRetryAlert(String message,Context arActivity,final int requestCode) {
		new AlertDialog.Builder(arActivity, 3)
				.setMessage(message)
				.setTitle("Alert !")
				.setIcon(R.drawable.nabu)
				.setCancelable(true)
				.setNeutralButton(R.string.retry, (dialog, whichButton) -> onRetry(requestCode,dialog,whichButton))
				.show();
	}
}
