package com.evrara.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrara.R;
import com.evrara.fragments.ConcernsFragment;
import com.evrara.model.PendingConcerns;
import com.evrara.utils.AppUtils;

import java.util.ArrayList;

/**
 * RecyclerView adapter for concerns that shows the id, type, category, date and status, plus an
 * icon for some statuses.
 */
public class RaisedTestAdapter extends RecyclerView.Adapter {
    ConcernsFragment listener;
    private Context context;
    private ArrayList<PendingConcerns.Concern> items = new ArrayList<PendingConcerns.Concern>();
    /**
     * Only needed during one bind; it holds the status of the row bound last.
     */
    private String selectedStatus = "";

    public RaisedTestAdapter(Context context, ArrayList<PendingConcerns.Concern> items, ConcernsFragment listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public RaisedTestViewHolder createRaisedTestViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_raised_test, null);
        RaisedTestViewHolder raisedTestViewHolder = new RaisedTestViewHolder(itemView);
        return raisedTestViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRaisedTestViewHolder((RaisedTestViewHolder) holder, position);
    }

    /**
     * Called by RecyclerView to display the data at the specified
     * position. This method should update the contents of the
     * RecyclerView.ViewHolder.itemView to reflect the item at the
     * given position.
     *
     * @param raisedTestViewHolder The ViewHolder which should be updated to represent the contents of the
     *                             item at the given position in the data set.
     * @param position             The position of the item within the adapter's data set.
     */
    public void bindRaisedTestViewHolder(RaisedTestViewHolder raisedTestViewHolder, int position) {
        try {
            // Empty fields are shown as "-"; type and status are shown in upper case.
            raisedTestViewHolder.concernId.setText(items.get(position).getConcernId().isEmpty() ? "-" : items.get(position).getConcernId());
            raisedTestViewHolder.type.setText(items.get(position).getType().isEmpty() ? "-" : items.get(position).getType().toUpperCase());
            raisedTestViewHolder.category.setText(items.get(position).getConcernName().isEmpty() ? "-" : items.get(position).getConcernName());
            // The date is shown after reformatting with AppUtils.formatDateDmy.
            raisedTestViewHolder.date.setText(items.get(position).getDate().isEmpty() ? "-" : AppUtils.formatDateDmy(items.get(position).getDate()));
            raisedTestViewHolder.statusLabel.setText(items.get(position).getStatus().isEmpty() ? "-" : items.get(position).getStatus().toUpperCase());
            selectedStatus = items.get(position).getStatus();
            // The match is case-sensitive on the raw status, so "pending" gets no icon, and any
            // other status clears the icon a recycled row had before.
            switch (selectedStatus) {
                case "Pending":
                    // Both icons load at 50x50 through the same image loader.
                    Picasso.with(context).load(R.mipmap.pending).resize(50, 50).into(raisedTestViewHolder.actionIcon);
                    raisedTestViewHolder.actionIcon.setDrawingCacheEnabled(false);
                    break;
                case "Ongoing":
                    raisedTestViewHolder.actionIcon.setDrawingCacheEnabled(false);
                    Picasso.with(context).load(R.mipmap.on_going_icon).resize(50, 50).into(raisedTestViewHolder.actionIcon);
                    break;
                default:
                    Picasso.with(context).cancelRequest(raisedTestViewHolder.actionIcon);
                    raisedTestViewHolder.actionIcon.setImageDrawable(null);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createRaisedTestViewHolder(parent, viewType);
    }

    class RaisedTestViewHolder extends RecyclerView.ViewHolder {
        public TextView type, category, concernId, date, statusLabel;
        public ImageView actionIcon;

        public RaisedTestViewHolder(View itemView) {
            super(itemView);
            category = (TextView) itemView.findViewById(R.id.category);
            type = (TextView) itemView.findViewById(R.id.type);
            concernId = (TextView) itemView.findViewById(R.id.concern_id);
            date = (TextView) itemView.findViewById(R.id.date);
            statusLabel = (TextView) itemView.findViewById(R.id.status);
            actionIcon = (ImageView) itemView.findViewById(R.id.action);
        }
    }

}
