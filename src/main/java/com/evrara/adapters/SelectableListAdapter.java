/*
 * Shows named items in a list, painting the row at selectedPosition in highlightColor and the rest
 * white. setSelectedPosition records the index and calls notifyDataSetChanged so the visible rows
 * repaint. The row views are inflated once and their children cached in a ViewHolder kept in each
 * view's tag.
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
import com.evrara.model.NamedItemList.NamedItem;

import java.util.ArrayList;
import java.util.List;

public class SelectableListAdapter extends ArrayAdapter<NamedItem> {

	private Context context;
	private List<NamedItem> items = new ArrayList<NamedItem>();
	/**
	 * Starts at 0, so the first item is highlighted until setSelectedPosition is called; -1
	 * highlights nothing.
	 */
	private int selectedPosition;
	private int highlightColor = Color.parseColor("#03a9f4");
	/**
	 * Refers only to the holder of the row being bound in the current getView call.
	 */
	private ViewHolder holder;

	public SelectableListAdapter(Context context, List<NamedItem> dataArray) {
		super(context, 0, dataArray);
		this.context = context;
		items = dataArray;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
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

		// Unselected rows are set back to white so recycled views drop a highlight they had
		// before.
		if ((selectedPosition != -1) && (position == selectedPosition)) {
			holder.background.setBackgroundColor(highlightColor);
			holder.title.setBackgroundColor(highlightColor);
		} else {
			holder.background.setBackgroundColor(Color.WHITE);
			holder.title.setBackgroundColor(Color.WHITE);
		}

		// The name is set after the colors, on every bind.
		holder.title.setText(items.get(position).getName());
		return view;
	}

	static class ViewHolder {
		public TextView title;
		public LinearLayout background;

	}

}
