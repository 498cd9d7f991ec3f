/*
 * Binds a list of board options to a spinner and shows each option's name in one text view, for
 * both the closed spinner and its drop-down. getView inflates a row once, keeps its label in a
 * holder stored as the view tag, and reuses that holder when the spinner hands back a recycled
 * view.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.FilterOptions.BoardOption;

import java.util.ArrayList;

public class BoardAdapter extends ArrayAdapter<BoardOption> {

    private final Context context;
    /**
     * This is the same list passed to the superclass, so ArrayAdapter's count and the lookups in
     * getView work on one list object.
     */
    private ArrayList<BoardOption> items = new ArrayList<>();

    public BoardAdapter(Context context, ArrayList<BoardOption> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows reuse the closed-spinner row, so both look the same.
        return this.getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerItemHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Passing the parent with attachToRoot false gives the row layout params from the
            // spinner without adding it there; the spinner attaches it itself.
            convertView = inflater.inflate(R.layout.spinner_layout, parent, false);
            holder = new SpinnerItemHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (SpinnerItemHolder) convertView.getTag();
        }
        holder.label.setText(items.get(position).getName());
        return convertView;
    }

    static class SpinnerItemHolder {
        public TextView label;
    }
}
