/*
 * Lists tuition queries in a ListView with board, class, subjects, area and query id, plus an
 * apply state taken from each query's claim value. getView recycles rows through a holder kept in
 * the row tag and fills the texts. It then hides all three apply views before showing the ones the
 * claim calls for. The count is read from the list stored here, which is the same list object
 * passed to ArrayAdapter in the constructor. The QueriesFragment passed in is kept as listener.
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
import com.evrara.fragments.QueriesFragment;
import com.evrara.model.NewTuitions;
import com.evrara.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class UnacceptedQueryAdapter2 extends ArrayAdapter<NewTuitions.NewTuition> {

    private Context context;
    private List<NewTuitions.NewTuition> queries;
    private AppPreferences session;
    private QueryViewHolder holder;
    private QueriesFragment listener;

    public UnacceptedQueryAdapter2(Context context, List<NewTuitions.NewTuition> queries, QueriesFragment listener) {
        super(context, 0, queries);
        this.context = context;
        this.queries = new ArrayList<>();
        this.queries = queries;
        this.listener = listener;

    }

    @Override
    public int getCount() {
        // The size is read from the list held in this adapter rather than from ArrayAdapter's own
        // count.
        return queries.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows are drawn by getView, so they match the list rows.
        return getView(position,convertView,parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            session = new AppPreferences(context);
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.row_unaccepted_queries, null);
                holder = new QueryViewHolder();
                holder.board = (TextView) convertView.findViewById(R.id.board);
                holder.boardClass = (TextView) convertView.findViewById(R.id.board_class);
                holder.subjects = (TextView) convertView.findViewById(R.id.subjects);
                holder.area = (TextView) convertView.findViewById(R.id.area);
                holder.queryId = (TextView) convertView.findViewById(R.id.query_id);
                holder.applyText = (TextView) convertView.findViewById(R.id.apply_text);
                holder.apply = (ImageView) convertView.findViewById(R.id.apply);
                holder.applied = (ImageView) convertView.findViewById(R.id.applied);

                convertView.setTag(holder);
            } else {
                holder = (QueryViewHolder) convertView.getTag();
            }
            holder.board.setText(queries.get(position).getBoard());
            // The class line is the board_class label, a space, then the class name; for class
            // "10" it reads as the label followed by " 10".
            holder.boardClass.setText(context.getResources().getString(R.string.board_class) + " " + queries.get(position).getClassName());
            holder.subjects.setText(queries.get(position).getSubject());
            holder.area.setText(queries.get(position).getArea());
            holder.queryId.setText(queries.get(position).getTuitionId());
            // Selecting the subjects view lets it scroll when its text is set to marquee.
            holder.subjects.setSelected(true);
            // All three apply views are hidden first, because a recycled row may still show the
            // icons of the query it held before.
            holder.applied.setVisibility(View.GONE);
            holder.apply.setVisibility(View.GONE);
            holder.applyText.setVisibility(View.GONE);

            // Claim "1" shows only the applied icon and "0" shows the apply icon with its text;
            // any other value, null included, leaves all three hidden.
            if("1".equalsIgnoreCase(queries.get(position).getClaim())) {
                holder.applied.setVisibility(View.VISIBLE);
                holder.applyText.setVisibility(View.GONE);
                holder.apply.setVisibility(View.GONE);
                // The drawing cache is switched off on the views this branch touches.
                holder.apply.setDrawingCacheEnabled(false);
                holder.applied.setDrawingCacheEnabled(false);
            }
            else if("0".equalsIgnoreCase(queries.get(position).getClaim())) {
                holder.apply.setVisibility(View.VISIBLE);
                holder.apply.setDrawingCacheEnabled(false);
                holder.applyText.setVisibility(View.VISIBLE);
                holder.applied.setVisibility(View.GONE);
                holder.applyText.setDrawingCacheEnabled(false);
            }

        } catch (Exception e) {
            // Any failure is printed, and the row is returned as far as it was filled.
            e.printStackTrace();
        }

        return convertView;
    }

    static class QueryViewHolder {
        private TextView boardClass,board;
        private TextView subjects,queryId;
        private TextView area,applyText;
        private ImageView apply,applied;
    }
}
