/*
 * Shows named items as multiple-choice rows in the platform's checked-text row layout. Each row
 * gets only its text; the check mark is left to the list's own choice handling.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.evrara.model.NamedItemList;

import java.util.ArrayList;
import java.util.List;

public class CheckboxAdapter extends ArrayAdapter<NamedItemList.NamedItem> {
    private Context context;
    private List<NamedItemList.NamedItem> items = new ArrayList<NamedItemList.NamedItem>();
    /**
     * One holder field shared by all calls; during getView it points only at the holder of the row
     * being bound.
     */
    private CheckboxViewHolder viewHolder;
    private ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();

    public CheckboxAdapter(Context context, ArrayList<NamedItemList.NamedItem> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the inflater does not apply the layout parameters set on
            // the row's root in the XML.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, null);
            viewHolder = new CheckboxViewHolder();
            viewHolder.label = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CheckboxViewHolder) convertView.getTag();
        }
        // Only the label text is set on each bind, so a recycled row's checked state is not
        // changed here.
        viewHolder.label.setText(items.get(position).getName());
        return convertView;
    }

    static class CheckboxViewHolder {
        public CheckedTextView label;
    }
}
