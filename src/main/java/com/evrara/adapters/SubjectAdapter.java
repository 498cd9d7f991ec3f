/*
 * Shows each SubjectItem's subject name as one row built from row_content_sub. A row's TextView is
 * looked up once and kept in its tag, so a recycled row is rebound by setting the text for its new
 * position.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.SubjectList2.SubjectItem;

import java.util.ArrayList;

public class SubjectAdapter extends ArrayAdapter<SubjectItem> {
    private Context context;
    private ArrayList<SubjectItem> subjects;
    /**
     * Carries only the holder of the row getView is binding, and is reassigned on every call.
     */
    private SubjectViewHolder holder;

    public SubjectAdapter(Context context,
                          ArrayList<SubjectItem> subjects) {
        super(context, 0, subjects);
        this.context = context;
        this.subjects = new ArrayList<>();
        this.subjects = subjects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = (LayoutInflater.from(context).inflate(
                    R.layout.row_content_sub, null));

            holder = new SubjectViewHolder();

            holder.subjectView = (TextView) convertView
                    .findViewById(R.id.parent_subject);

            convertView.setTag(holder);
        } else {
            holder = (SubjectViewHolder) convertView
                    .getTag();
        }
        // Reads the name from the list given to the constructor, which is also the list handed to
        // ArrayAdapter.
        holder.subjectView.setText(subjects.get(position).getSubjectName());

        return convertView;
    }

    static class SubjectViewHolder {

        public TextView subjectView;

    }
}
