/*
 * Shows Option names in a list or dropdown and paints one chosen row in a highlight colour, with
 * every other row white. A caller sets the chosen index through setSelectedPosition, which
 * triggers a redraw, and getView compares each row's position with that index. Until that call the
 * field holds Java's default of 0, so the first row starts highlighted; -1 clears the highlight.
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

public class HighlightListAdapter extends ArrayAdapter<Option> {

	private Context context;
	private List<Option> items;
	private HighlightListViewHolder holder;
	/**
	 * Index of the highlighted row; -1 means no row is highlighted.
	 */
	private int selectedPosition;
	private int highlightColor = Color.parseColor("#03a9f4");
	
	public HighlightListAdapter(Context _context, List<Option> _items) {
		super(_context, 0, _items);
		this.context = _context;
		this.items = new ArrayList<>();
		this.items = _items;
        
    }
	
	public void setSelectedPosition(int mPosition){
		selectedPosition = mPosition;
		// Redraws the visible rows so the old highlight is cleared and the new one is painted.
		notifyDataSetChanged();
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		// Dropdown rows use the same binding and highlight as the main rows.
		return getView(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_simple_list_item, null);
			holder = new HighlightListViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.textView1);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.llLayout);
			convertView.setTag(holder);
		} else {
			holder = (HighlightListViewHolder) convertView.getTag();
		}
		
		holder.textView.setText(items.get(position).getName());
		
		// Both colours are set on every bind because recycled views keep the colour of the row
		// they last showed. For example, with selectedPosition 2, row 2 gets the highlight and
		// rows 0, 1 and 3 are white.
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

		return convertView;
	}

	static class HighlightListViewHolder {
		public TextView textView;
		public LinearLayout layout;
	}
}
