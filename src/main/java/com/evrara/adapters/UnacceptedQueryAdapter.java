/*
 * Shows dashboard query items in row_unaccepted_queries rows with the board, class, subjects, area
 * and query id, plus an apply state chosen from the item's claim flag. getCount reads the list
 * stored here, which is the same list given to the base adapter. Drop-down rows reuse getView, so
 * the adapter can back a Spinner as well as a list. Binding is wrapped in a try block that prints
 * and swallows any exception.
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
import com.evrara.model.DashboardResponse;
import com.evrara.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class UnacceptedQueryAdapter extends ArrayAdapter<DashboardResponse.QueryItem> {

    private Context context;
    private List<DashboardResponse.QueryItem> queries;
    private ViewHolder holder;
    AppPreferences session;

    public UnacceptedQueryAdapter(Context context, List<DashboardResponse.QueryItem> queries) {
        super(context, 0, queries);
        this.context = context;
        this.queries = new ArrayList<DashboardResponse.QueryItem>();
        this.queries = queries;
    }

    @Override
    public int getCount() {
        // Counts the stored list directly instead of going through the base class; both refer to
        // the caller's list object.
        return queries.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down entries use the same row layout and binding as the main view.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            session = new AppPreferences(context);

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.row_unaccepted_queries, null);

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
                holder = (ViewHolder) convertView.getTag();
            }

            holder.board.setText(queries.get(position).getBoard());
            holder.boardClass.setText(context.getResources().getString(R.string.board_class) + " " + queries.get(position).getClassLevel());
            holder.subjects.setText(queries.get(position).getSubject());
            holder.area.setText(queries.get(position).getArea());
            holder.queryId.setText(queries.get(position).getQueryId());

            holder.subjects.setSelected(true);

            // All three apply views are hidden first, so a recycled row starts from a known state
            // before the claim flag decides what to show.
            holder.applied.setVisibility(View.GONE);
            holder.apply.setVisibility(View.GONE);
            holder.applyText.setVisibility(View.GONE);

            // Claim "1" shows only the applied icon, and "0" shows the apply icon with its text.
            // Any other value leaves all three hidden, and a null claim throws and is caught
            // below, which also leaves them hidden.
            if (queries.get(position).getClaim().equalsIgnoreCase("1")) {
                holder.applied.setVisibility(View.VISIBLE);
                holder.applyText.setVisibility(View.GONE);
                holder.apply.setVisibility(View.GONE);
            } else if (queries.get(position).getClaim().equalsIgnoreCase("0")) {
                holder.apply.setVisibility(View.VISIBLE);
                holder.applyText.setVisibility(View.VISIBLE);
                holder.applied.setVisibility(View.GONE);

            } else {
                // Returning here gives the same result as falling through, since nothing else runs
                // after the if chain.
                return convertView;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    static class ViewHolder {

        public TextView board, boardClass, area, subjects, queryId, applyText;
        private ImageView applied, apply;
    }
}
