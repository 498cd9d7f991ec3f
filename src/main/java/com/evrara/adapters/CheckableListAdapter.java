/*
 * Shows chapter names in the platform's multiple-choice row layout, whose root is a checked text
 * view. Each row is inflated once and its label kept in a holder tag for reuse.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.evrara.model.SubjectList;

import java.util.ArrayList;

public class CheckableListAdapter extends ArrayAdapter<SubjectList.Chapter> {

    private Context context;
    private CheckableHolder holder;
    private ArrayList<SubjectList.Chapter> items = new ArrayList<>();

    public CheckableListAdapter(Context context, ArrayList<SubjectList.Chapter> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);
            holder = new CheckableHolder();
            // The platform layout's root carries this id, so the lookup returns the root
            // CheckedTextView itself.
            holder.label = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (CheckableHolder) convertView.getTag();
        }
        holder.label.setText(items.get(position).getName());
        // This sets the view's selected state, not its checked state; checking is not touched
        // here.
        holder.label.setSelected(true);

        return convertView;
    }

    static class CheckableHolder {
        CheckedTextView label;
    }
}
