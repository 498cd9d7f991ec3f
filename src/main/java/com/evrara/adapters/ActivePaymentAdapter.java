/*
 * Lists pending advance payments in a RecyclerView. Each row shows the product name, the
 * rupee-prefixed amount and a close button. Closing a row subtracts its amount from the total
 * stored in AppPreferences and drops its product id from the comma-separated billing ids stored
 * there. It then removes the row and calls the refresher so the owner can redraw. The adapter
 * writes to the same list object it was given, so removals change the caller's list too, and the
 * last remaining row cannot be closed.
 */
package com.evrara.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.PendingAdvance;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.CompletionListener;
import com.evrara.utils.ViewClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivePaymentAdapter extends RecyclerView.Adapter {
    private List<PendingAdvance.AdvancePayment> payments;
    private Context context;
    private ViewClickListener listener;
    private CompletionListener refresher;
    private AppPreferences session;

    public ActivePaymentAdapter(List<PendingAdvance.AdvancePayment> payments, CompletionListener refresher) {
        this.payments = payments;
        this.refresher = refresher;
    }


    @Override
    public int getItemCount() {
        return payments.size();
    }


    /**
     * Sets the context and a new AppPreferences from the parent, so bindPayment depends on a
     * holder having been created first.
     */
    public ActivePaymentViewHolder createHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_active_payment, parent, false);

        this.context = parent.getContext();

        session = new AppPreferences(context);

        return new ActivePaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPayment((ActivePaymentViewHolder) holder, position);
    }


    public void bindPayment(final ActivePaymentViewHolder holder, final int position) {

        holder.connectId.setText(payments.get(position).getProductName());
        // The amount is shown as the rupee string followed by the raw amount value, with no number
        // formatting.
        holder.amount.setText(context.getResources().getString(R.string.rupees) + payments.get(position).getAmount());

        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // At least one payment must stay: when only one row is left, a tap shows a toast
                // and changes nothing.
                if (payments.size() > 1) {

                    try {
                        // Example: stored "1000" minus a row amount of "333.333" gives 666.667.
                        // Scaling by 100, rounding to 66667 and dividing by 100.0 stores "666.67".
                        // A non-numeric value throws here, before anything is written.
                        Double balance = Double.parseDouble(session.getAmount()) - Double.parseDouble(payments.get(position).amount);
                        session.setAmount(String.valueOf(Math.round(balance * 100) / 100.0));

                        // The ids are split on commas into a mutable copy. remove(Object) drops
                        // only the first match, so closing B on "A,B,B" gives "A,B", and an id
                        // that is absent leaves the string as it was.
                        List<String> billingIds = new ArrayList<String>(Arrays.asList(session.getBillingId().split(",")));

                        billingIds.remove(payments.get(position).productId);
                        String billingId = TextUtils.join(",", billingIds);


                        session.setBillingId(billingId);
                        // position is the index captured when this row was bound;
                        // notifyDataSetChanged then rebinds every row so each close button gets
                        // its shifted index.
                        payments.remove(position);
                        notifyItemRemoved(position);
                        notifyDataSetChanged();
                        // Runs only after the session and the list are updated, so the refresher
                        // sees the new total and billing ids.
                        refresher.onFinished();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {

                    AppUtils.showToast(context, "You cannot clear all the details");
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * A row tap is passed to listener with the adapter position and is ignored while no listener
     * is set.
     */
    public class ActivePaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView connectId, amount;
        ImageView closeButton;


        public ActivePaymentViewHolder(View view) {
            super(view);

            amount = (TextView) view.findViewById(R.id.pay_amount);
            connectId = (TextView) view.findViewById(R.id.connect_id);
            closeButton = (ImageView) view.findViewById(R.id.close);

            itemView.setTag(itemView);
            itemView.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {

            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());

            }

        }
    }

}
