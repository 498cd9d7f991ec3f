/*
 * Binds city names to a spinner, using one row layout for both the closed view and the drop-down.
 * Each row is inflated once and its label cached in a tag holder, so a recycled row only needs new
 * text.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.CityInfo.City;

import java.util.ArrayList;
import java.util.List;

public class CitySpinnerAdapter extends ArrayAdapter<City> {

    private Context context;
    private List<City> items = new ArrayList<>();
    /**
     * A single field reassigned on each getView call, pointing at whichever row is being bound.
     */
    private SpinnerTextHolder holder;

    public CitySpinnerAdapter(Context context, ArrayList<City> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return this.getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent, so the root layout params in the row XML are ignored.
            convertView = inflater.inflate(R.layout.spinner_layout, null);
            holder = new SpinnerTextHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (SpinnerTextHolder) convertView.getTag();
        }

        // The position indexes the list passed in at construction.
        holder.label.setText(items.get(position).getName());

        return convertView;
    }

    static class SpinnerTextHolder {
        public TextView label;
    }
}
