/*
 * Renders dashboard demos in row_demo_accepted rows showing the student, the demo id, a
 * date-and-start-time line, a status icon with a label, and a navigate button. The status string
 * picks the icon and the label. The navigate button appears when neither destination coordinate is
 * "NA"; tapping it opens directions from the current position if both location permissions are
 * held, and asks for them if not. Each getView call reassigns the holder and session fields, and
 * the adapter works on the same list object the base class was given.
 */
package com.evrara.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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

import com.evrara.R;
import com.evrara.model.DashboardResponse;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;

import java.util.ArrayList;

public class DemoAcceptedAdapter extends ArrayAdapter<DashboardResponse.DemoItem> {

    private Context context;
    ArrayList<DashboardResponse.DemoItem> demos = new ArrayList<DashboardResponse.DemoItem>();
    private ViewHolder holder;
    /**
     * Passed along with the permission request; the Activity gets it back in its permission result
     * callback, so that result can be told apart from other requests.
     */
    private static int locationRequestCode=303;

    AppPreferences session;

    public DemoAcceptedAdapter(Context context, ArrayList<DashboardResponse.DemoItem> demos) {
        super(context, 0, demos);
        this.context = context;
        this.demos = demos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new AppPreferences is built on each bind; nothing later in this method reads it.
        session = new AppPreferences(context);

        if(convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.row_demo_accepted, null);

            holder.studentName = (TextView) convertView.findViewById(R.id.student_name);
            holder.demoId = (TextView) convertView.findViewById(R.id.demo_id);
            holder.timeDate = (TextView) convertView.findViewById(R.id.time_date);
            holder.actionText = (TextView) convertView.findViewById(R.id.action_text);
            holder.actionIcon = (ImageView) convertView.findViewById(R.id.action);
            holder.navigate = (LinearLayout) convertView.findViewById(R.id.navigate);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.studentName.setText(demos.get(position).getStudent());
        holder.demoId.setText(demos.get(position).getDemoId());
        // The all-zero date is shown as fixed text instead of being passed to formatDateWithDay;
        // any other value gets the day-formatted date, a dash and the formatted start time.
        if (demos.get(position).getDemoDate().equalsIgnoreCase("0000-00-00")) {
            holder.timeDate.setText("00-00-0000");
        } else {
            holder.timeDate.setText(AppUtils.formatDateWithDay(demos.get(position).getDemoDate()) + " - " + demos.get(position).getFormattedDemoStart());
        }

        // Matching ignores case. Every known status sets both the icon and the label, and the
        // final else clears both, so a recycled row never keeps another demo's status; Pending
        // shows the start icon with an empty label.
        if (demos.get(position).getStatus().equalsIgnoreCase("Pending")) {
            holder.actionIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.demo_start));
            holder.actionIcon.setDrawingCacheEnabled(false);
            holder.actionText.setText("");

        } else if (demos.get(position).getStatus().equalsIgnoreCase("Conducted")) {
            holder.actionIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.done));
            holder.actionIcon.setDrawingCacheEnabled(false);
            holder.actionText.setText(context.getResources().getString(R.string.conducted));
        } else if (demos.get(position).getStatus().equalsIgnoreCase("Connected")) {
            holder.actionIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.connected));
            holder.actionIcon.setDrawingCacheEnabled(false);
            holder.actionText.setText(context.getResources().getString(R.string.connected));
        } else if (demos.get(position).getStatus().equalsIgnoreCase("Failed")) {
            holder.actionIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.failed));
            holder.actionIcon.setDrawingCacheEnabled(false);
            holder.actionText.setText(context.getResources().getString(R.string.fail));
        } else if (demos.get(position).getStatus().equalsIgnoreCase("Review")) {
            holder.actionIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.rate));
            holder.actionIcon.setDrawingCacheEnabled(false);
            holder.actionText.setText(context.getResources().getString(R.string.rate));
        } else {
            holder.actionIcon.setImageDrawable(null);
            holder.actionText.setText("");
        }

        // A TextView ellipsized as a marquee scrolls only while it is selected, so both views are
        // marked selected on each bind.
        holder.studentName.setSelected(true);
        holder.timeDate.setSelected(true);

        // The button shows only when neither coordinate equals "NA" in any case; otherwise GONE
        // hides it and frees its space. A fresh listener capturing this row's position is attached
        // on each bind.
        if (!demos.get(position).getLatDest().equalsIgnoreCase("NA") && !demos.get(position).getLongDest().equalsIgnoreCase("NA")) {
            holder.navigate.setVisibility(View.VISIBLE);
            holder.navigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fine and coarse permission must be granted. If either is missing, both
                    // are requested and no directions open on this tap, so the user taps again
                    // after granting. The request casts the context to Activity, so the
                    // constructor must be given one or a ClassCastException is thrown.
                    if (ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getContext(),
                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED)
                    {
                        AppUtils.openDirectionsFromCurrent(demos.get(position).getLatDest(), demos.get(position).getLongDest(), getContext());
                    } else {
                        // No explanation needed; request the permission
                        ActivityCompat.requestPermissions((Activity) getContext(),
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                locationRequestCode);
                    }

                }
            });
        } else {
            holder.navigate.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's child views, looked up once after inflation, so rebinding skips the
     * findViewById calls.
     */
    static class ViewHolder {
        private TextView studentName;
        private TextView demoId;
        private TextView timeDate;
        private TextView actionText;
        private ImageView actionIcon;
        private LinearLayout navigate;
    }
}
