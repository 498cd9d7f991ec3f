/*
 * Builds the rows of a level list, one per NabuAttempt, showing the level number, date, time, a
 * status button and a score donut. getView picks each row's look and click action from the
 * adapter-wide category and state and from the row's active and played flags. Played rows open the
 * report screen, active unplayed rows open the game, and the remaining rows get a grey launch
 * button with no click action. Binding also writes to AppPreferences: active rows store their
 * level and some inactive rows store their exam id, while each click stores its own row's exam id
 * before opening an activity.
 */
package com.evrara.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.activities.NabuManiaGameActivity;
import com.evrara.activities.NabumaniaReportActivity;
import com.evrara.model.BenchmarkReport.NabuAttempt;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.github.lzyzsd.circleprogress.DonutStatusProgress;

import java.util.ArrayList;

public class NabuLevelAdapter extends ArrayAdapter<NabuAttempt> {
    private Context context;
    private ArrayList<NabuAttempt> levels;
    /**
     * Carries only the holder of the row the current getView call is binding; each call sets it
     * from a new or recycled view before use.
     */
    private LevelViewHolder holder;
    /**
     * category 1 selects the first branch in getView, where state 1 gives per-row actions and any
     * other state shows every row as a grey unlaunched level. Any other category ignores state and
     * uses per-row actions close to those of category 1 with state 1.
     */
    private int category, state;
    /**
     * Created when the first row is inflated and reused for later rows.
     */
    private AppPreferences prefs;
    private static AlertDialog.Builder dialogBuilder;

    public NabuLevelAdapter(Context context,
                            ArrayList<NabuAttempt> levels, int category, int state) {
        // Resource 0 is passed because getView inflates row_nabu_levels itself.
        super(context, 0, levels);
        this.context = context;
        this.levels = new ArrayList<>();
        // getView reads from the caller's list, which is also the one given to ArrayAdapter.
        this.levels = levels;
        this.state = state;
        this.category = category;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = (LayoutInflater.from(context).inflate(
                    R.layout.row_nabu_levels, null));

            holder = new LevelViewHolder();
            prefs = new AppPreferences(context);
            holder.layoutView = (LinearLayout) convertView
                    .findViewById(R.id.level_layout);
            holder.statusView = (TextView) convertView
                    .findViewById(R.id.level_status);
            // Saves the layout's own status text colours so each bind can undo the grey colour set
            // on inactive played rows.
            holder.statusColors = holder.statusView.getTextColors();
            holder.progressView = (DonutStatusProgress) convertView
                    .findViewById(R.id.level_progress);
            holder.levelView = (TextView) convertView.findViewById(R.id.level);
            holder.dateView = (TextView) convertView
                    .findViewById(R.id.assessment_date);
            holder.timeView = (TextView) convertView.findViewById(R.id.assessment_time);

            convertView.setTag(holder);
        } else {
            holder = (LevelViewHolder) convertView.getTag();
        }
        // Date and progress visibility, status text colour and status click action are reset on
        // every bind, since some branches change them and the views are recycled.
        holder.dateView.setVisibility(View.VISIBLE);
        holder.progressView.setVisibility(View.VISIBLE);
        holder.statusView.setTextColor(holder.statusColors);
        holder.statusView.setOnClickListener(null);
        // Example: level 3 shows "Level 3". Date and time come from the attempt and are replaced
        // with the na string in branches where nothing was played.
        holder.levelView.setText("Level " + levels.get(position).getLevel());
        holder.dateView.setText(levels.get(position).getDate());
        holder.timeView.setText(levels.get(position).getTime());
        // Every branch below sets the status background and text, so those two need no reset; the
        // level that stays stored in prefs is that of the last active row bound.
        if (category == 1) {
            if (state == 1) {
                if (levels.get(position).getActive() == 1) {
                    // Runs on each bind of an active row, including rebinds while scrolling.
                    prefs.setNabuLevel(levels.get(position).getLevel());
                    if (levels.get(position).getPlayed() == 1) {
                        holder.statusView
                                .setBackgroundResource(R.drawable.theme_rectangle);
                        holder.statusView.setText(getContext().getString(R.string.view_report));
                        AppUtils.setScoreProgress(levels.get(position)
                                .getScore(), holder.progressView, getContext());
                        // position is final and levels is read at click time, so the handler acts
                        // on whatever attempt sits at that index when clicked.
                        holder.statusView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                prefs.setExamId(levels.get(position).getExamId());
                                AppUtils.openActivity(getContext(), NabumaniaReportActivity.class);
                            }
                        });
                    } else {
                        // Only this branch puts a click on the whole row layout, which shows the
                        // benchmark alert; the status button itself launches the game.
                        holder.layoutView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AppUtils.showAlert(getContext().getResources()
                                        .getString(R.string.benchmark_alert), getContext());
                            }
                        });

                        holder.statusView
                                .setBackgroundResource(R.drawable.blue_filled_rounded_corner_rectangle);
                        holder.statusView.setText(getContext().getString(R.string.launch));
                        holder.dateView.setText(getContext().getResources().getString(R.string.na));
                        holder.timeView.setText(getContext().getResources().getString(R.string.na));

                        holder.statusView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The exam id is stored right before opening the activity, so the
                                // preference holds this row's id when the activity starts,
                                // whatever earlier binds stored.
                                prefs.setExamId(levels.get(position).getExamId());
                                AppUtils.openActivity(getContext(), NabuManiaGameActivity.class);
                            }
                        });
                    }
                } else {
                    if (levels.get(position).getPlayed() == 1) {
                        holder.statusView
                                .setBackgroundResource(R.drawable.theme_rectangle);
                        holder.statusView.setText(getContext().getString(R.string.view_report));
                        // Only inactive played rows change text colour; it is restored at the
                        // start of each bind.
                        holder.statusView.setTextColor(getContext().getResources().getColor(R.color.edit_text_color));
                        AppUtils.setScoreProgress(levels.get(position)
                                .getScore(), holder.progressView, getContext());
                        holder.statusView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                prefs.setExamId(levels.get(position).getExamId());
                                AppUtils.openActivity(getContext(), NabumaniaReportActivity.class);
                            }
                        });
                    } else {
                        // Stores this row's exam id at bind time. The row has no click action of
                        // its own, and each later bind of a similar row overwrites the value.
                        prefs.setExamId(levels.get(position).getExamId());

                        holder.dateView.setText(getContext().getResources().getString(R.string.na));
                        holder.timeView.setText(getContext().getResources().getString(R.string.na));
                        // Nothing has been played, so the donut is hidden; the reset at the top
                        // shows it again when this view is reused for a played row.
                        holder.progressView.setVisibility(View.GONE);

                        holder.statusView
                                .setBackgroundResource(R.drawable.grey_filled_rectangle);
                        holder.statusView.setText(getContext().getString(R.string.launch));

                    }
                }
            } else {

                // With category 1 and a state other than 1, every row looks the same whatever its
                // flags, and has no status click action because the listener was cleared at the
                // start of the bind.
                holder.dateView.setText(getContext().getResources().getString(R.string.na));
                holder.timeView.setText(getContext().getResources().getString(R.string.na));
                holder.progressView.setVisibility(View.GONE);

                holder.statusView
                        .setBackgroundResource(R.drawable.grey_gradient);
                holder.statusView.setText(getContext().getString(R.string.launch));

            }

        } else {
            // Outside category 1 the active cases match category 1 with state 1, except that an
            // active unplayed row sets no row-layout alert.
            if (levels.get(position).getActive() == 1) {
                prefs.setNabuLevel(levels.get(position).getLevel());
                if (levels.get(position).getPlayed() == 1) {
                    holder.statusView
                            .setBackgroundResource(R.drawable.theme_rectangle);
                    holder.statusView.setText(getContext().getString(R.string.view_report));
                    AppUtils.setScoreProgress(levels.get(position)
                            .getScore(), holder.progressView, getContext());
                    holder.statusView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            prefs.setExamId(levels.get(position).getExamId());
                            AppUtils.openActivity(getContext(), NabumaniaReportActivity.class);
                        }
                    });
                } else {

                    holder.statusView
                            .setBackgroundResource(R.drawable.blue_filled_rounded_corner_rectangle);
                    holder.statusView.setText(getContext().getString(R.string.launch));
                    holder.dateView.setText(getContext().getResources().getString(R.string.na));
                    holder.timeView.setText(getContext().getResources().getString(R.string.na));

                    holder.statusView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            prefs.setExamId(levels.get(position).getExamId());
                            AppUtils.openActivity(getContext(), NabuManiaGameActivity.class);
                        }
                    });
                }
            } else {
                // In this category every inactive row stores its exam id at bind time, played or
                // not.
                prefs.setExamId(levels.get(position).getExamId());

                if (levels.get(position).getPlayed() == 1) {
                    holder.statusView
                            .setBackgroundResource(R.drawable.theme_rectangle);
                    holder.statusView.setText(getContext().getResources().getString(R.string.view_report));
                    holder.statusView.setTextColor(getContext().getResources().getColor(R.color.edit_text_color));
                    AppUtils.setScoreProgress(levels.get(position)
                            .getScore(), holder.progressView, getContext());
                    holder.statusView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prefs.setExamId(levels.get(position).getExamId());
                            AppUtils.openActivity(getContext(), NabumaniaReportActivity.class);
                        }
                    });

                } else {

                    holder.dateView.setText(getContext().getResources().getString(R.string.na));
                    holder.timeView.setText(getContext().getResources().getString(R.string.na));
                    holder.progressView.setVisibility(View.GONE);

                    holder.statusView
                            .setBackgroundResource(R.drawable.grey_filled_rectangle);
                    holder.statusView.setText(getContext().getString(R.string.launch));
                }
            }


        }
        return convertView;
    }

    /**
     * Holds a row's view lookups; it is stored as the row's tag so recycled views skip
     * findViewById.
     */
    static class LevelViewHolder {
        private TextView statusView, dateView, levelView, timeView;
        private ColorStateList statusColors;
        private LinearLayout layoutView;
        private DonutStatusProgress progressView;
    }
}
