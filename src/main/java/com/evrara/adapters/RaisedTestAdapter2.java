/*
 * Shows closed concerns in a RecyclerView. Each row has the concern's id, type, category, date and
 * status, plus the same applied icon for every row. Each text field falls back to "-" when its
 * value is empty. Type and status are upper-cased, and the date is reformatted by
 * AppUtils.formatDateDmy.
 */
package com.evrara.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.fragments.ClosedConcernFragment;
import com.evrara.model.ClosedConcerns;
import com.evrara.utils.AppUtils;

import java.util.ArrayList;

public class RaisedTestAdapter2 extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<ClosedConcerns.ConcernEntry> items;
    private ClosedConcernFragment listener;

    public RaisedTestAdapter2(Context context, ArrayList<ClosedConcerns.ConcernEntry> items, ClosedConcernFragment listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public RaisedTestViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated from the adapter's own context with no parent, so layout parameters declared on
        // the row's root in XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.row_raised_test, null);
        return new RaisedTestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRaisedTest((RaisedTestViewHolder) holder, position);
    }


    public void bindRaisedTest(RaisedTestViewHolder holder, int position) {

        try {
            // isEmpty is called on every getter result, so each value must be non-null. An empty
            // status shows "-", while "open" shows "OPEN".
            holder.concernId.setText(items.get(position).getConcernId().isEmpty() ? "-" : items.get(position).getConcernId());
            holder.type.setText(items.get(position).getType().isEmpty() ? "-" : items.get(position).getType().toUpperCase());
            holder.category.setText(items.get(position).getConcernName().isEmpty() ? "-" : items.get(position).getConcernName());
            holder.date.setText(items.get(position).getDate().isEmpty() ? "-" : AppUtils.formatDateDmy(items.get(position).getDate()));
            holder.status.setText(items.get(position).getStatus().isEmpty() ? "-" : items.get(position).getStatus().toUpperCase());
            // Picasso loads the same mipmap for every row, resized to 50 by 50 pixels, into the
            // action icon.
            com.squareup.picasso.Picasso.with(context).load(R.mipmap.applied).resize(50, 50).into(holder.actionIcon);
            holder.actionIcon.setDrawingCacheEnabled(false);
        } catch (Exception e) {

            // Fields set before the failing one keep their new values; fields after it are not
            // updated in this bind.
            e.printStackTrace();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public class RaisedTestViewHolder extends RecyclerView.ViewHolder {
        public TextView category, type, concernId, date, status;
        public ImageView actionIcon;

        public RaisedTestViewHolder(View view) {
            super(view);
            category = (TextView) view.findViewById(R.id.category);
            type = (TextView) view.findViewById(R.id.type);
            concernId = (TextView) view.findViewById(R.id.concern_id);
            date = (TextView) view.findViewById(R.id.date);
            status = (TextView) view.findViewById(R.id.status);
            actionIcon = (ImageView) view.findViewById(R.id.action);
        }

    }


}
