/*
 * Binds each student connect to a row with its connect id, the student's name and a board and
 * class line. Binding runs inside a try block, so a failure is printed and the row is still
 * returned with whatever was set before it.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.ConnectsResponse2;
import com.evrara.utils.AppPreferences;

import java.util.ArrayList;

public class StudentConnectAdapter extends ArrayAdapter<ConnectsResponse2.Connect> {
	AppPreferences session;
	private Context context;
	ArrayList<ConnectsResponse2.Connect> items;
	private ViewHolder holder;

	public StudentConnectAdapter(Context context, ArrayList<ConnectsResponse2.Connect> items) {
		super(context, 0, items);
		this.context = context;
		this.items = new ArrayList<>();
		// The field refers to the caller's list itself, so rows read its current contents.
		this.items = items;
	}
	static class ViewHolder{
		public TextView boardClassSubject;
		public TextView queryId;
		public TextView name;

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		try {
			session = new AppPreferences(context);
			if (rowView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				rowView = inflater.inflate(R.layout.row_student_connect, null);
				holder = new ViewHolder();
				holder.queryId = (TextView) rowView.findViewById(R.id.id);
				holder.name = (TextView) rowView.findViewById(R.id.name);
				holder.boardClassSubject = (TextView) rowView.findViewById(R.id.board_class_subj);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			holder.queryId.setText(items.get(position).getConnectId());
			holder.name.setText(items.get(position).getStudentName());
			// A null board shows the class level alone.
			String board = items.get(position).getBoard();
			// When there is a board, it is upper-cased and joined to the class level with " - ",
			// so "cbse" and 10 show as "CBSE - 10".
			holder.boardClassSubject.setText(board == null ? String.valueOf(items.get(position).getClassLevel()) : board.toUpperCase() + " - " + items.get(position).getClassLevel());
			holder.name.setSelected(true);
			// Both lines are selected so they can scroll when the layout gives them a marquee.
			holder.boardClassSubject.setSelected(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}
}
