/*
 * Shows connect users in a RecyclerView, one row per user with the text "connectId - name" and a
 * green tick on rows whose connectId is in the selected list. onCreateViewHolder and
 * onBindViewHolder hand off to createConnectHolder and bindConnectHolder. Each holder is its row's
 * click handler and forwards the adapter position to listener, so the caller can turn that
 * position back into a user with getItem. setSelectedNames replaces the selected ids and rebinds
 * every row.
 */
package com.evrara.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.ReasonsResponse.ConnectUser;
import com.evrara.utils.ViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConnectAdapter extends RecyclerView.Adapter {

    private final Context context;
    private ViewClickListener listener;
    private ArrayList<ConnectUser> items;
    /**
     * Holds connectId values, not display names; rows are matched against it with contains, so a
     * repeated id has no extra effect.
     */
    private List<String> selectedNames = new ArrayList<>();

    public ConnectAdapter(FragmentActivity context,
                          ArrayList<ConnectUser> connectList) {
        this.context = context;
        items = new ArrayList<>();
        // The adapter keeps the caller's list itself, so getItemCount, binding and getItem all
        // reflect that list's current contents.
        items = connectList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ConnectViewHolder createConnectHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_connect, null);
        ConnectViewHolder holder = new ConnectViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindConnectHolder((ConnectViewHolder) holder, position);
    }

    public void bindConnectHolder(final ConnectViewHolder connectViewHolder, final int position) {
        try {
            connectViewHolder.nameView.setText(items.get(position).getConnectId() + " - " + items.get(position).getName());
            String connnectId=items.get(position).getConnectId();
            // Example: with selected ids "12" and a user whose connectId is "12" and name is
            // "Ann", the row reads "12 - Ann" with the tick visible. The tick is set in both
            // branches because holders are recycled between rows.
            if(selectedNames.contains(connnectId)){
                connectViewHolder.greenTick.setVisibility(View.VISIBLE);
            }else {
                connectViewHolder.greenTick.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectedNames(final List<String> names) {
        this.selectedNames = names;
        notifyDataSetChanged();
    }


    public class ConnectViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
        private final TextView nameView;
        private final ImageView greenTick;
        private final LinearLayout layout;

        public ConnectViewHolder(View itemView) {
            super(itemView);
            greenTick = (ImageView) itemView.findViewById(R.id.green_tick);
            layout = (LinearLayout) itemView.findViewById(R.id.connect_ll);
            nameView = (TextView) itemView.findViewById(R.id.connect_name);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the item is being
                // removed; the listener receives it unchanged, and nothing is reported while
                // listener is null.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createConnectHolder(parent,viewType);
    }

    public ConnectUser getItem(int positoin){
        return items.get(positoin);
    }
}
