/*
 * Shows each event as a RecyclerView row and lets the signed-in user send feedback on finished
 * events. Binding decides per row whether the feedback button shows. A tap stores the event id and
 * opens a dialog, and its submit button posts the text through the shared Volley queue, with this
 * adapter as both listeners. onResponse and onErrorResponse close the loading indicator and show
 * the outcome, and the error alert's retry button calls submitFeedback again with the same stored
 * id and text. The user session is created in createEventViewHolder, so binding and submitting
 * depend on a holder having been created first.
 */
package com.evrara.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;
import com.evrara.R;
import com.evrara.model.EventList;
import com.evrara.model.StatusResponse;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.ViewClickListener;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventAdapter extends RecyclerView.Adapter implements Response.ErrorListener, Response.Listener {
    private Context context;
    private AppPreferences userSession;
    private ArrayList<EventList.Event> events;
    private ViewClickListener itemClickListener;
    /**
     * Set by the last row tapped. submitFeedback and its retries read it, so a second tap before a
     * response replaces the id that any retry sends.
     */
    private String eventId;
    /**
     * A new dialog is stored on each tap, and onResponse dismisses whichever dialog this field
     * holds when the server reports success.
     */
    private Dialog feedbackDialog;
    private EditText feedbackEditText;
    /**
     * Scratch flag reused by every bind. It is reset before each row's attendee scan, so one row's
     * result never carries into the next.
     */
    private boolean hasFeedback;

    public EventAdapter(Context context, ArrayList<EventList.Event> events) {
        this.context = context;
        this.events = events;
    }

    private void onEventSelected(final int position, View view) {
        eventId = events.get(position).getEventId();
        showFeedbackDialog();
    }

    /**
     * Builds a cancelable alert whose neutral button resends the feedback only when reqCode is
     * 557, the code submitFeedback tags its request with. For any other code the button just
     * closes the alert.
     */
    private void showAlertDialog(String msg, Context context, final int reqCode) {
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setMessage(msg).setTitle("Alert !").setIcon(R.drawable.nabu).setCancelable(true).setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (reqCode == 557) {
                    submitFeedback();
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Builds and shows a new untitled dialog on every call, then attaches the submit listener.
     * feedbackEditText is repointed to this dialog's field, which is the field submitFeedback
     * reads.
     */
    private void showFeedbackDialog() {
        feedbackDialog = new Dialog(context, R.style.cust_dialog);
        feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        feedbackDialog.setContentView(R.layout.dialog_give_feedback);
        feedbackDialog.setCancelable(true);

        feedbackEditText = (EditText) feedbackDialog.findViewById(R.id.edt_feedback);
        TextView submitButton = (TextView) feedbackDialog.findViewById(R.id.submit);
        feedbackDialog.show();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text is refused with a toast and the dialog stays open. isEmpty does not
                // trim, so text made only of spaces is sent.
                if (!feedbackEditText.getText().toString().isEmpty()) {
                    submitFeedback();
                    feedbackDialog.dismiss();
                } else {
                    AppUtils.showToast(context, "Please provide feedback");
                }
            }
        });
    }

    /**
     * Any exception while building or queuing the request is printed and the call does nothing
     * more. An example is a null session when no holder has been created yet.
     */
    private void submitFeedback() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("task", "SaveFeedback");
            params.put("option", "Event");
            params.put("user_id", userSession.getUserId());
            params.put("event_id", eventId);
            params.put("feedback", feedbackEditText.getText().toString());
            Log.e("callSubmitFeedbackWs", params.toString());

            // Without a network no request is queued and the loading indicator is never shown, so
            // only the alert appears.
            if (NetworkUtils.isNetworkAvailable(context)) {
                // This adapter handles both the success and the error, and the tag 557 lets
                // onResponse and the retry button recognise this request.
                GsonRequest<StatusResponse> gsonObjRequest = new GsonRequest<StatusResponse>(
                        Request.Method.POST, "https://www.portal.example/TWS03052019/index.php", this,
                        this, 557,
                        StatusResponse.class);
                gsonObjRequest.setShouldCache(false);
                gsonObjRequest.setParams(params);
                // Timeout 30,000 ms with one retry and backoff multiplier 1.0, so the retry's
                // timeout grows to 30,000 + 30,000 × 1.0 = 60,000 ms.
                gsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
                UiHelper.showLoading(context);
                VolleySingleton.getInstance(context).addToRequestQueue(gsonObjRequest);
            } else {
                UiHelper.showAlert(context.getResources().getString(R.string.webservice_error), context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.events.size();
    }

    public EventViewHolder createEventViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The session is created here rather than in the constructor, so it is only available once
        // RecyclerView has asked for a holder.
        userSession = new AppPreferences(context);
        // Inflated with no parent, so the root layout parameters in the row XML are not applied by
        // the inflater.
        View itemView = inflater.inflate(R.layout.row_event_information, null);
        EventViewHolder eventViewHolder = new EventViewHolder(itemView);
        return eventViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEventViewHolder((EventViewHolder) holder, position);
    }

    /**
     * Closes the loading indicator, then maps the Volley error type to a message. Order matters
     * because NoConnectionError is a subclass of NetworkError and would otherwise get the generic
     * network text.
     */
    @Override
    public void onErrorResponse(VolleyError error, int reqCode) {
        UiHelper.dismissLoading();
        if (error instanceof TimeoutError) {
            showAlertDialog(context.getResources().getString(R.string.timeout_error), context, reqCode);
        } else if (error instanceof NoConnectionError) {
            showAlertDialog(context.getResources().getString(R.string.no_connection), context, reqCode);
        } else if (error instanceof AuthFailureError) {
            showAlertDialog(context.getResources().getString(R.string.auth_failure), context, reqCode);
        } else if (error instanceof ServerError) {
            showAlertDialog(context.getResources().getString(R.string.server_eror), context, reqCode);
        } else if (error instanceof NetworkError) {
            showAlertDialog(context.getResources().getString(R.string.netowork_error), context, reqCode);
        } else {
            showAlertDialog(context.getResources().getString(R.string.webservice_error), context, reqCode);
        }
    }

    public void bindEventViewHolder(final EventViewHolder holder, final int position) {
        try {
            // Null or empty names and owners show a dash. Date and time are joined with one space
            // and shown as they are, so a null part appears as the text "null".
            holder.eventName.setText(TextUtils.isEmpty(events.get(position).getName()) ? "-" : events.get(position).getName());
            holder.ownerName.setText(TextUtils.isEmpty(events.get(position).getOwner()) ? "-" : events.get(position).getOwner());
            holder.dateTime.setText(events.get(position).getDate() + " " + events.get(position).getTime());
            // The image loads at 100x100 only when the URL is not null and not empty; otherwise
            // the image view is cleared.
            if (events.get(position).getImage() != null && !events.get(position).getImage().equalsIgnoreCase(""))
                Picasso.with(context).load(events.get(position).getImage()).resize(100, 100).centerCrop().into(holder.eventImage);
            else {
                // Cancelling first stops an earlier load for this recycled view from filling the
                // image after it has been cleared.
                Picasso.with(context).cancelRequest(holder.eventImage);
                holder.eventImage.setImageDrawable(null);
            }

            // Feedback state is evaluated per event
            hasFeedback = false;
            // Scans every attendee, and the last one whose user id matches the session's decides.
            // For example, matching attendees with feedback "ok" and then "" leave hasFeedback
            // false.
            for (int i = 0; i < events.get(position).attendees.size(); i++) {
                if (events.get(position).attendees.get(i).getUserId().equals(userSession.getUserId())) {
                    hasFeedback = !TextUtils.isEmpty(events.get(position).attendees.get(i).getFeedback());
                }
            }
            // The button shows only for complete events the user has not reviewed. An event with
            // no matching attendee counts as not reviewed.
            if (!hasFeedback && events.get(position).complete) {
                holder.submitFeedbackButton.setVisibility(View.VISIBLE);
            } else {
                holder.submitFeedbackButton.setVisibility(View.GONE);
            }
            // Set again on every bind, so a recycled holder opens the dialog for the event it
            // currently shows.
            holder.submitFeedbackButton.setOnClickListener((View v) -> onEventSelected(position, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(ViewClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onResponse(Object response, int reqCode) {
        // Only the response tagged 557 is handled. A null response skips the alerts, but the
        // loading indicator is still dismissed after the block.
        if (reqCode == 557) {
            try {
                if (response != null) {
                    StatusResponse statusResponse = (StatusResponse) response;
                    UiHelper.dismissLoading();
                    if (statusResponse.getStatus()) {
                        // Dismissing a dialog that the submit button already closed has no effect.
                        // Either outcome shows the server's own message.
                        feedbackDialog.dismiss();
                        AppUtils.showInfoAlert(context.getResources().getString(R.string.success_tittle), statusResponse.getMessage(), context);
                    } else {
                        AppUtils.showInfoAlert(context.getResources().getString(R.string.fail_tittle), statusResponse.getMessage(), context);
                    }
                }
                UiHelper.dismissLoading();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError ex) {
                // Out-of-memory errors are logged with the context's description instead of
                // propagating.
                ErrorLogger.logError(context.toString(), ex);
            }
        }
    }

    @Override
    public void onMapResponse(Map response, int reqCode) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createEventViewHolder(parent, viewType);
    }

    /**
     * Caches the row's views. A click on the whole row goes to the listener from
     * setOnItemClickListener, while the feedback button gets its own listener at bind time.
     */
    class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView eventName, ownerName, dateTime, submitFeedbackButton;
        ImageView eventImage;

        EventViewHolder(View itemView) {
            super(itemView);
            eventName = (TextView) itemView.findViewById(R.id.event_name);
            ownerName = (TextView) itemView.findViewById(R.id.owner_name);
            dateTime = (TextView) itemView.findViewById(R.id.date_time);
            submitFeedbackButton = (TextView) itemView.findViewById(R.id.submit_feedback);
            eventImage = (ImageView) itemView.findViewById(R.id.event_image);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Passes the clicked view and the value of getAdapterPosition() to the listener
                // set by setOnItemClickListener.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
