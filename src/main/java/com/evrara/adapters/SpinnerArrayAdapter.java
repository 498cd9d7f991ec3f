/*
 * Shows operator names in a spinner, with one row layout used for both the closed spinner and its
 * drop-down list. getDropDownView hands off to getView, which reuses rows through a
 * SpinnerViewHolder tag and sets each row's text to the operator's name.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.OperatorsResponse;

import java.util.ArrayList;
import java.util.List;

public class SpinnerArrayAdapter extends ArrayAdapter<OperatorsResponse.Operator> {

	private Context context;
	private List<OperatorsResponse.Operator> items;
	/**
	 * This one holder field is shared by every call and holds the holder of the row being bound.
	 */
	private SpinnerViewHolder holder;

	public SpinnerArrayAdapter(Context context, List<OperatorsResponse.Operator> items) {
		super(context, 0, items);
		this.context = context;
		this.items = new ArrayList<>();
		this.items = items;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Routing the drop-down here makes each list entry look like the closed spinner.
		return getView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated without a parent, so its root's XML layout_* attributes are
			// dropped.
			convertView = LayoutInflater.from(context).inflate(R.layout.spinner_layout, null);
			holder = new SpinnerViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		}
		else {
			holder = (SpinnerViewHolder) convertView.getTag();
		}
		// Only the name is shown; the row's text changes with each position, even when the row
		// view is reused.
		holder.text.setText(items.get(position).getName());
		return convertView;
	}

	static class SpinnerViewHolder {
		public TextView text;
	}
}
