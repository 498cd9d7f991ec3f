/*
 * Adapts a list of choices to a spinner, showing each choice's name left-aligned. The closed
 * spinner and its dropdown use the same row layout.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.ChoiceList;

import java.util.ArrayList;
import java.util.List;

public class LeftSpinnerAdapter extends ArrayAdapter<ChoiceList.Choice> {
    private Context context;
    private List<ChoiceList.Choice> items = new ArrayList<ChoiceList.Choice>();
    /**
     * Shared by all calls; it holds only the holder of the row being bound in the current getView.
     */
    private LeftSpinnerViewHolder viewHolder;

    public LeftSpinnerAdapter(Context context, List<ChoiceList.Choice> items) {
        super(context, 0, items);
        this.context = context;
        this.items = new ArrayList<>();
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows reuse getView, so they look the same as the selected item shown in the
        // closed spinner.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the row XML's root layout parameters are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_layout, null);
            viewHolder = new LeftSpinnerViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LeftSpinnerViewHolder) convertView.getTag();
        }
        viewHolder.label.setText(items.get(position).getName());
        // Gravity is set on every bind, so both new and recycled rows end up left-aligned.
        viewHolder.label.setGravity(Gravity.LEFT);
        return convertView;
    }

    static class LeftSpinnerViewHolder {
        public TextView label;
    }
}
