/*
 * Lists connect entries by student name, board and class, and row id, with a mark button on each
 * row. Tapping mark stores that row's board, class, student id and row id in AppPreferences. It
 * then opens AttendanceMarkActivity when location is on, or asks LocationService to check location
 * settings when it is off. The click listener is attached once, at inflation, and finds its entry
 * through the position that getView writes into the button's tag on every bind.
 */
package com.evrara.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.activities.AttendanceMarkActivity;
import com.evrara.model.ConnectsResponse.ConnectEntry;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.LocationService;

import java.util.ArrayList;

public class AttendanceTrackerAdapter extends ArrayAdapter<ConnectEntry> {

	private Context context;
	ViewHolder holder;
	ArrayList<ConnectEntry> items = new ArrayList<ConnectEntry>();

	AppPreferences sessionPrefs;

	public AttendanceTrackerAdapter(Context context, ArrayList<ConnectEntry> dataArray) {
		super(context, 0, dataArray);
		this.context = context;
		items = dataArray;

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// A new AppPreferences replaces the field on each getView call; listeners made earlier
		// read this field when tapped, so they use the latest instance.
		sessionPrefs = new AppPreferences(context);
		if (view == null) {

			view = LayoutInflater.from(context).inflate(R.layout.row_student_attendence_tracker, null);

			holder = new ViewHolder();
			holder.studentName = (TextView) view.findViewById(R.id.student_name);
			holder.boardClassSubject = (TextView) view.findViewById(R.id.board_class_subj);
			holder.studentId = (TextView) view.findViewById(R.id.id);
			holder.mark = (TextView) view.findViewById(R.id.mark);

			holder.mark.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// the row's current position is kept in the tag, as views are recycled
					int rowPosition = (Integer) v.getTag();

					String board = items.get(rowPosition).getBoard();
					// The board is lowercased once and saved as both board name and profile board,
					// e.g. "ABC" is stored as "abc"; a null board is stored as an empty string.
					String boardLower = board != null ? board.toLowerCase() : "";
					sessionPrefs.setBoardName(boardLower);
					sessionPrefs.setProfileClass(items.get(rowPosition).getClassName());
					sessionPrefs.setProfileBoard(boardLower);
					sessionPrefs.setStudentId(items.get(rowPosition).getStudentId());
					sessionPrefs.setRowId(items.get(rowPosition).getRowId());

					// The preferences are written before this check, so they change even when the
					// activity is not opened.
					if (AppUtils.isLocationEnabled(context)) {

					Intent intent = new Intent(context, AttendanceMarkActivity.class);
					// The extras carry the board as the entry gives it, not lowercased.
					intent.putExtra("rowID", items.get(rowPosition).getRowId());
					intent.putExtra("student_name", items.get(rowPosition).getStudent());
					intent.putExtra("board", items.get(rowPosition).getBoard());
					context.startActivity(intent);
					
					}else{
						
						// getContext() returns the context the adapter was built with, the same
						// one held in the context field.
						LocationService locationService=new LocationService(getContext());
						locationService.checkLocationSettings();
					}
				}
			});

			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}

		// Set on every bind, recycled or not, so the single listener made at inflation reads the
		// row now shown.
		holder.mark.setTag(position);

		holder.studentName.setText(items.get(position).getStudent());
		holder.boardClassSubject.setText(items.get(position).getBoard() + " - " + items.get(position).getClassName());

		// The id view shows the entry's row id, not its student id.
		holder.studentId.setText(items.get(position).getRowId());
		// Selecting the text views lets them scroll as a marquee when the layout sets ellipsize to
		// marquee.
		holder.studentName.setSelected(true);
		holder.boardClassSubject.setSelected(true);
		return view;

	}

	static class ViewHolder {
		private TextView studentName, boardClassSubject, studentId, mark;

	}

}
