/*
 * Binds each payment record to a row showing its period, reference, mode, amount in rupees and the
 * date it was created in a short-year format. Rows reuse a ViewHolder in the view's tag. Binding
 * runs inside a try block, so a failure is printed and the row is still returned.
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

public class PaymentDetailsAdapter2 extends ArrayAdapter<PaymentsResponse.Payment> {
	AppPreferences session;
	private Context context;
	ArrayList<PaymentsResponse.Payment> payments;
	private ViewHolder holder;

	public PaymentDetailsAdapter2(Context context, ArrayList<PaymentsResponse.Payment> payments) {
		super(context, 0, payments);
		this.context = context;
		this.payments = new ArrayList<>();
		// The field refers to the caller's list itself, so rows read its current contents.
		this.payments = payments;
	}
	static class ViewHolder{
		public TextView fromDate;
		public TextView toDate;
		public TextView refId;
		public TextView mode;
		public TextView amount;
		public TextView dateCreated;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		try {
			session = new AppPreferences(context);
			if (rowView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				rowView = inflater.inflate(R.layout.row_payment_details, null);
				holder = new ViewHolder();
				holder.fromDate = (TextView) rowView.findViewById(R.id.from_date);
				holder.toDate = (TextView) rowView.findViewById(R.id.to_date);
				holder.refId = (TextView) rowView.findViewById(R.id.ref_id);
				holder.mode = (TextView) rowView.findViewById(R.id.mode);
				holder.amount = (TextView) rowView.findViewById(R.id.amount);
				holder.dateCreated = (TextView) rowView.findViewById(R.id.date_created);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			holder.fromDate.setText(payments.get(position).getStartDate());
			holder.toDate.setText(payments.get(position).getEndDate());
			holder.refId.setText(payments.get(position).getReferenceId());
			holder.mode.setText(payments.get(position).getMode());
			// The amount is the rupees string followed directly by the amount, with no space
			// between them.
			holder.amount.setText(context.getResources().getString(R.string.rupees)+payments.get(position).getAmount());
			// Clearing first means that if the date below cannot be read or split, the row shows
			// nothing here instead of a recycled row's date.
			holder.dateCreated.setText("");
			String dateTimeString=payments.get(position).getDateCreated();
			// Only the text before the first space is kept, so a value with a time after a space
			// is reduced to its date part before formatting. A value with no space is passed
			// whole.
			String[] parts = dateTimeString.split(" ");
			String part1 = parts[0];
			holder.dateCreated.setText(" "+AppUtils.formatDateShortYear(part1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}
}
