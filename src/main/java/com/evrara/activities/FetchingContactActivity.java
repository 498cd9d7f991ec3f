/*
 * Lets the user pick phone contacts and have the server text them the stored coupon code. onCreate
 * starts a ContactsLoadTask that works on a ContactsAdapter, filters the adapter as the filter
 * text changes, and wires the done button to submitSelection. submitSelection either cancels on an
 * empty selection, or calls sendSms and sets the selection as the activity result. The screen
 * closes in onResponse only when the server reports status "true".
 */
package com.evrara.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.adapters.ContactList;
import com.evrara.adapters.ContactsAdapter;
import com.evrara.adapters.ContactsLoadTask;
import com.evrara.model.Contact;
import com.evrara.model.StringStatusResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FetchingContactActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {

    ListView contactListView;
    EditText filterField;
    Button doneButton;
    TextView progressView;
    ContactsLoadTask loadTask;
    ContactsAdapter adapter;

    ArrayList<String> selectedContactNames;
    AppPreferences prefs;

    /**
     * An empty selection finishes at once with RESULT_CANCELED. Otherwise the result is set but
     * the screen stays open: it finishes in onResponse after a successful send, and stays open on
     * failure or when there is no network.
     */
    private void submitSelection(View v) {
        if (adapter.selected.contacts.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            try {
                // sendSms only queues the request, so the result below is set before the server
                // replies.
                sendSms();
                Intent returnData = new Intent();
                returnData.putParcelableArrayListExtra("SelectedContacts", adapter.selected.contacts);
                returnData.putStringArrayListExtra("SelectedContact", adapter.selected.names);
                Log.e(" Contacts Array", "" + adapter.selected.contacts);
                setResult(RESULT_OK, returnData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadContacts(String filter) {
        // A load that is still running is cancelled before a new one starts. Any exception from
        // cancel is ignored.
        if (null != loadTask && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            try {
                loadTask.cancel(true);
            } catch (Exception e) {
            }
        }
        try {
            // A null filter becomes the empty string, which is also what onCreate passes for the
            // first load.
            if (null == filter)
                filter = "";
            // A new task is built each time because an AsyncTask instance can run only once.
            loadTask = new ContactsLoadTask(this, adapter);
            loadTask.progressView = progressView;
            loadTask.execute(filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendSms() {
        Map<String, String> params = new HashMap<>();
        // The request body holds a fixed option/task pair, the coupon code from preferences, and
        // then one entry per selected contact.
        params.put("option", "ReferenceCode");
        params.put("task", "sendSMS");
        params.put("code", prefs.getCouponCode());
        for (int i = 0; i < adapter.selected.contacts.size(); i++) {

            // Contacts are sent under indexed keys. For example, two contacts give contact_list[0]
            // and contact_list[1], each holding that Contact's toString().
            params.put("contact_list[" + i + "]", adapter.selected.contacts.get(i).toString());
        }
        Log.e("Params", params.toString());

        if (NetworkUtils.isNetworkAvailable(this)) {
            // The request is tagged requestCode287 so that onResponse acts only on this reply.
            GsonRequest<StringStatusResponse> subjectList = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CommonKeys.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode287, StringStatusResponse.class);
            subjectList.setParams(params);
            // A 30 s first timeout and three retries, with the timeout doubling each time: 30, 60,
            // 120 and 240 s.
            subjectList.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1.0f));
            UiHelper.showLoading(this);
            VolleySingleton.getInstance(this).addToRequestQueue(subjectList);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
        }
    }

    /**
     * On error the loading indicator from sendSms is dismissed before the alert.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.webservice_error), FetchingContactActivity.this);
    }

    @Override
    public void onResponse(Object response, int requestCode) {

        try {
            if (requestCode == ApiConstants.Endpoints.RequestCodes.requestCode287) {
                // The loading indicator is dismissed only for requestCode287, the one request this
                // screen sends.
                UiHelper.dismissLoading();
                if (response == null)
                    return;
                StringStatusResponse statusResponse = (StringStatusResponse) response;
                // Status is a string compared case-insensitively, so "TRUE" also counts. A null
                // status throws, is caught below, and shows no toast.
                if (statusResponse.getStatus().equalsIgnoreCase("true")){
                    Toast.makeText(FetchingContactActivity.this,"Shared the Message Successfully",Toast.LENGTH_LONG).show();
                    // Finishing here delivers the RESULT_OK data that submitSelection set earlier.
                    finish();
                }else {

                    Toast.makeText(FetchingContactActivity.this,"SMS not Sent!!",Toast.LENGTH_LONG).show();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onMapResponse(Map map, int status) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1100 with RESULT_OK is handled. The returned names replace
        // selectedContactNames.
        if (requestCode == 1100 && resultCode == RESULT_OK) {
            ArrayList<Contact> selectedContacts = data.getParcelableArrayListExtra("SelectedContacts");
            selectedContactNames = data.getStringArrayListExtra("SelectedContact");
            String rString = "";
            for (int i = 0; i < selectedContacts.size(); i++) {
                rString += (i + 1) + ". " + selectedContacts.get(i).toString();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_display);
        AppUtils.setupToolbarWithBack(getResources().getString(R.string.contacts), this);
        prefs = new AppPreferences(this);

        contactListView = (ListView) findViewById(R.id.lst_contacts_chooser);
        doneButton = (Button) findViewById(R.id.btn_done);
        filterField = (EditText) findViewById(R.id.txt_filter);
        progressView = (TextView) findViewById(R.id.txt_load_progress);

        // The adapter starts from a new ContactList, and the same adapter is handed to each
        // ContactsLoadTask.
        adapter = new ContactsAdapter(this, new ContactList());
        contactListView.setAdapter(adapter);

        loadContacts("");

        filterField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence filterText, int start,
                                      int before, int count) {
                // Typing filters the adapter directly rather than starting a new load task.
                adapter.filter(filterText.toString());
            }
        });

        doneButton.setOnClickListener(v -> submitSelection(v));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are reported in onStart and onStop, so each visible period is
        // paired.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
