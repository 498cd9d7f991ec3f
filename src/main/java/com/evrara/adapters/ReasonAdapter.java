/*
 * Shows leave reasons in a spinner, one reason text per row, with the dropdown using the same
 * left-aligned layout as the closed spinner. getView inflates spinner_space_left_aligned on first
 * use and keeps a holder in the row's tag, so reused rows skip the view lookup.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.ReasonsResponse.LeaveReason;

import java.util.ArrayList;
import java.util.List;

public class ReasonAdapter extends ArrayAdapter<LeaveReason> {

    private Context context;
    private List<LeaveReason> items;
    /**
     * Reassigned on every getView call, so it refers only to the row being bound during that call.
     */
    private LeftAlignedSpinnerHolder holder;

    public ReasonAdapter(Context context, List<LeaveReason> items) {
        super(context, 0, items);

        this.context = context;
        this.items = new ArrayList<>();
        this.items = items;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        // Dropdown rows come from getView, so they match the closed spinner's row.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating against the parent without attaching applies the layout's own parameters
			// and leaves adding the row to the spinner.
			convertView = inflater.inflate(R.layout.spinner_space_left_aligned, parent, false);

            holder = new LeftAlignedSpinnerHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text1);

            convertView.setTag(holder);

        } else {
            holder = (LeftAlignedSpinnerHolder) convertView.getTag();
        }

        holder.label.setText(items.get(position).getReason());

        return convertView;
    }

    static class LeftAlignedSpinnerHolder {
        public TextView label;
    }
}
