/*
 * Lists Option names with one chosen row painted in a highlight colour and the rest white.
 * setSelectedPosition stores that index and requests a redraw. getView then colours each row by
 * comparing its position with the index, and after that sets the row's text. Before any call the
 * index is Java's default of 0, so the first row starts highlighted; passing -1 leaves every row
 * white. Dropdown rows are left to ArrayAdapter, since getDropDownView is not overridden.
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
import java.util.List;

public class HighlightListAdapterFixed extends ArrayAdapter<Option> {

	private Context context;
	private List<Option> items;
	private HighlightListFixedViewHolder holder;
	/**
	 * Index of the highlighted row; -1 means no row is highlighted.
	 */
	private int selectedPosition;
	private int highlightColor = Color.parseColor("#03a9f4");
	
	
	public HighlightListAdapterFixed(Context _context, List<Option> _items) {
		super(_context, 0, _items);
		this.context = _context;
		this.items = new ArrayList<>();
		this.items = _items;
	}
	
	public void setSelectedPosition(int mPosition){
		selectedPosition = mPosition;
		// Asks the list to rebind its visible rows so the highlight moves.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_simple_list_item, null);
			holder = new HighlightListFixedViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.textView1);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.llLayout);
			convertView.setTag(holder);
		} else {
			holder = (HighlightListFixedViewHolder) convertView.getTag();
		}
		
		// Colours are reset on every bind because recycled views keep their last background. For
		// example, with index 1, row 1 is highlighted and rows 0 and 2 are white.
		if(selectedPosition!=-1){
			if(position==selectedPosition){
				holder.layout.setBackgroundColor(highlightColor);
				holder.textView.setBackgroundColor(highlightColor);
			}else{
				holder.layout.setBackgroundColor(Color.WHITE);
				holder.textView.setBackgroundColor(Color.WHITE);
			}
		}else{
			holder.layout.setBackgroundColor(Color.WHITE);
			holder.textView.setBackgroundColor(Color.WHITE);
		}
		
		holder.textView.setText(items.get(position).getName());

		return convertView;
	}

	static class HighlightListFixedViewHolder {
		public TextView textView;
		public LinearLayout layout;
	}
}
