/*
 * Adapts exam options to a spinner, showing each option's name. The closed spinner and its
 * dropdown use the same row layout.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.FilterOptions;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<FilterOptions.ExamOption> {
    private Context context;
    private List<FilterOptions.ExamOption> items;

    public SpinnerAdapter(Context context, ArrayList<FilterOptions.ExamOption> items) {
        super(context, 0, items);
        this.context = context;
        this.items = new ArrayList<>();
        // Keeps the caller's list, the same one handed to ArrayAdapter, so positions used here
        // match the adapter's own item count.
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows reuse getView, so they look the same as the selected item.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is a local, so each call works only with the holder stored on its own view.
        SpinnerViewHolder viewHolder;
        if (convertView == null) {
            // Inflating against the parent without attaching applies the row's XML layout
            // parameters, and the spinner adds the view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_layout, parent, false);
            viewHolder = new SpinnerViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SpinnerViewHolder) convertView.getTag();
        }

        viewHolder.label.setText(items.get(position).getName());
        return convertView;
    }

    static class SpinnerViewHolder {
        public TextView label;
    }
}
