/*
 * Lists weak chapters from a test result, one label per row. The placeholder name "-" means there
 * is no weak chapter and is shown as a praise message instead. Each label is looked up once and
 * kept in a holder in the view tag.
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

public class WeakSectionAdapter extends ArrayAdapter<TestResult2.WeakChapter> {

    private Context context;
    private FeedbackHolder holder;
    private ArrayList<TestResult2.WeakChapter> items = new ArrayList<>();

    public WeakSectionAdapter(Context context, ArrayList<TestResult2.WeakChapter> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.row_quiz_chapters, null);
            holder = new FeedbackHolder();
            holder.label = (TextView) convertView.findViewById(R.id.txtChapterName);
            // The selected state is set once at inflation and kept through recycling.
            holder.label.setSelected(true);
            convertView.setTag(holder);
        } else {
            holder = (FeedbackHolder) convertView.getTag();
        }

        // The placeholder is matched ignoring case; real chapter names are shown unchanged.
        if (items.get(position).getChapterName().equalsIgnoreCase("-")) {
            holder.label.setText("Great! It seems you are on right track.");
        } else {
            holder.label.setText(items.get(position).getChapterName());
        }

        return convertView;
    }

    static class FeedbackHolder {
        public TextView label;
    }
}
