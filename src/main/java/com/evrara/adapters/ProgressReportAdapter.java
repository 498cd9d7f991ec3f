/*
 * Shows report entries as rows with a name, a date and a status icon. getView recycles rows
 * through a tag-held holder and formats the date according to its form. It picks a blue tick for
 * status 1 and a red cross for any other value.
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
import com.evrara.model.ReportSummary.ReportEntry;
import com.evrara.utils.AppUtils;

import java.util.ArrayList;

public class ProgressReportAdapter extends ArrayAdapter<ReportEntry> {

	private Context context;
	private ArrayList<ReportEntry> items;
	private ProgressReportViewHolder holder;
	
	public ProgressReportAdapter(Context _context, ArrayList<ReportEntry> _items) {
		super(_context, 0, _items);
		this.context = _context;
		this.items = new ArrayList<>();
		this.items = _items;
        
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_progress_report, null);
			holder = new ProgressReportViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.txtChapterName);
			holder.dateView = (TextView) convertView.findViewById(R.id.txtDate);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (ProgressReportViewHolder) convertView.getTag();
		}
		holder.titleView.setText(items.get(position).getName());
		// The selected state lets the title scroll as a marquee if its layout asks for that.
		holder.titleView.setSelected(true);

		// There are three date cases. An empty string is shown as is. "0000-00-00" or "-" shows a
		// dash. Anything else goes through AppUtils.formatDateDmy. All comparisons ignore case.
		if(!items.get(position).getDate().equalsIgnoreCase("")) {
			if(items.get(position).getDate().equalsIgnoreCase("0000-00-00") || items.get(position).getDate().equalsIgnoreCase("-"))
				holder.dateView.setText("-");
			else
				holder.dateView.setText(AppUtils.formatDateDmy(items.get(position).getDate()));
		} else {
			holder.dateView.setText(items.get(position).getDate());
		}

		// Only the value 1 counts as done; 0, 2 or any other value shows the red cross.
		if(items.get(position).getStatus() == 1)
			AppUtils.loadImage(getContext(), holder.statusIcon, R.drawable.blue_tick);
		else
			AppUtils.loadImage(getContext(), holder.statusIcon, R.drawable.red_cross);



		return convertView;
	}

	static class ProgressReportViewHolder {
		private TextView titleView;
		private TextView dateView;
		private ImageView statusIcon;
	}
}
