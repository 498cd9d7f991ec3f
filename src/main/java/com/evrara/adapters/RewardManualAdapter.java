/*
 * Lists lesson steps as rows that show a 1-based number and the step text rendered from HTML. Rows
 * are recycled through a tag-held holder. Any exception during binding is printed, and the view is
 * returned as it stands.
 */
package com.evrara.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.LessonContent.LessonStep;

import java.util.ArrayList;

public class RewardManualAdapter extends ArrayAdapter<LessonStep> {

	private Context context;
	private ArrayList<LessonStep> items;
	private RewardViewHolder holder;

    public RewardManualAdapter(Context _context, ArrayList<LessonStep> _items) {
        super(_context, 0, _items);
        this.context = _context;
        this.items = new ArrayList<>();
        this.items = _items;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Shifted to 1-based for the number label, and the item is read back at position - 1. For
		// example, list index 0 shows "1" beside the first step.
		position = position + 1;
		try {
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.row_reward_manual, null);
                holder = new RewardViewHolder();

                holder.titleText = (TextView) convertView.findViewById(R.id.txtChapterName);
                holder.positionText = (TextView) convertView.findViewById(R.id.txt_position);

                convertView.setTag(holder);
            } else {
                holder = (RewardViewHolder) convertView.getTag();
            }

			// Html.fromHtml turns markup in the step text into styled text, so tags such as <b>
			// display as formatting rather than as literal text.
			holder.titleText.setText(Html.fromHtml(items.get(position-1).getSteps()));
            holder.positionText.setText(String.valueOf(position));
            // Selected so the title can scroll as a marquee if its layout enables that.
            holder.titleText.setSelected(true);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}

    static class RewardViewHolder {
        public TextView titleText;
        public TextView positionText;
    }
}
