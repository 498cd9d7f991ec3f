/*
 * Shows option names in a list or spinner, painting the row at selectedPosition in the theme blue
 * and every other row white. setSelectedPosition stores the index and calls notifyDataSetChanged
 * so the visible rows repaint with the new highlight. The drop-down uses the same row view as the
 * closed spinner.
 */
package com.evrara.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.OptionList.Option;

import java.util.ArrayList;

public class FilterableListAdapter extends ArrayAdapter<Option> {

	private Context context;
	private ArrayList<Option> items = new ArrayList<Option>();
	/**
	 * Starts as a copy of the given options, while getView reads names from items.
	 */
	private ArrayList<Option> filteredItems = new ArrayList<Option>();
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedPosition is called; -1 clears
	 * every highlight.
	 */
	private int selectedPosition;
	/**
	 * Field initializers run after super(), so getContext() already returns the adapter's context
	 * here.
	 */
	private int highlightColor = getContext().getResources().getColor(
			R.color.theme_blue);
	private ViewHolder holder;

	public FilterableListAdapter(Context context, ArrayList<Option> dataArray) {

		super(context, 0, dataArray);
		this.context = context;
		items = dataArray;
		filteredItems.addAll(dataArray);

	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The drop-down rows get the same look and highlight as the main view.
		return this.getView(position, convertView, parent);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.row_simple_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.textView1);
			holder.background = (LinearLayout) view.findViewById(R.id.llLayout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.title.setText(items.get(position).getName());

		// Both the layout and the text get the color, and the else branch resets them to white
		// because a recycled row may still carry the highlight.
		if ((selectedPosition != -1) && (position == selectedPosition)) {
			holder.background.setBackgroundColor(highlightColor);
			holder.title.setBackgroundColor(highlightColor);
		} else {
			holder.background.setBackgroundColor(Color.WHITE);
			holder.title.setBackgroundColor(Color.WHITE);
		}

		return view;
	}

	static class ViewHolder {
		public TextView title;
		public LinearLayout background;

	}

}
