/*
 * Fills a list of per-level statistics rows. Each row shows the level number, the correct,
 * incorrect and unattempted counts, the time taken, and a donut progress set from the level's
 * average. getView reuses rows through a holder kept in each row's tag, so view lookups happen
 * only when a row is first inflated.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.ChapterAverage.LevelStats;
import com.evrara.utils.AppUtils;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.ArrayList;
import java.util.List;

public class LevelProgressAdapter extends ArrayAdapter<LevelStats> {

    private Context context;
    private List<LevelStats> levels;
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    private LevelViewHolder holder;

    public LevelProgressAdapter(Context context, List<LevelStats> levels) {
        super(context, 0, levels);

        this.context = context;
        this.levels = new ArrayList<>();
        this.levels = levels;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.row_level_list, null);
            holder = new LevelViewHolder();

            holder.level = (TextView) convertView.findViewById(R.id.level);
            holder.correctAnswer = (TextView) convertView.findViewById(R.id.correct_answer);
            holder.incorrectAnswer = (TextView) convertView.findViewById(R.id.incorrect_answer);
            holder.unattemptAnswer = (TextView) convertView.findViewById(R.id.unattempt_answer);
            holder.totalTime = (TextView) convertView.findViewById(R.id.total_time);
            holder.score = (DonutProgress) convertView.findViewById(R.id.score);

            convertView.setTag(holder);

        } else {

            holder = (LevelViewHolder) convertView.getTag();
        }

        // Level 3 is shown as 'Level 3'.
        holder.level.setText("Level " + levels.get(position).getLevel());
        holder.correctAnswer.setText(levels.get(position).getCorrect());
        holder.incorrectAnswer.setText(levels.get(position).getIncorrect());
        holder.unattemptAnswer.setText(levels.get(position).getUnattempted());
        holder.totalTime.setText(levels.get(position).getTimeTaken());

        // The average arrives as a string and must be a whole number, because parseInt throws on
        // anything else and this method catches nothing. The parsed value, the donut view and the
        // context are then passed to AppUtils.
        AppUtils.setDonutProgressColor(Integer.parseInt(levels.get(position).getAvg()), holder.score, getContext());
        return convertView;
    }

    static class LevelViewHolder {

        private TextView level;
        private TextView correctAnswer;
        private TextView incorrectAnswer;
        private TextView unattemptAnswer;
        private TextView totalTime;
        private DonutProgress score;
    }
}
