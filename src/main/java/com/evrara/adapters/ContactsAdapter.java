/*
 * Lists contacts as checkboxes, narrowed by a name filter, and tracks which ones the user has
 * checked. Contacts arrive through addContacts into source. filter rebuilds filtered from source
 * and notifies the list, and getView binds rows from filtered only. Checked contacts go into
 * selected, which survives filter changes, and a row shows as checked when selected holds a
 * contact with the same id. filtered starts empty, so nothing shows until filter or addContacts
 * runs.
 */
package com.evrara.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evrara.R;
import com.evrara.model.Contact;

import java.util.ArrayList;

/**
 * Adapter that shows checked list of contacts, filters them according to user input
 */
public class ContactsAdapter extends BaseAdapter {

    public static class ContactViewHolder {
        CheckBox checkBox;
    }

    Context context;
    /**
     * source is the caller's list; filtered is the subset currently shown, and every position in
     * this adapter indexes it.
     */
    ContactList source, filtered;
    String query;
    public ContactList selected;

    public ContactsAdapter(Context context, ContactList list) {
        this.context = context;

        source = list;
        filtered = new ContactList();
        selected = new ContactList();
        query = "";
    }

    public Contact getContact(int position) {
        return filtered.contacts.get(position);
    }

    // filter source contacts
    public void filter(String q) {
        filtered.contacts.clear();
        if (q.isEmpty() || q.length() < 1) {
            filtered.contacts.addAll(source.contacts);
            query = "";
        } else {
            // Example: q " AN " becomes "an", which matches the names "Anna" and "Dan"; names are
            // lowercased but not trimmed. The stored query is reapplied by addContacts.
            query = q.toLowerCase().trim();

            String name;
            for (int i = 0; i < source.contacts.size(); i++) {
                name = source.contacts.get(i).name.toLowerCase();
                if (name.contains(query))
                    filtered.add(source.contacts.get(i));
            }
        }
        notifyDataSetChanged();
    }

    // called by AsyncTask when new contacts data was loaded
    public void addContacts(ArrayList<Contact> items) {
        source.contacts.addAll(items);
        // run filter on new dataset, which will notify dataset changed
        filter(query);
    }

    public boolean isSelected(Contact c) {
        // Matches by id rather than by object, so a contact counts as selected when any selected
        // entry shares its id.
        return selected.findById(Integer.parseInt(c.id)) != null;
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        return Long.parseLong(getContact(position).id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.contact_item, parent, false);

            holder = new ContactViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chk_contact);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        holder.checkBox.setText(filtered.contacts.get(position).toString());
        // The contact id becomes the checkbox's view id, and the listener below uses it to find
        // the contact in filtered, so only currently shown contacts can be toggled.
        holder.checkBox.setId(Integer.parseInt(filtered.contacts.get(position).id));
        holder.checkBox.setChecked(isSelected(filtered.contacts.get(position)));

        holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Contact c = filtered.findById(buttonView.getId());
                // The isSelected check keeps the same id from being added to selected twice.
                if (c != null && isChecked && !isSelected(c)) {
                    selected.add(c);
                } else if (c != null && !isChecked) {
                    selected.remove(c);
                }
            }
        });

        return convertView;
    }
}
