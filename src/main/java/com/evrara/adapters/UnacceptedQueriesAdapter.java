/*
 * Binds each open query to a row showing its board, class, subjects, area and id, plus either an
 * applied mark or an apply button with text, chosen by its claim value. The same row is used for
 * spinner drop-downs. Binding runs inside a try block, so a failure is printed and the row is
 * still returned.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.QueriesResponse;
import com.evrara.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class UnacceptedQueriesAdapter  extends ArrayAdapter<QueriesResponse.Query> {
	AppPreferences session;
	private Context context;
	private List<QueriesResponse.Query> queries;
	private ViewHolder holder;

	public UnacceptedQueriesAdapter(Context context, List<QueriesResponse.Query> queries) {
		super(context, 0, queries);
		this.context = context;
		this.queries = new ArrayList<>();
		// The field refers to the caller's list itself, the same object given to the superclass.
		this.queries = queries;
	}
	@Override
	public int getCount() {
		// The count comes from the field list, so it follows that list's current size.
		return queries.size();
	}
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down entries use the same layout and binding as the closed view.
		return getView(position, convertView, parent);
	}
	static class ViewHolder {
		public TextView queryId;
		public TextView area;
		public TextView subjects;
		public TextView boardClass;
		public TextView board;
		public TextView applyText;
		private ImageView apply;
		private ImageView applied;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		try {
			session = new AppPreferences(context);
			if (rowView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				rowView = inflater.inflate(R.layout.row_unaccepted_queries, null);
				holder = new ViewHolder();
				holder.board = (TextView) rowView.findViewById(R.id.board);
				holder.boardClass = (TextView) rowView.findViewById(R.id.board_class);
				holder.subjects = (TextView) rowView.findViewById(R.id.subjects);
				holder.area = (TextView) rowView.findViewById(R.id.area);
				holder.queryId = (TextView) rowView.findViewById(R.id.query_id);
				holder.applyText = (TextView) rowView.findViewById(R.id.apply_text);
				holder.apply = (ImageView) rowView.findViewById(R.id.apply);
				holder.applied = (ImageView) rowView.findViewById(R.id.applied);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			
			holder.board.setText(queries.get(position).getBoard());
			// The class line is the board_class string, then a space, then the class level.
			holder.boardClass.setText(context.getResources().getString(R.string.board_class) + " " + queries.get(position).getClassLevel());
			holder.subjects.setText(queries.get(position).getSubject());
			holder.area.setText(queries.get(position).getArea());
			holder.queryId.setText(queries.get(position).getId());
			holder.subjects.setSelected(true);

			// All three claim views start hidden, so a recycled row keeps none of them from its
			// earlier query.
			holder.applied.setVisibility(View.GONE);
			holder.apply.setVisibility(View.GONE);
			holder.applyText.setVisibility(View.GONE);

			// A claim of "1" shows only the applied image, and "0" shows the apply image and its
			// text. The comparison ignores case.
			if(queries.get(position).getClaim().equalsIgnoreCase("1")){
				holder.applied.setVisibility(View.VISIBLE);
				holder.applyText.setVisibility(View.GONE);
				holder.apply.setVisibility(View.GONE);
			}else if(queries.get(position).getClaim().equalsIgnoreCase("0")){
				holder.apply.setVisibility(View.VISIBLE);
				holder.applyText.setVisibility(View.VISIBLE);
				holder.applied.setVisibility(View.GONE);
			}else{
				// Any other claim returns the row with all three claim views hidden, the same
				// result as falling through to the end.
				return rowView;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}
}
