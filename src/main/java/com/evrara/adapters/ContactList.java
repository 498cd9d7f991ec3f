/*
 * Keeps contacts in insertion order and finds one by numeric id; ContactsAdapter uses one instance
 * each for its source, filtered and selected lists.
 */
package com.evrara.adapters;

import com.evrara.model.Contact;

import java.util.ArrayList;

/**
 * Class that wraps contacts ArrayList
 */
public class ContactList{
    public ArrayList<Contact> contacts;
    public ArrayList<String> names;

    public ContactList() {
        contacts = new ArrayList<>();
    }

    public int size() {
        return contacts.size();
    }

    /**
     * Linear scan that returns the first contact whose string id parses to id, or null; a
     * non-numeric id throws NumberFormatException.
     */
    public Contact findById(int id) {
        for (int i = 0; i < size(); i++) {
            if (Integer.parseInt(contacts.get(i).id)==id) {
                return contacts.get(i);
            }
        }
        return null;
    }

    public void add(Contact c) {
        contacts.add(c);
    }

    public void remove(Contact c) {
        contacts.remove(c);
    }

}
