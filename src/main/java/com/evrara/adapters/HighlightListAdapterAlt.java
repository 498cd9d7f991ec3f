/*
 * Lists Option names and paints the row at the chosen index in a highlight colour, with all other
 * rows white. setSelectedPosition stores the index and triggers a redraw, and getView compares
 * each row's position against it. The field starts at Java's default of 0, so the first row is
 * highlighted until a caller sets another index, or -1 for none. getDropDownView is not
 * overridden, so dropdown rows come from ArrayAdapter itself.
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

public class HighlightListAdapterAlt extends ArrayAdapter<Option> {

	private Context context;
	private List<Option> items;
	private HighlightListAltViewHolder holder;
	/**
	 * Index of the highlighted row; -1 means no row is highlighted.
	 */
	private int selectedPosition;
	private int highlightColor = Color.parseColor("#03a9f4");
	
	public HighlightListAdapterAlt(Context _context, List<Option> _items) {
		super(_context, 0, _items);
		this.context = _context;
		this.items = new ArrayList<>();
		this.items = _items;
        
    }
	
	public void setSelectedPosition(int mPosition){
		selectedPosition = mPosition;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates the row and caches its child views in a tag-held holder only when no recycled
		// view is offered.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_simple_list_item, null);
			holder = new HighlightListAltViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.textView1);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.llLayout);
			convertView.setTag(holder);
		} else {
			holder = (HighlightListAltViewHolder) convertView.getTag();
		}
		
		holder.textView.setText(items.get(position).getName());
		
		// The background is set on every bind, so a recycled view never keeps an earlier row's
		// highlight; with index 3, only row 3 is painted.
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

	static class HighlightListAltViewHolder {
		public TextView textView;
		public LinearLayout layout;
	}
}
