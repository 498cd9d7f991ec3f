/*
 * Shows reason names in a spinner, and the dropdown entries are drawn by the same getView as the
 * closed spinner. Rows use the shared spinner layout and cache their text view in the row tag.
 * Nothing is caught here, so an inflation error or an out-of-range position reaches the caller.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.ReasonList;

import java.util.ArrayList;

public class TextSpinnerAdapter extends ArrayAdapter<ReasonList.Reason> {
    private Context context;
    private ArrayList<ReasonList.Reason> items;
    private TextSpinnerViewHolder holder;

    public TextSpinnerAdapter(Context context,
                              ArrayList<ReasonList.Reason> items) {
        super(context, 0, items);
        this.context = context;
        this.items = new ArrayList<>();
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // Dropdown entries reuse getView and so match the closed spinner.
        return getView(position, view, parent);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.spinner_layout, null);
            holder = new TextSpinnerViewHolder();
            holder.label =
                    (TextView) view.findViewById(R.id.text1);
            view.setTag(holder);
        } else {
            // A recycled view returns the holder stored in its tag, so the text view is not looked
            // up by id again.
            holder = (TextSpinnerViewHolder) view.getTag();
        }

        holder.label.setText(items.get(position).getName());

        return view;
    }

    static class TextSpinnerViewHolder {
        public TextView label;
    }


}
