/*
 * Fills one ListView row per payment record with its bill id, payment mode, rupee amount and paid
 * date. Rows use the view holder pattern. A new row is inflated and its text views are cached in
 * its tag, and a recycled row hands those views back. The holder field is reassigned on every
 * getView call, so it refers only to the row being filled at that moment.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.RefundResponse;
import com.evrara.utils.AppPreferences;

import java.util.ArrayList;

public class PaymentHistoryAdapter extends ArrayAdapter<RefundResponse.PaymentRecord> {
    ArrayList<RefundResponse.PaymentRecord> payments;
    private Context context;
    AppPreferences session;
    private PaymentHistoryViewHolder holder;

    public PaymentHistoryAdapter(Context context, ArrayList<RefundResponse.PaymentRecord> payments) {
        super(context, 0, payments);
        this.context = context;
        this.payments = new ArrayList<>();
        this.payments = payments;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            session = new AppPreferences(context);
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.row_securitydepsite_history_payment_details, null);
                holder = new PaymentHistoryViewHolder();
                holder.billId = (TextView) convertView.findViewById(R.id.bill_id);
                holder.medium = (TextView) convertView.findViewById(R.id.medium);
                holder.amount = (TextView) convertView.findViewById(R.id.amount);
                holder.date = (TextView) convertView.findViewById(R.id.date_created);

                convertView.setTag(holder);
            } else {
                holder = (PaymentHistoryViewHolder) convertView.getTag();
            }
            // The bill id label and the payment id are joined by a space. The date line instead
            // gets a single leading space before the paid date.
            holder.billId.setText(getContext().getResources().getString(R.string.bill_id) + " " + payments.get(position).getPaymentId());
            holder.medium.setText(payments.get(position).getPayMode());
            holder.amount.setText(context.getResources().getString(R.string.rupees) + payments.get(position).getAmount());
            holder.date.setText(" " + payments.get(position).getPaidDate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class PaymentHistoryViewHolder {
        public TextView billId, medium, amount, date;
    }
}
