/*
 * Shows name and value pairs as rows of event name and score. The text views are found once, at
 * inflation, and cached in a ViewHolder in the row's tag.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.InfoList.InfoPair;

import java.util.ArrayList;

public class TutorScoresAdapter extends ArrayAdapter<InfoPair> {

	private Context context;
	private ArrayList<InfoPair> items = new ArrayList<InfoPair>();
	private ViewHolder holder;

	public TutorScoresAdapter(Context context, ArrayList<InfoPair> dataArray) {
		super(context, 0, dataArray);
		this.context = context;
		
		items = dataArray;

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.row_tutor_scores, null);
			holder = new ViewHolder();
			holder.eventName = (TextView) view.findViewById(R.id.event_name);
			holder.score = (TextView) view.findViewById(R.id.score);
			// Selected once, at inflation; the state stays on recycled rows, which lets the name
			// scroll as a marquee when the layout sets ellipsize to marquee.
			holder.eventName.setSelected(true);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Both texts are set on every bind, so reused rows show the current pair.
		holder.eventName.setText(items.get(position).getName());
		holder.score.setText(items.get(position).getValue());
		return view;
	}

	static class ViewHolder {
		public TextView eventName;
		public TextView score;
	}

}
