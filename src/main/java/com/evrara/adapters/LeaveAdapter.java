/*
 * Binds a list of leave records into RecyclerView rows, one row per record, showing the from and
 * to dates formatted by AppUtils, the reason, the connect id with the name, and the day count.
 * onCreateViewHolder delegates to createRowHolder, which inflates the row and finds its text views
 * once. onBindViewHolder casts the generic holder back to LeaveViewHolder before bindRow fills it.
 * The list is held by reference, so changes to it appear only after the adapter is notified.
 */
package com.evrara.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.LeavesResponse.Leave;
import com.evrara.utils.AppUtils;

import java.util.ArrayList;

public class LeaveAdapter extends RecyclerView.Adapter {

    Context context;
    private ArrayList<Leave> leaves;

    public LeaveAdapter(Activity activity, ArrayList<Leave> leaves) {

        this.context = activity;
        this.leaves = leaves;
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's current size.
        return leaves.size();
    }

    public LeaveViewHolder createRowHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent means the XML layout parameters of the row's root are not
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.row_leave_list, null);
        LeaveViewHolder viewHolder = new LeaveViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final LeaveViewHolder viewHolder = (LeaveViewHolder) holder;

        bindRow(viewHolder, position);

    }

    public void bindRow(LeaveViewHolder holder, int position) {



        // If any getter or formatter throws, the exception is printed and the remaining fields
        // keep what the row showed before, which for a recycled row is another record's data.
        try {

            // Every value except the day count is prefixed with ': '.
            holder.fromDate.setText(": " + AppUtils.formatDateDmy(leaves.get(position).getDateFrom()));

            holder.toDate.setText(": " + AppUtils.formatDateDmy(leaves.get(position).getDateTo()));

            holder.reason.setText(": " + leaves.get(position).getReason());

            // The connect id and the name are joined by a hyphen, so id 12 and name N give ':
            // 12-N'.
            holder.connects.setText(": " + leaves.get(position).getConnectId() + "-" + leaves.get(position).getName());

            holder.noOfDays.setText(leaves.get(position).getDays());


        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    public class LeaveViewHolder extends RecyclerView.ViewHolder {

        TextView fromDate;
        TextView toDate;
        TextView reason;
        TextView connects;
        TextView noOfDays;

        public LeaveViewHolder(View v) {
            super(v);

            fromDate = (TextView) v.findViewById(R.id.leave_from);
            toDate = (TextView) v.findViewById(R.id.leave_to);
            reason = (TextView) v.findViewById(R.id.reason);
            connects = (TextView) v.findViewById(R.id.connects);
            noOfDays = (TextView) v.findViewById(R.id.no_of_days);

        }
    }
}
