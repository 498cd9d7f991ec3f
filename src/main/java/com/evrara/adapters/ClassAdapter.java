/*
 * Binds class options to a spinner by name, and the drop-down rows are built by the same getView
 * as the closed view. A row is inflated only when no view is recycled, and its label is cached in
 * a holder kept as the view tag, which later calls read back instead of searching the view tree
 * again.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.FilterOptions.ClassOption;

import java.util.ArrayList;

public class ClassAdapter extends ArrayAdapter<ClassOption> {

    private final Context context;
    private ArrayList<ClassOption> items = new ArrayList<>();

    public ClassAdapter(Context context, ArrayList<ClassOption> items) {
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
        // A local holder, so each call works only with the holder of the view it returns.
        SpinnerChoiceHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false because the spinner adds the row itself.
            convertView = inflater.inflate(R.layout.spinner_layout, parent, false);
            holder = new SpinnerChoiceHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (SpinnerChoiceHolder) convertView.getTag();
        }

        holder.label.setText(items.get(position).getName());

        return convertView;
    }

    static class SpinnerChoiceHolder {
        public TextView label;
    }
}
