/*
 * Adapts a list of Item objects for a Spinner, showing each item's name in the single TextView of
 * spinner_layout. getDropDownView returns getView, so the closed spinner and its drop-down rows
 * share one layout and one binding. Recycled rows reuse the holder kept in their tag.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.ItemList.Item;

import java.util.ArrayList;
import java.util.List;

public class SpinnerItemAdapter2 extends ArrayAdapter<Item> {
    private Context context;
    private List<Item> items;
    /**
     * Carries only the holder of the row the current getView call is binding, and is reassigned on
     * every call.
     */
    private SpinnerViewHolder holder;

    public SpinnerItemAdapter2(Context context,
                               List<Item> list) {
        super(context, 0, list);
        this.context = context;
        this.items = new ArrayList<>();
        this.items = list;

    }
    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching, so the layout's own layout parameters are
            // resolved for that parent.
            convertView = (LayoutInflater.from(context).inflate(
                    R.layout.spinner_layout, parent, false));

            holder = new SpinnerViewHolder();

            holder.textView = (TextView) convertView
                    .findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) convertView
                    .getTag();
        }
        holder.textView.setText(items.get(position).getName());

        return convertView;
    }

    static class SpinnerViewHolder {
        public TextView textView;
    }
}
