/*
 * Binds timesheet entries to rows that show date, net hours, approval and status. As each row is
 * bound, it also writes that entry's status, date and net hours into AppPreferences. Rows are
 * inflated once, and their child views are cached in a ViewHolder stored as the row's tag, so
 * recycled rows skip the lookups. Since getView runs for every row drawn, the preferences end up
 * holding whichever entry was bound last.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.TimesheetResponse.TimesheetEntry;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;

import java.util.ArrayList;

public class AttendanceAdapter extends ArrayAdapter<TimesheetEntry> {

	private Context context;

	private ArrayList<TimesheetEntry> items = new ArrayList<TimesheetEntry>();
	/**
	 * Shared across getView calls; it only points at the holder of the row currently being bound.
	 */
	private ViewHolder holder = null;
	private String placeholder = "";

	AppPreferences sessionPrefs;

	public AttendanceAdapter(Context context,
			ArrayList<TimesheetEntry> dataArray) {
		super(context, 0, dataArray);
		this.context = context;
		items = dataArray;
		sessionPrefs = new AppPreferences(context);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		if (view == null) {

			view = LayoutInflater.from(context).inflate(
					R.layout.activity_row_attendence_details, null);
			// Each child is looked up once, at inflation, and cached in the tag, so scrolling does
			// not repeat findViewById.
			holder = new ViewHolder();
			holder.date = (TextView) view.findViewById(R.id.date);
			holder.action = (TextView) view.findViewById(R.id.action);
			holder.netHours = (TextView) view.findViewById(R.id.net_hours);
			holder.approval = (TextView) view.findViewById(R.id.approval);
			holder.container = (LinearLayout) view.findViewById(R.id.llattendence);
			holder.noData = (TextView) view.findViewById(R.id.no_data);

			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();

			holder.action.setTag(items.get(position));
		}

		// The date is formatted through AppUtils.formatDateMonSmall before it is shown.
		holder.date.setText(AppUtils.formatDateMonSmall(items.get(position).getDate()));
		// Net hours, approval and status are shown as the entry gives them; only the date is
		// reformatted.
		holder.netHours.setText(items.get(position).getNetHours());
		holder.approval.setText(items.get(position).getApproval());
		holder.action.setText(items.get(position).getStatus());

		// These writes run on every bind, so scrolling keeps overwriting them and the row drawn
		// last wins.
		sessionPrefs.setStatus(items.get(position).getStatus());
		sessionPrefs.setDate(items.get(position).getDate());
		sessionPrefs.setNetHours(items.get(position).getNetHours());

		

		return view;

	}

	/**
	 * Child views of one row, kept as the row view's tag.
	 */
	static class ViewHolder {
		private TextView date, action, netHours, approval, noData;
		private LinearLayout container;

	}

}
