/*
 * Reads the device contacts in the background and feeds them to a ContactsAdapter in batches.
 * execute takes a name condition. doInBackground queries contacts sorted by display name and, for
 * each contact that has a phone number, queries its phone rows and builds one Contact per phone.
 * After each contact row it publishes progress. On the UI thread, showProgress hands the buffered
 * results to the adapter once at least 100 are waiting and shows a "processed/total" label.
 * onPostExecute delivers the rest and hides the label; results is the buffer both threads share.
 */
package com.evrara.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.evrara.model.Contact;

import java.util.ArrayList;

/**
 * AsyncTask to load contacts list and pass result to adapter. Will update progressView's text
 * with number of contacts processed so far.
 */
public class ContactsLoadTask extends AsyncTask<String, Void, Void> {
    Context context;
    /**
     * total is the number of contact rows returned, including those without a phone, and processed
     * counts every row visited, so processed reaches total at the end.
     */
    int total, processed;
    public TextView progressView;
    ContactsAdapter adapter;
    private ArrayList<Contact> results;

    public ContactsLoadTask(Context context, ContactsAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        results = new ArrayList<>();
        processed = total = 0;
        progressView = null;
    }

    // load contacts is background
    protected Void loadContacts(String[] params) {
        // params[0] is required; an empty string loads all contacts.
        String condition = params[0];

        ContentResolver cr = context.getContentResolver();

        Uri uri = ContactsContract.Contacts.CONTENT_URI;

        String[] select = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER
        };

        String where = null;
        String[] selectionArgs = null;

        // use condition to search by name, or skip it to search all
        if (condition.length() > 0) {
            where = ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
            // The condition is bound unchanged, so LIKE only matches partial names if the caller
            // includes % or _ wildcards.
            selectionArgs = new String[]{condition};
        }

        String order = ContactsContract.Contacts.DISPLAY_NAME + " ASC";

        Cursor contacts = cr.query(uri, select, where, selectionArgs, order);

        total = contacts.getCount();

        if (contacts != null && contacts.getCount() > 0) {
            while (contacts.moveToNext()) {
                // first of all, check if there is a phone
                String phone_flag = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER is read as a string and parsed; contacts without a phone
                // produce no Contact but still count as processed.
                if (Integer.parseInt(phone_flag) > 0) {
                    String id = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // get every phone
                    Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);

                    if (phones != null && phones.getCount() > 0) {
                        while (phones.moveToNext()) {
                            // The Contact id is the phone row's _ID, not the contact's _ID. A
                            // contact with two numbers therefore yields two entries with distinct
                            // ids and the same name.
                            String contactId = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

                            String phone_label = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                            // getTypeLabel returns the stored custom label for a custom type, and
                            // the standard label for that type otherwise.
                            phone_label = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
                                    phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)), phone_label);

                            String phone_value = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            Contact contact = new Contact(contactId, name, phone_value, phone_label);
                            synchronized (results) {
                                results.add(contact);
                            }
                        }
                    }
                    if (phones != null) {
                        phones.close();
                    }
                }

                // update progress
                processed++;
                publishProgress();
            }

        }

        // close cursor
        if (contacts != null) {
            contacts.close();
        }

        return null;
    }

    // pass results to adapter
    protected void deliverResults(Void v) {
        // Runs on the UI thread after loading ends and receives whatever showProgress has not yet
        // delivered, possibly fewer than 100 contacts.
        adapter.addContacts(results);
        results.clear();
        if (progressView != null) {
            progressView.setText("");
            progressView.setVisibility(View.GONE);
        }
    }

    // update progressView label
    protected void showProgress(Void ... params) {
        // Runs on the UI thread; results is also filled by the background thread, so copying and
        // clearing it hold its lock.
        int s = results.size();

        // Each batch holds at least 100 contacts, and it can hold more because progress updates
        // run after they are published and more contacts may have arrived meanwhile.
        if (s >= 100) {
            synchronized (results) {
                adapter.addContacts(results);
                results.clear();
            }

            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
                String msg = "Loading...(" + processed + "/" + total + ")";
                progressView.setText(msg);
            }
        }
    }

    // There are background job, UI-interaction job ans finish-job methods
    @Override
    protected Void doInBackground(String ... params) {
        return loadContacts(params);
    }

    @Override
    protected void onPostExecute(Void v) {
        deliverResults(v);
    }

    @Override
    protected void onProgressUpdate(Void ... params) {
        showProgress(params);
    }

}
