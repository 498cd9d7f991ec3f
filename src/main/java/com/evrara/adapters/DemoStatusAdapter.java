/*
 * Renders accepted demos in row_demo_accepted rows showing the student, the demo id, a
 * date-and-time line, a status icon loaded through Picasso, a status label and a navigate button.
 * A switch matches the status, and only Review makes the action area clickable; that click stores
 * the demo id in AppPreferences and opens the rate-and-review screen. The navigate button appears
 * when neither destination coordinate is "NA". Tapping it checks location permissions, then opens
 * the security deposit screen while an advance is pending, or directions otherwise. getView
 * refreshes the session field that both click helpers read.
 */
package com.evrara.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrara.R;
import com.evrara.activities.RateReviewActivity;
import com.evrara.activities.SecurityDepositActivity;
import com.evrara.model.AcceptedDemosResponse;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;

import java.util.ArrayList;

public class DemoStatusAdapter extends ArrayAdapter<AcceptedDemosResponse.AcceptedDemo> {

    private Context context;
    private ArrayList<AcceptedDemosResponse.AcceptedDemo> demos = new ArrayList<AcceptedDemosResponse.AcceptedDemo>();
    private AppPreferences session;
    /**
     * Sent with the permission request and handed back to the Activity's permission result
     * callback, where it identifies this request.
     */
    private static int locationRequestCode = 303;

    public DemoStatusAdapter(Context context, ArrayList<AcceptedDemosResponse.AcceptedDemo> demos) {
        super(context, 0, demos);
        this.context = context;
        this.demos = new ArrayList<AcceptedDemosResponse.AcceptedDemo>();
        this.demos = demos;
    }

    /**
     * Runs on a navigate tap. When both location permissions are granted, a pending advance in the
     * session takes precedence and opens SecurityDepositActivity, so directions open only when no
     * advance is pending. Without both permissions it requests them and does nothing else on this
     * tap; the cast needs the constructor's context to be an Activity.
     */
    private void openLocation(int position, View view) {
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

            if (session.isPendingAdvance()) {
                AppUtils.openActivity(getContext(), SecurityDepositActivity.class);
            } else {
                AppUtils.openDirectionsFromCurrent(demos.get(position).getLatDest(), demos.get(position).getLongDest(), getContext());
            }


        } else {
            // No explanation needed; request the permission
            ActivityCompat.requestPermissions((Activity) getContext(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    locationRequestCode);
        }
    }

    /**
     * Puts the tapped demo's id into the session before starting RateReviewActivity; the intent
     * itself carries no extras.
     */
    private void openRateReview(int position, View view) {
        Intent intent = new Intent(context, RateReviewActivity.class);
        session.setDemoId(demos.get(position).getDemoId());
        context.startActivity(intent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rebuilt on each bind; openLocation and openRateReview read this field when a tap happens
        // later.
        session = new AppPreferences(context);

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.row_demo_accepted, null);

            holder.studentName = (TextView) convertView.findViewById(R.id.student_name);
            holder.demoId = (TextView) convertView.findViewById(R.id.demo_id);
            holder.timeDate = (TextView) convertView.findViewById(R.id.time_date);
            holder.actionText = (TextView) convertView.findViewById(R.id.action_text);
            holder.navigate = (LinearLayout) convertView.findViewById(R.id.navigate);
            holder.actionIcon = (ImageView) convertView.findViewById(R.id.action);
            holder.actionIntent = (LinearLayout) convertView.findViewById(R.id.action_intent);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.studentName.setText(demos.get(position).getStudent());
        holder.demoId.setText(demos.get(position).getDemoId());
        if (demos.get(position).getDemoDate().equalsIgnoreCase("0000-00-00")) {
            holder.timeDate.setText("00-00-0000");
        } else {
            holder.timeDate.setText(AppUtils.formatDateWithDay(demos.get(position).getDemoDate()) + " - " + demos.get(position).getFormattedDemoStart());
        }

        String status = demos.get(position).getStatus();
        // Rows are recycled, so any click listener left over from an earlier Review row is removed
        // before the switch; only the Review case attaches one again.
        holder.actionIntent.setOnClickListener(null);
        holder.actionIntent.setClickable(false);

        // Matching here is exact, so letter case matters. The status must not be null, because
        // switching on a null String throws NullPointerException.
        switch (status) {
            case "Pending": {
                // Each icon goes through Picasso and is resized to 50 by 50 pixels before it is
                // placed into the ImageView.
                Picasso.with(context).load(R.mipmap.demo_start).resize(50, 50).into(holder.actionIcon);
                holder.actionText.setText("");
            }
            break;

            case "Conducted": {
                Picasso.with(context).load(R.mipmap.done).resize(50, 50).into(holder.actionIcon);
                holder.actionText.setText(context.getResources().getString(R.string.conducted));
            }
            break;

            case "Connected": {
                Picasso.with(context).load(R.mipmap.connected).resize(50, 50).into(holder.actionIcon);
                holder.actionText.setText(context.getResources().getString(R.string.connected));
            }
            break;

            case "Failed": {
                Picasso.with(context).load(R.mipmap.failed).resize(50, 50).into(holder.actionIcon);
                holder.actionText.setText(context.getResources().getString(R.string.fail));
            }
            break;

            case "Absent": {
                Picasso.with(context).load(R.mipmap.closed_queries).resize(50, 50).into(holder.actionIcon);
                holder.actionText.setText(context.getResources().getString(R.string.absent));
            }
            break;

            case "Cancelled": {
                Picasso.with(context).load(R.mipmap.cancle_demo).resize(50, 50).into(holder.actionIcon);
                holder.actionText.setText(context.getResources().getString(R.string.cancelled));
            }
            break;

            case "Review": {
                Picasso.with(context).load(R.mipmap.rate).resize(50, 50).into(holder.actionIcon);
                holder.actionText.setText(context.getResources().getString(R.string.rate));

                // The lambda captures this row's position, so the tap rates the demo shown in this
                // row.
                holder.actionIntent.setOnClickListener(v -> {
                    openRateReview(position, v);
                });
            }
            break;

        }

        holder.studentName.setSelected(true);
        holder.timeDate.setSelected(true);

        // Unlike the switch, these "NA" checks ignore case; a hidden button uses GONE so it takes
        // no space.
        if (!demos.get(position).getLatDest().equalsIgnoreCase("NA") && !demos.get(position).getLongDest().equalsIgnoreCase("NA")) {
            holder.navigate.setVisibility(View.VISIBLE);
            holder.navigate.setOnClickListener(v -> {
                openLocation(position, v);
            });
        } else {
            holder.navigate.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the row's child views, including actionIntent, the area made clickable for Review.
     */
    static class ViewHolder {

        private TextView studentName;
        private TextView demoId;
        private TextView timeDate;
        private TextView actionText;
        private ImageView actionIcon;
        private LinearLayout navigate, actionIntent;
    }
}
