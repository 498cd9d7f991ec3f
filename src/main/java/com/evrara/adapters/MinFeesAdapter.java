/*
 * Shows group names in a spinner, using the same spinner_layout row for the closed spinner and for
 * its dropdown, with each label left-aligned. Rows are reused through a holder stored in the row's
 * tag.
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
import com.evrara.model.GroupList.Group;

import java.util.ArrayList;
import java.util.List;

public class MinFeesAdapter extends ArrayAdapter<Group> {

    private Context context;
    private List<Group> items;
    private TextSpinnerHolder holder;

    public MinFeesAdapter(Context context, List<Group> items) {
        super(context, 0, items);

        this.context = context;
        this.items = new ArrayList<>();
        this.items = items;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        // Dropdown rows are built by getView, so they match the selected-item view.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            // Passing the parent with attach set to false resolves the row's XML layout parameters
            // against the spinner without adding the row to it.
            convertView = inflater.inflate(R.layout.spinner_layout, parent, false);
            holder = new TextSpinnerHolder();

            holder.label = (TextView) convertView.findViewById(R.id.text1);

            convertView.setTag(holder);

        } else {

            holder = (TextSpinnerHolder) convertView.getTag();
        }

        holder.label.setText(items.get(position).getName());
        // Gravity is set on every bind, so each row shows left-aligned text whatever the layout
        // file sets.
        holder.label.setGravity(Gravity.LEFT);

        return convertView;
    }


    static class TextSpinnerHolder {
        public TextView label;
    }

}
