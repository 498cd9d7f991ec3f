/*
 * Numbers lesson steps in a ListView, rendering each step's HTML text beside its one-based
 * position. Rows are recycled through a view holder kept in the row tag, and the row layout is the
 * same one ChapterAdapter uses.
 */
package com.evrara.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.Lesson;

import java.util.ArrayList;

public class RewardManualAdapter2 extends ArrayAdapter<Lesson.LessonStep> {
    private Context context;
    private ArrayList<Lesson.LessonStep> chapters;

    public RewardManualAdapter2(Context context, ArrayList<Lesson.LessonStep> chapters) {
        super(context, 0, chapters);
        this.context = context;
        this.chapters = new ArrayList<>();
        this.chapters = chapters;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RewardManualViewHolder holder = null;
        try {

            // One-based index: the first step shows 1 and the tenth shows 10.
            int pos = position + 1;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.row_reward_manual, null);
                holder = new RewardManualViewHolder();
                holder.chapterName = (TextView) convertView.findViewById(R.id.txtChapterName);
                holder.position = (TextView) convertView.findViewById(R.id.txt_position);
                convertView.setTag(holder);
            } else {
                holder = (RewardManualViewHolder) convertView.getTag();
            }

            // Step text is parsed as HTML, so its tags style the text instead of appearing
            // literally.
            holder.chapterName.setText(Html.fromHtml(chapters.get(position).getSteps()));
            holder.position.setText(String.valueOf(pos));
            // A TextView set to marquee ellipsizing scrolls only while it is selected, so the row
            // marks its name view selected.
            holder.chapterName.setSelected(true);

        } catch (Exception e) {
            // Errors are printed and the row is still returned, filled as far as the failure
            // allowed.
            e.printStackTrace();
        }
        return convertView;
    }

    static class RewardManualViewHolder {
        TextView chapterName, position;
    }
}
