/*
 * Shows banks grouped into sections in an expandable list, fetched once with a POST request
 * through the shared Volley queue and filtered locally as the user types. onCreate wires the
 * SearchView and calls loadBankList; the success callback keeps the full list in bankList, builds
 * the adapter and attaches the click listeners. filterBanks rebuilds the adapter from bankList on
 * every query change, submit or close. Groups stay open because expandAllGroups runs after each
 * adapter swap and group clicks are consumed. Tapping a bank passes its name, IFSC and child id to
 * BankDetailsActivity and closes this screen, while a failed request shows a dialog whose Retry
 * button sends it again.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.adapters.BankExpandableListAdapter;
import com.evrara.model.BankList;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BankNameListActivity extends AppCompatActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener,
                                                       Response.ErrorListener, Response.Listener {

    /**
     * Replaced on every response and every filter pass, and null until the first successful
     * response; expandAllGroups checks for that null.
     */
    private BankExpandableListAdapter bankAdapter;
    /**
     * Unfiltered sections from the last response. filterBanks always starts from this list and
     * falls back to it on empty text, so it must not be replaced with a filtered copy.
     */
    private ArrayList<BankList.BankSection> bankList;
    private ExpandableListView bankListView;

    // method to expand all groups
    private void expandAllGroups() {
        // The query and close callbacks can fire before any data has arrived, and a missing
        // adapter then means there is nothing to expand.
        if (bankAdapter == null) {
            return;
        }
        // Reads the current adapter's group count, so after filtering only the remaining sections
        // are expanded.
        for (int i = 0; i < bankAdapter.getGroupCount(); i++) {
            bankListView.expandGroup(i);
        }
    }

    /**
     * Only the bank list request code triggers a reload; any other code just closes the dialog.
     */
    private void onRetryClicked(int mRequestCode, DialogInterface dialog, int which) {

        if (mRequestCode == ApiConstants.Endpoints.RequestCodes.bankListRequestCode) {
            loadBankList();
        }

        dialog.dismiss();
    }

    /**
     * Display Error dialog.
     */
    private void showErrorDialog(String message, final Activity activity, final int mRequestCode) {
        // Retry hands the failed request's code to onRetryClicked so it can reissue the matching
        // request.
        new AlertDialog.Builder(activity, 3)
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> BankNameListActivity.this.onRetryClicked(mRequestCode, dialog, which))
                .show();
    }

    /**
     * Handles a tap on a bank row; returning true marks the click as consumed.
     */
    private boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            Object bank = bankAdapter.getChild(groupPosition, childPosition);
            // The child's string form is "name:ifsc"; the limit -1 keeps an empty IFSC part (the
            // "Other" bank), so index 1 is there.
            final String[] bankNameIfcs = bank.toString().split(":", -1);
            Intent intent = new Intent(BankNameListActivity.this, BankDetailsActivity.class);
            intent.putExtra("bankName", bankNameIfcs[0]);
            intent.putExtra("ifsc", bankNameIfcs[1] != null ? bankNameIfcs[1] : "");
            // The adapter's child id is sent as text under the bankID key.
            intent.putExtra("bankID", String.valueOf(bankAdapter.getChildId(groupPosition, childPosition)));
            startActivity(intent);
            // Finishing removes this list from the back stack, so going back from the details
            // screen does not return here.
            finish();
            return true;

        }

    /**
     * Returning true consumes every group tap, so a section never collapses on click; together
     * with expandAllGroups, every shown section stays open.
     */
    private static boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }

    /**
     * Load the bank list.
     */
    private void loadBankList() {

        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.Endpoints.CityInfo.typeKey, "BankList");

        // Without a network no request is queued and the method returns silently, leaving the list
        // empty.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                // The two this arguments are the success and error listeners, and the request code
                // is handed back to both so they can tell this reply apart from others.
                final GsonRequest<BankList> request = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.CityInfo.url, this, this, ApiConstants.Endpoints.RequestCodes.bankListRequestCode, BankList.class);
                request.setShouldCache(false);
                request.setParams(params);
                // Volley's DefaultRetryPolicy with a 30000 ms timeout, 3 retries and a backoff
                // multiplier of 1. Each retry adds its current timeout times 1, so the up to four
                // attempts wait 30, 60, 120 and 240 seconds.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1));

                // The loader appears only once the request is built; either listener dismisses it.
                UiHelper.showLoading(this);

                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    @Override   // Error listener for Volley
    public void onErrorResponse(VolleyError error, int mRequestCode) {
        error.printStackTrace();
        UiHelper.dismissLoading();
        // No dialog is shown once the activity is finishing, because its window may already be
        // gone.
        if (!isFinishing()) {
            // Order matters: in Volley NoConnectionError is a subclass of NetworkError, so it is
            // tested first. Any error that matches none of the checks gets the generic web service
            // message.
            String message = (error instanceof TimeoutError) ? getResources().getString(R.string.timeout_error) :
                    (error instanceof com.android.volley.NoConnectionError) ? getResources().getString(R.string.no_connection) :
                            (error instanceof com.android.volley.AuthFailureError) ? getResources().getString(R.string.auth_failure) :
                                    (error instanceof ServerError) ? getResources().getString(R.string.server_eror) :
                                            (error instanceof NetworkError) ? getResources().getString(R.string.netowork_error) :
                                                    getResources().getString(R.string.webservice_error);

            showErrorDialog(message, BankNameListActivity.this, mRequestCode);

        }
    }


    @Override   // Success listener for Volley
    public void onResponse(Object response, int mRequestCode) {

        try {
            // Responses with another request code or no body are ignored.
            if (mRequestCode == ApiConstants.Endpoints.RequestCodes.bankListRequestCode && response != null) {
                final BankList gsonParser = (BankList) response;

                // A fresh copy becomes the master list that filterBanks reads from.
                bankList = new ArrayList<>();
                bankList.addAll(gsonParser.getBanks());
                bankAdapter = new BankExpandableListAdapter(this,
                        bankList);
                bankListView.setAdapter(bankAdapter);
                bankListView.setTextFilterEnabled(true);

                UiHelper.dismissLoading();

                // Must run after setAdapter, because expandAllGroups reads the new adapter's group
                // count.
                expandAllGroups();

                // The click listeners are attached only once data has loaded.
                bankListView.setOnChildClickListener(this::onChildClick);

                bankListView.setOnGroupClickListener(BankNameListActivity::onGroupClick);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
        } catch (OutOfMemoryError ll) {
            // Out-of-memory errors go to ErrorLogger, tagged with this activity's string form.
            ErrorLogger.logError(this.toString(), ll);
        }
    }


    @Override
    public void onMapResponse(Map params, int mRequestCode) {

    }

    /**
     * Uppercases and trims the query. Only sections whose first character equals the query's first
     * character are searched, and within them only branches whose name contains the whole query
     * are kept. For example, " ab " becomes "AB", so section "A" is scanned and a branch named
     * "ABC BANK" survives, while sections starting with other letters are dropped. Empty text
     * restores the full list.
     */
    public void filterBanks(String text) {

        try {
            text = text.toUpperCase().trim();

            if (!text.isEmpty()) {
                ArrayList<BankList.BankSection> newList = new ArrayList<>();

                for (BankList.BankSection gList : bankList) {
                    // A fresh list per section, so each section gets only its own matches.
                    ArrayList<BankList.BankSection.BankBranch> newFilterChild = new ArrayList<>();
                    // The match is case-sensitive against the uppercased query, so a section label
                    // must start with that same character to be searched.
                    if (gList.section.substring(0, 1).equals(text.substring(0, 1))) {
                        for (int i = 0; i < gList.getBranches()
                                .size(); i++) {
                            if (gList.getBranches().get(i)
                                    .getName().contains(text)) {
                                newFilterChild.add(gList.getBranches().get(i));
                            }
                        }
                        // Sections with no matching branch are left out rather than shown empty.
                        if (newFilterChild.size() > 0) {
                            newList.add(
                                    new BankList.BankSection(
                                            gList.getSection(),
                                            newFilterChild));
                        }
                    }
                }
                // A new adapter is set instead of changing the old one's data, so filtering never
                // alters bankList itself.
                bankAdapter = new BankExpandableListAdapter(this, newList);
                bankAdapter.notifyDataSetChanged();
                bankListView.setAdapter(bankAdapter);
            } else {
                bankAdapter = new BankExpandableListAdapter(this, bankList);
                bankAdapter.notifyDataSetChanged();
                bankListView.setAdapter(bankAdapter);
            }
            expandAllGroups();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onClose() {
        // Clearing the search restores the full list.
        filterBanks("");
        expandAllGroups();
        // Returning false lets the SearchView run its default close handling.
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_bank_name_list);
            AppUtils.showAlert(getResources().getString(R.string.bank_list_title), this);

            bankListView = (ExpandableListView) findViewById(R.id.lvBankName);

            // initializing the search-view
            final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
            final SearchView searchView = (SearchView) findViewById(R.id.search);
            // Links the view to this activity's searchable configuration from the SearchManager.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setQueryHint(getResources().getString(R.string.search_here));
            // Keeps the search field expanded instead of collapsed to an icon.
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);

            // The list view must already be bound, because the success callback sets its adapter.
            loadBankList();

            com.analytics.tracking.SessionTracker.onPageView();
            com.analytics.tracking.SessionTracker.logEvent("Bank Name View");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        filterBanks(newText);
        expandAllGroups();
        // Returning false keeps SearchView's default suggestion handling.
        return false;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // filterBanks expands groups again after it swaps the adapter, so the filtered sections
        // end up open. Returning false lets SearchView do its default submit handling.
        expandAllGroups();
        filterBanks(query);
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Each start is paired with the matching end calls in onStop.
        com.analytics.tracking.SessionTracker.startSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

        com.analytics.tracking.SessionTracker.endSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
