/*
 * Shows credit point transactions in a RecyclerView, each row with the detail, the date formatted
 * by AppUtils.formatDateDmy, and the amount. onCreateViewHolder and onBindViewHolder hand off to
 * createHolder and bindHolder, which read the transaction at the row's position from the caller's
 * list.
 */
package com.evrara.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.Transactions.Transaction;
import com.evrara.utils.AppUtils;

import java.util.ArrayList;

public class CreditPointsAdapter extends RecyclerView.Adapter {
    private ArrayList<Transaction> items;
    private Context context;

    public CreditPointsAdapter(Context context, ArrayList<Transaction> list) {
        this.context = context;
        // Keeps the caller's list itself, so changes to it show once the caller notifies the
        // adapter.
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CreditPointViewHolder createHolder(ViewGroup parent, int viewType) {
        CreditPointViewHolder holder = new CreditPointViewHolder(
                LayoutInflater.from(context).inflate(
                        R.layout.row_credit_points, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CreditPointViewHolder) holder, position);
    }

    /**
     * An empty field shows "-"; a null field or a failed date format throws and is caught, leaving
     * that field and the ones bound after it showing "-".
     */
    public void bindHolder(CreditPointViewHolder holder, int position) {
        // The three fields are reset before the try because holders are recycled; without the
        // reset, a failure below would leave the previous row's text.
        holder.categoryView.setText("-");
        holder.dateView.setText("-");
        holder.costView.setText("-");
        try{
            holder.categoryView.setText(items.get(position).getDetail().isEmpty() ? "-" : items.get(position).getDetail());
            // Example: detail "Bonus", date "" and amount "50" show "Bonus", "-" and "50".
            holder.dateView.setText(items.get(position).getDate().isEmpty() ? "-" :AppUtils.formatDateDmy(items.get(position).getDate()));
            holder.costView.setText(items.get(position).getAmount().isEmpty() ? "-" : items.get(position).getAmount());
    }catch (Exception e){
        e.printStackTrace();
    }
    }

    public class CreditPointViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated row, so binding makes no findViewById calls.
         */
        public TextView categoryView,costView,dateView;

        public CreditPointViewHolder(View itemView) {
            super(itemView);
            categoryView = (TextView) itemView.findViewById(R.id.category);
            costView = (TextView) itemView.findViewById(R.id.cost);
            dateView = (TextView) itemView.findViewById(R.id.date);

        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


}
