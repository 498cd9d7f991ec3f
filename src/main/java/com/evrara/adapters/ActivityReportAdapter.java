/*
 * Binds each activity entry to a recycled row_activity_report row, showing the activity name and
 * the date passed through AppUtils.formatDateDmy. Each row is inflated once, and its two text
 * views are cached in a ViewHolder stored as the view's tag, so a reused row only has its text
 * rebound.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.ActivityList;
import com.evrara.utils.AppUtils;

import java.util.ArrayList;

public class ActivityReportAdapter extends ArrayAdapter<ActivityList.ActivityItem> {

    private Context context;
    /**
     * The constructor replaces this with the caller's list, so it is the same list object the base
     * ArrayAdapter holds.
     */
    private ArrayList<ActivityList.ActivityItem> items = new ArrayList<ActivityList.ActivityItem>();
    private ViewHolder holder;

    public ActivityReportAdapter(Context context, ArrayList<ActivityList.ActivityItem> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_activity_report, null);

            holder = new ViewHolder();

            holder.nameText = (TextView) convertView.findViewById(R.id.txtActivityName);
            holder.dateText = (TextView) convertView.findViewById(R.id.txtActivityDate);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both text views are set on every call, so a recycled row never shows the previous item's
        // values.
        holder.nameText.setText(items.get(position).getActivity());
        holder.dateText.setText(AppUtils.formatDateDmy(items.get(position).getDate()));

        return convertView;
    }

    static class ViewHolder {
        private TextView nameText;
        private TextView dateText;
    }
}
