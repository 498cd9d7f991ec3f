/*
 * Feeds source names to a spinner and uses the same view for the closed spinner and for each
 * dropdown entry. Rows come from a single-TextView layout, and that view is cached in the row tag
 * so recycled rows skip the lookup.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.SourceList;
import com.evrara.utils.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public class SourceSpinnerAdapter extends ArrayAdapter<SourceList.Source> {
    private Context context;
    private List<SourceList.Source> items;
    private SourceSpinnerViewHolder holder;

    public SourceSpinnerAdapter(Context context, List<SourceList.Source> items) {
        super(context, 0, items);
        this.context = context;
        this.items = new ArrayList<>();
        this.items = items;


    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown entries are drawn by getView, so they look the same as the closed spinner.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            try {

                LayoutInflater inflater = LayoutInflater.from(context);

                convertView = inflater.inflate(R.layout.spinner_layout, null);

                holder = new SourceSpinnerViewHolder();

                holder.label =
                        (TextView) convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder = (SourceSpinnerViewHolder) convertView.getTag();
        }
        try {
            // A failure while setting the text is logged under "source adapter". An
            // OutOfMemoryError is also caught and logged under this adapter's toString. The view
            // is returned in either case.
            holder.label.setText(items.get(position).getName());
        } catch (Exception e) {
            ErrorLogger.logError("source adapter", e);
        } catch (OutOfMemoryError ex) {
            ErrorLogger.logError(this.toString(), ex);
        }

        return convertView;
    }

    static class SourceSpinnerViewHolder {
        public TextView label;
    }


}
