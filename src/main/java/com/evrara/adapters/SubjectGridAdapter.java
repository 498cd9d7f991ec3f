/*
 * Fills a grid of subjects with a name, an image and a report link that appears only when the user
 * has attempted the subject's first exam. Images load through Picasso. When a subject has no image
 * URL, any pending load on the reused image view is cancelled and the view cleared, so a recycled
 * cell never shows another subject's picture. Holders kept in view tags let recycled cells skip
 * view lookups.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.StudentDashboard.SubjectDetail;

import java.util.ArrayList;

public class SubjectGridAdapter extends ArrayAdapter<SubjectDetail> {

    private Context context;
    private BenchHolder holder;
    private ArrayList<SubjectDetail> items = new ArrayList<>();

    public SubjectGridAdapter(Context context, ArrayList<SubjectDetail> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.row_bench_subject, null);
            holder = new BenchHolder();
            holder.name = (TextView) convertView.findViewById(R.id.subj_name);
            holder.image = (ImageView) convertView.findViewById(R.id.subj_img);
            holder.report = (TextView) convertView.findViewById(R.id.report);
            convertView.setTag(holder);
        } else {
            holder = (BenchHolder) convertView.getTag();
        }

        holder.name.setText(items.get(position).getSubjectName());

        // Only the first exam detail is read, so each subject needs at least one; an attempt count
        // of 1 or more shows the link.
        if (items.get(position).getExamDetails().get(0).getUserAttempt() > 0) {
            holder.report.setText("VIEW REPORT");
            holder.report.setTextColor(context.getResources().getColor(R.color.theme_blue));
        }else {
            holder.report.setText("");
        }
        // A null or empty URL counts as no image.
        if (items.get(position).getSubjectImage() != null && !items.get(position).getSubjectImage().equalsIgnoreCase("")) {
            com.squareup.picasso.Picasso.with(getContext()).load(items.get(position).getSubjectImage()).into(holder.image);
        } else {
            // Cancelling first stops a load started for the cell's previous subject from landing
            // after the clear.
            com.squareup.picasso.Picasso.with(getContext()).cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }
        return convertView;
    }

    static class BenchHolder {
        public TextView name, report;
        public ImageView image;
    }
}
