/*
 * Lists named items as topics and highlights the row at the selected position, leaving every other
 * row white. setSelectedPosition stores the index and calls notifyDataSetChanged, which makes the
 * list call getView again for visible rows. With the default of 0 the first row starts
 * highlighted, and -1 highlights none.
 */
package com.evrara.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.NamedItemList.NamedItem;

import java.util.ArrayList;
import java.util.List;

public class TopicSelectAdapter extends ArrayAdapter<NamedItem> {

    private int selectedColor = Color.parseColor("#03a9f4");
    /**
     * Default 0 means row 0 is highlighted before any call to setSelectedPosition.
     */
    private int selectedPosition;


    private Context context;
    private List<NamedItem> items = new ArrayList<>();
    /**
     * Reassigned on each getView call to the holder of the row being bound.
     */
    private TopicSelectHolder holder;


    public TopicSelectAdapter(Context context, List<NamedItem> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        // inform the view of this change
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.row_simple_list_item, null);
            holder = new TopicSelectHolder();
            holder.label = (TextView) convertView.findViewById(R.id.textView1);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.llLayout);
            convertView.setTag(holder);
        } else {
            holder = (TopicSelectHolder) convertView.getTag();
        }

        holder.label.setText(items.get(position).getName());

        // Each branch sets both backgrounds, so a recycled row drops a highlight from its earlier
        // position; with 2 selected, only row 2 is coloured.
        if (selectedPosition != -1 && position == selectedPosition) {
            holder.layout.setBackgroundColor(selectedColor);
            holder.label.setBackgroundColor(selectedColor);
        } else {
            holder.layout.setBackgroundColor(Color.WHITE);
            holder.label.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    static class TopicSelectHolder {
        public TextView label;
        public LinearLayout layout;
    }
}
