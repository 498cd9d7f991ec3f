/*
 * Shows a list of strings in a spinner, using the same inflated spinner_layout row for the closed
 * spinner and for its dropdown. getDropDownView delegates to getView. On first use getView
 * inflates a row and stores a holder in the row's tag; on reuse it reads that holder back, so the
 * text view is looked up once per row.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.evrara.R;

import java.util.ArrayList;
import java.util.List;

public class AreaSpinnerAdapter extends ArrayAdapter<String> {

    private Context context;
    private List<String> items;
    /**
     * Reassigned on every getView call to the holder of the row being bound, so it refers to that
     * row only during the call.
     */
    private StringSpinnerHolder holder;

    public AreaSpinnerAdapter(Context context, ArrayList<String> items) {
        super(context, 0, items);

        this.context = context;
        this.items = new ArrayList<>();
        this.items = items;
    }


    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        // Dropdown rows are built by getView, so they look exactly like the selected-item view.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            // Inflating with a null parent means the layout parameters of the row's root are not
            // resolved against the spinner.
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_layout, null);

            holder = new StringSpinnerHolder();

			holder.label = (CheckedTextView)convertView.findViewById(R.id.text1);


            convertView.setTag(holder);

        } else {
            holder = (StringSpinnerHolder) convertView.getTag();
        }

        holder.label.setText(items.get(position));
		holder.label.setSelected(true);

        return convertView;
    }


    static class StringSpinnerHolder {
        public CheckedTextView label;
    }
}
