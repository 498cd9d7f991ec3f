/*
 * Lets the user pick an institute from a list passed in by the launching intent, with a search box
 * that narrows the list. onCreate creates the preferences store, inflates the layout, wires the
 * toolbar and search view in initViews, then reads the list and binds the adapter in setupList.
 * Both typing and submitting a query send the text to the adapter's filter. Selecting a row writes
 * the institute id and name to preferences and closes the screen.
 */
package com.evrara.activities;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.SearchView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evrara.R;
import com.evrara.adapters.InstituteAdapter;
import com.evrara.models.InstituteListResponse;
import com.evrara.utils.AppUtils;
import com.evrara.utils.AppPreferences;

import java.util.ArrayList;

public class InstituteNameListActivity extends AppCompatActivity implements
        SearchView.OnQueryTextListener, SearchView.OnCloseListener, InstituteAdapter.OnInstituteSelectedListener
{

    private RecyclerView instituteList;
    private ArrayList<InstituteListResponse.Institute> institutes;
    private InstituteAdapter instituteAdapter;
    /**
     * Created first in onCreate so that it exists before any row can be selected.
     */
    private AppPreferences sessionManager;

    private void initViews() {
        AppUtils.setupToolbarWithBack(getResources().getString(R.string.intitute_title), this);
        instituteList = (RecyclerView) findViewById(R.id.recycler_intitutte);
        // The search view gets this activity's searchable configuration from the system search
        // service.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) findViewById(R.id.search);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getResources().getString(R.string.search_here));
        // With iconified-by-default off, the query field stays expanded instead of collapsing to
        // an icon.
        searchView.setIconifiedByDefault(false);
        // This activity receives both query events and close events from the search view.
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
    }

    private void setupList() {
        // The extra is looked up by the text of R.string.intitute_list, so the sender must use the
        // same string as the key. If the extra is missing, the adapter receives null.
        institutes = getIntent().getParcelableArrayListExtra(getResources().getString(R.string.intitute_list));
        instituteAdapter = new InstituteAdapter(this, institutes, this);
        instituteList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        instituteList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        instituteList.setAdapter(instituteAdapter);
    }

    @Override
    public void onItemSelected(InstituteListResponse.Institute institute) {
        // Id and name are written together before finish, so the preferences never hold one
        // without the other.
        sessionManager.setInstituteId(institute.getInstituteId());
        sessionManager.setInstituteName(institute.getInstituteName());
        finish();
    }

    @Override
    public boolean onClose() {
        // Returning false lets the search view carry out its own default close behaviour.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup exceptions are only printed, so the screen can open without a bound list.
        try {
            super.onCreate(savedInstanceState);
            sessionManager = new AppPreferences(InstituteNameListActivity.this);
            setContentView(R.layout.activity_institute_list);
            initViews();
            setupList();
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
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    public boolean onQueryTextChange(String query) {

        // Filter.filter runs in the background and updates the adapter when it finishes. Returning
        // false leaves the search view's default handling in place.
        instituteAdapter.getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Submitting runs the same filter as typing, so pressing enter does not change the result.
        instituteAdapter.getFilter().filter(query);
        return false;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics sessions start here and end in onStop, matching the visible lifetime of the
        // screen.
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
