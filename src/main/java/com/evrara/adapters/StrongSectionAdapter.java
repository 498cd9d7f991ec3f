/*
 * Lists the names of strong chapters from a test result, one label per row. A chapter named "-" is
 * the placeholder for having no strong chapter and is shown as an encouragement message instead.
 * Rows are recycled through a holder kept in the view tag.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.TestResult2;

import java.util.ArrayList;

public class StrongSectionAdapter extends ArrayAdapter<TestResult2.StrongChapter> {

    private Context context;
    private ChapterHolder holder;
    private ArrayList<TestResult2.StrongChapter> items = new ArrayList<>();

    public StrongSectionAdapter(Context context, ArrayList<TestResult2.StrongChapter> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.row_quiz_chapters, null);
            holder = new ChapterHolder();
            holder.label = (TextView) convertView.findViewById(R.id.txtChapterName);
            // Set once at inflation; the selected flag stays on the label while the row is
            // recycled.
            holder.label.setSelected(true);
            convertView.setTag(holder);
        } else {
            holder = (ChapterHolder) convertView.getTag();
        }

        // The placeholder is matched ignoring case; any other name is shown as it is.
        if (items.get(position).getChapterName().equalsIgnoreCase("-")) {
            holder.label.setText("Oops! You need to work hard on all Sections.");
        } else {
            holder.label.setText(items.get(position).getChapterName());
        }

        return convertView;
    }

    static class ChapterHolder {
        public TextView label;
    }
}
