/*
 * Shows connect entries as rows of student name, row id, and board with class. Each row's text
 * views are found once, at inflation, and cached in a ViewHolder stored as the view's tag, so
 * recycled rows only get new text.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.ConnectsResponse.ConnectEntry;

import java.util.ArrayList;

public class StudentListAdapter extends ArrayAdapter<ConnectEntry> {

	private Context context;
	private ArrayList<ConnectEntry> items = new ArrayList<ConnectEntry>();
	/**
	 * Holds the holder of the row being bound; it is replaced on each getView call.
	 */
	ViewHolder holder = null;

	public StudentListAdapter(Context context,
			ArrayList<ConnectEntry> dataArray) {
		super(context, 0, dataArray);
		this.context = context;
		items = dataArray;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {

			view = LayoutInflater.from(context).inflate(R.layout.row_student,
					null);
			holder = new ViewHolder();
			holder.connectId = (TextView) view.findViewById(R.id.connect_id);
			holder.studentName = (TextView) view
					.findViewById(R.id.student_name);
			holder.boardClass = (TextView) view.findViewById(R.id.board_class);
			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();

		}

		holder.studentName.setText(items.get(position).getStudent());
		// The connect id view shows the entry's row id.
		holder.connectId.setText(items.get(position).getRowId());
		// Board and class are joined by " - ", e.g. board "X" and class "7" show "X - 7"; a null
		// part shows as "null".
		holder.boardClass.setText(items.get(position).getBoard() + " - "
				+ items.get(position).getClassName());
		return view;

	}

	static class ViewHolder {
		public TextView studentName, boardClass, connectId;
	}

}
