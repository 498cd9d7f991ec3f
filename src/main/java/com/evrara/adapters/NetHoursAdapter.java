/*
 * Shows hour entries as rows holding an entry's name and its net hours. Child views are found
 * once, at inflation, and cached in a ViewHolder in the row's tag, so recycled rows skip
 * findViewById. Both texts are set on every bind, so a reused row never keeps the values of the
 * entry it showed before.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.HoursReport.HoursEntry;

import java.util.ArrayList;

public class NetHoursAdapter extends ArrayAdapter<HoursEntry> {

	private Context context;

	private ArrayList<HoursEntry> items = new ArrayList<HoursEntry>();
	/**
	 * Holds the holder of the row being bound; it is replaced on every getView call.
	 */
	ViewHolder holder = null;

	public NetHoursAdapter(Context context, ArrayList<HoursEntry> dataArray) {
		super(context, 0, dataArray);
		this.context = context;
		items = dataArray;

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		if (view == null) {

			view = LayoutInflater.from(context).inflate(
					R.layout.activity_row_nethours, null);
			holder = new ViewHolder();
			holder.netHours = (TextView) view.findViewById(R.id.net_hours);
			holder.month = (TextView) view.findViewById(R.id.month);
			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();

		}

		holder.netHours.setText(items.get(position).getNetHours());
		// The month view shows the entry's name.
		holder.month.setText(items.get(position).getName());

		return view;
	}

	static class ViewHolder {
		public TextView netHours, month;
	}

}
