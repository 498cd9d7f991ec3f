/*
 * Binds payment records to row_demopayment_details rows, showing a demo id label, the payment
 * mode, the amount prefixed with the rupees string, and the creation date passed through
 * AppUtils.formatDateDmy. All binding runs inside one try block, so any exception is printed and
 * the row comes back with whatever had been set before it.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.PaymentsResponse;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;

import java.util.ArrayList;

public class PaymentDetailsAdapter extends ArrayAdapter<PaymentsResponse.Payment> {

    private Context context;
    ArrayList<PaymentsResponse.Payment> payments = new ArrayList<PaymentsResponse.Payment>();
    private ViewHolder holder;
    AppPreferences session;

    public PaymentDetailsAdapter(Context context, ArrayList<PaymentsResponse.Payment> payments) {
        super(context, 0, payments);
        this.context = context;
        this.payments = new ArrayList<PaymentsResponse.Payment>();
        this.payments = payments;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            session = new AppPreferences(context);

            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.row_demopayment_details, null);

                holder = new ViewHolder();

                holder.demoId = (TextView) convertView.findViewById(R.id.demo_id);
                holder.mode = (TextView) convertView.findViewById(R.id.mode);
                holder.amount = (TextView) convertView.findViewById(R.id.amount);
                holder.dateCreated = (TextView) convertView.findViewById(R.id.date_created);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.demoId.setText(getContext().getResources().getString(R.string.demo_id) + " " + payments.get(position).getDemoId());
            holder.mode.setText(payments.get(position).getMode());
            holder.amount.setText(context.getResources().getString(R.string.rupees) + payments.get(position).getAmount());
            // Cleared first so that, if reading or formatting the date throws, a recycled row
            // shows an empty date instead of the previous payment's.
            holder.dateCreated.setText("");
            // Keeps only the text before the first space, which drops a time part when the value
            // holds a date and a time; a value with no space is used whole.
            String date = payments.get(position).getDateCreated().split(" ")[0];
            holder.dateCreated.setText(" " + AppUtils.formatDateDmy(date));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    static class ViewHolder {
        public TextView demoId;
        public TextView mode;
        public TextView amount;
        public TextView dateCreated;
    }
}
