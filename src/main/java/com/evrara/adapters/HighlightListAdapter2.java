/*
 * Shows chapter names in a list, painting the row at selectedPosition in highlightColor and every
 * other row white. setSelectedPosition saves the index and calls notifyDataSetChanged so the
 * visible rows repaint. Rows are inflated once and reuse a ViewHolder kept in the view's tag.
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
import com.evrara.model.SubjectList.Chapter;

import java.util.ArrayList;
import java.util.List;

public class HighlightListAdapter2 extends ArrayAdapter<Chapter> {

	private Context context;
	private List<Chapter> items = new ArrayList<Chapter>();
	/**
	 * Starts at 0, so the first chapter is highlighted until setSelectedPosition is called; -1
	 * leaves every row white.
	 */
	private int selectedPosition;
	private int highlightColor = Color.parseColor("#03a9f4");
	/**
	 * Points only at the holder of the row being bound in the current getView call.
	 */
	private ViewHolder holder;

	public HighlightListAdapter2(Context context, List<Chapter> dataArray) {
		super(context, 0, dataArray);
		this.context = context;
		items = dataArray;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}



	@Override
	public View getView(int position, View view, ViewGroup parent) {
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

		// The white branch resets recycled rows that were painted while they held the selected
		// position.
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
