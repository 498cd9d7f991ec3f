/*
 * Fills subject rows with the subject name, a 'VIEW REPORT' label when the first exam has
 * attempts, and the subject image loaded by Picasso. Rows are reused through a holder kept in the
 * row's tag. The name is set before the try block, so it is shown even when later steps fail.
 */
package com.evrara.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrara.R;
import com.evrara.model.StudentDashboard.SubjectDetail;
import com.evrara.utils.ErrorLogger;

import java.util.ArrayList;

public class SubjectAdapter2 extends ArrayAdapter<SubjectDetail> {

    private Context context;
    private ArrayList<SubjectDetail> items;
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    private SubjectHolder holder;

    public SubjectAdapter2(Context context, ArrayList<SubjectDetail> items) {
        super(context, 0, items);

        this.context = context;
        this.items = new ArrayList<>();
        this.items = items;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_bench_subject, null);

            holder = new SubjectHolder();

            holder.subjectName = (TextView) convertView.findViewById(R.id.subj_name);
            holder.subjectImage = (ImageView) convertView.findViewById(R.id.subj_img);
            holder.report = (TextView) convertView.findViewById(R.id.report);

            convertView.setTag(holder);

        } else
            holder = (SubjectHolder) convertView.getTag();

        // Set outside the try below, so a failure in the report or image step still leaves the
        // correct name.
        holder.subjectName.setText(items.get(position).getSubjectName());

        try {

            // The report label appears only when the first exam has more than zero attempts. An
            // empty exam list shows no report label.
            if (!items.get(position).getExamDetails().isEmpty() && items.get(position).getExamDetails().get(0).getUserAttempt() > 0) {

                holder.report.setText("VIEW REPORT");
                // getColor throws Resources.NotFoundException for a missing color, which the catch
                // below prints.
                holder.report.setTextColor(context.getResources().getColor(R.color.theme_blue));

            } else {

                // Clearing the text stops a recycled row from keeping another subject's label.
                holder.report.setText("");
            }

            // The image loads only when non-null and non-empty. Otherwise a recycled row's old
            // image is cleared.
            if (items.get(position).getSubjectImage() != null && !items.get(position).getSubjectImage().equalsIgnoreCase("")) {

                // The image is loaded without resizing.
                Picasso.with(getContext()).load(items.get(position).getSubjectImage()).into(holder.subjectImage);
            } else {
                Picasso.with(getContext()).cancelRequest(holder.subjectImage);
                holder.subjectImage.setImageDrawable(null);
            }

        } catch (Resources.NotFoundException ex) {

            ex.printStackTrace();
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError anywhere in the block is logged through ErrorLogger with the
            // context's string form instead of propagating out of getView.
            ErrorLogger.logError(getContext().toString(), e);
        }

        return convertView;
    }


    static class SubjectHolder {

        public TextView subjectName;
        public TextView report;
        public ImageView subjectImage;
    }


}
