/*
 * Shows transport option names in a spinner. The same spinner_layout row is used for both the
 * closed spinner and its drop-down list, and its text view is cached in a ViewHolder stored as the
 * view's tag.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.TransportResponse.TransportOption;

import java.util.ArrayList;
import java.util.List;

public class SpinnerItemAdapter extends ArrayAdapter<TransportOption> {

	private Context context;
	private List<TransportOption> items = new ArrayList<TransportOption>();
	private ViewHolder holder;

	public SpinnerItemAdapter(Context context, List<TransportOption> dataArray) {
		super(context, 0, dataArray);
		this.context = context;

		items = dataArray;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		// Drop-down rows reuse getView, so they look the same as the selected item.
		return this.getView(position, convertView, parent);

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Only a missing view is inflated; recycled ones reuse the cached label.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.spinner_layout, null);
			holder = new ViewHolder();
			holder.label = (TextView) view.findViewById(R.id.text1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The label is reset on every bind, so a reused row drops its old name.
		holder.label.setText(items.get(position).getName());

		return view;
	}

	static class ViewHolder {
		public TextView label;

	}

}
