/*
 * Lists report fields as rows of a value and its title, reusing rows through a holder kept in the
 * row's tag. Values whose titles contain "Hours" are rewritten from H:M into hours and minutes;
 * every other value is shown unchanged.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.MenteesResponse.MenteeGroup.Mentee.ReportField;

import java.util.ArrayList;

public class MentorReportAdapter extends ArrayAdapter<ReportField> {

    private Context context;
    private ArrayList<ReportField> items;
    /**
     * Refers to the holder of the row currently being bound and is reassigned on every getView
     * call.
     */
    private ReportHolder holder;

    public MentorReportAdapter(Context context, ArrayList<ReportField> reports) {
        super(context, 0, reports);

        this.context = context;
        this.items = reports;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        String[] ttArr;
        // Inflation, lookups and binding all sit inside the try, so any failure is printed and the
        // row is returned as far as it got, or null if inflating a new row failed.
        try {

            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.row_mentor_report, null);
                holder = new ReportHolder();
                holder.number = (TextView) convertView.findViewById(R.id.number);
                holder.reportName = (TextView) convertView.findViewById(R.id.report_name);
                convertView.setTag(holder);

            } else {

                holder = (ReportHolder) convertView.getTag();
            }

            // This case-sensitive match treats titles containing "Hours" as holding "H:M": "3:15"
            // gives "3 Hrs 15 min". A value without a colon is shown as it is.
            if (items.get(position).getTitle().contains("Hours")) {

                // Only the first two parts are used, so '1:30:00' shows as '1 Hrs 30 min'.
                ttArr = items.get(position).getValue().split(":");
                if (ttArr.length > 1) {
                    holder.number.setText(ttArr[0] + " Hrs " + ttArr[1] + " min");
                } else {
                    holder.number.setText(items.get(position).getValue());
                }

            } else {

                holder.number.setText(items.get(position).getValue());
            }
            holder.reportName.setText(items.get(position).getTitle());

        } catch (Exception e) {

            e.printStackTrace();
        }
        return convertView;
    }

    static class ReportHolder {

        public TextView number;
        public TextView reportName;

    }
}
