/*
 * Lets the user narrow a list of queries by area, board, class and subject, then opens
 * QueriesActivity with the chosen option ids. On creation it posts four filter requests, and their
 * results come back through onResponse. That method tells them apart by request code, copies each
 * option list and wraps it in an adapter of its own. A radio group picks which adapter the single
 * shared ListView shows, and each tab installs a click listener that records the picked id and
 * name in fields and rewrites the summary text. The apply button reads those fields, sends a
 * tracking event, stores the area, and passes the ids on as intent extras.
 */
package com.evrara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrara.R;
import com.evrara.adapters.FilterableListAdapter;
import com.evrara.adapters.HighlightListAdapter;
import com.evrara.adapters.HighlightListAdapterAlt;
import com.evrara.adapters.HighlightListAdapterFixed;
import com.evrara.model.OptionList;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.HitBuilders;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own radio group, apply button and network callbacks, so every
 * request result and click lands in methods of this one instance.
 */
public class QueriesFilterActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, Response.ErrorListener, Response.Listener {
    //Google analytics

    private com.google.android.gms.analytics.Tracker analyticsTracker;
    AppPreferences userPrefs;
    private MoEHelper moEHelper;


    RadioGroup filterOptionGroup;
    RadioButton areaRadio, cityRadio, boardRadio, classRadio, subjectRadio;
    /**
     * Which tab the list currently shows: "area", "board", "class" or "subject". The board
     * response reads it to decide whether to attach its adapter.
     */
    String selectedFilterType;
    ListView generalListView;
    TextView emptyText, selectedText;
    TextView applyButton;
    HighlightListAdapter boardAdapter;
    HighlightListAdapterAlt classAdapter;
    HighlightListAdapterFixed subjectAdapter;
    FilterableListAdapter areaAdapter;
    ArrayList<OptionList.Option> areaItems;
    /**
     * Ids of the current picks. Each starts empty and stays empty until an item is tapped, and
     * these empty strings are what onClick passes on for filters left unpicked. The city id is
     * never assigned in this class.
     */
    String selectedAreaId = "", selectedBoardId = "", selectedClassId = "", selectedSubjectId = "", selectedCityId = "";
    /**
     * Names of the current picks, joined with single spaces into selectedText. With area "North"
     * and board "B" picked and nothing else, the text is "North B" followed by three spaces, one
     * for each of the empty class, subject and city names.
     */
    String selectedAreaName = "", selectedBoardName = "", selectedClassName = "", selectedSubjectName = "", selectedCityName = "";
    /**
     * Set to true on the first board or class tap and never reset anywhere in this class.
     */
    boolean boardChosen = false, classChosen = false;
    /**
     * Option lists from the server, read by position in the click listeners. They stay null until
     * their response arrives, and each later response replaces the list with a new one.
     */
    private ArrayList<OptionList.Option> boardItems, classItems, subjectItems;

    /**
     * Requests the area options. The POST carries the filter type and request type as form
     * parameters and goes to the area endpoint, while the other three loaders share the tutor
     * query filter endpoint.
     */
    public void loadAreas() {
        Map<String, String> mParams = new HashMap<>();
        mParams.put(ApiConstants.Endpoints.TutorQueryFilter.filterTypeKey, "Areas");
        mParams.put(ApiConstants.Endpoints.TutorQueryFilter.typeKey, "Filters");

        if (NetworkUtils.isConnected(this)) {
            GsonRequest<OptionList> gsonRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.AreaRequest.url, this, this, ApiConstants.Endpoints.RequestCodes.areasRequestCode, OptionList.class);
            // Caching is off, so each opening of this screen fetches fresh options.
            gsonRequest.setShouldCache(false);
            gsonRequest.setParams(mParams);
            // The first try waits 30 s. With 3 retries and a backoff multiplier of 1.0, Volley
            // doubles the timeout each time, so the tries wait 30, 60, 120 and 240 s before the
            // error callback runs.
            gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            // Shows the loading indicator. In onResponse only the class and subject branches
            // dismiss it, and errors and map responses dismiss it too.
            UiHelper.showLoading(this);
            VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
        } else
            UiHelper.showAlert("Connect your internet", this);

    }


    /**
     * Shared by all four requests. Any failure hides the loading indicator and shows the same
     * connectivity alert, whichever request code failed.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        UiHelper.dismissLoading();
        UiHelper.showAlert(getResources().getString(R.string.internet_alert), this);
    }

    /**
     * Routes a parsed result by its request code. Each branch returns quietly on a null response
     * or a null option list, which leaves the earlier list and adapter in place. Otherwise it
     * copies the options one by one into a new list and builds the adapter type for that tab.
     */
    @Override
    public void onResponse(Object response, int requestId) {
        if (requestId == ApiConstants.Endpoints.RequestCodes.boardsRequestCode) {
            if (response == null) {
                return;
            }
            OptionList filterList = (OptionList) response;
            if (filterList.getOptions() == null) {
                return;
            }
            boardItems = new ArrayList<>();
            for (int i = 0; i < filterList.getOptions().size(); i++) {
                OptionList.Option item = filterList.getOptions().get(i);
                boardItems.add(item);
            }
            boardAdapter = new HighlightListAdapter(this, boardItems);
            // The board tab is the default, so its data may arrive while the board tab is already
            // showing with a null adapter, and attaching here fills it. If another tab is showing,
            // the adapter is only stored and gets attached when the board tab is next picked.
            if (!"board".equals(selectedFilterType)) return;
            generalListView.setAdapter(boardAdapter);
            // This first board listener sets boardChosen and refreshes selectedText, like the
            // listener set when the board tab is picked.
            generalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedBoardId = boardItems.get(position).getOptionId();
                    boardAdapter.setSelectedPosition(position);
                    boardChosen = true;
                    selectedBoardName = boardItems.get(position).getName();
                    selectedText.setText(selectedAreaName + " " + selectedBoardName + " " + selectedClassName + " " + selectedSubjectName + " " + selectedCityName);

                }
            });

        } else if (requestId == ApiConstants.Endpoints.RequestCodes.classesRequestCode) {
            // Classes and subjects dismiss the loading indicator before the null checks, so it is
            // hidden even when the result carries no options.
            UiHelper.dismissLoading();
            if (response == null)
                return;
            OptionList filterList = (OptionList) response;
            if (filterList.getOptions() == null) {
                return;
            }
            classItems = new ArrayList<OptionList.Option>();
            for (int i = 0; i < filterList.getOptions().size(); i++) {
                OptionList.Option item = filterList.getOptions().get(i);
                classItems.add(item);
            }
            classAdapter = new HighlightListAdapterAlt(this, classItems);
        } else if (requestId == ApiConstants.Endpoints.RequestCodes.subjectsRequestCode) {
            UiHelper.dismissLoading();
            if (response == null)
                return;
            OptionList filterList = (OptionList) response;
            if (filterList.getOptions() == null) {
                return;
            }
            subjectItems = new ArrayList<OptionList.Option>();
            for (int i = 0; i < filterList.getOptions().size(); i++) {
                OptionList.Option item = filterList.getOptions().get(i);
                subjectItems.add(item);
            }
            subjectAdapter = new HighlightListAdapterFixed(this, subjectItems);
        } else if (requestId == ApiConstants.Endpoints.RequestCodes.areasRequestCode) {
            if (response == null)
                return;
            OptionList filterList = (OptionList) response;
            if (filterList.getOptions() == null) {
                return;
            }

            areaItems = new ArrayList<OptionList.Option>();
            for (int i = 0; i < filterList.getOptions().size(); i++) {
                OptionList.Option item = filterList.getOptions().get(i);
                areaItems.add(item);
            }
            // The area list gets the filterable adapter type, while boards, classes and subjects
            // each use a highlight adapter.
            areaAdapter = new FilterableListAdapter(this, areaItems);
        }
    }

    /**
     * Map-shaped results are used here only to hide the loading indicator.
     */
    @Override
    public void onMapResponse(Map responseMap, int requestId) {

        UiHelper.dismissLoading();
    }

    /**
     * Requests the board options. It shows no loading indicator, and its parameters are written to
     * the error log before sending.
     */
    public void loadBoards() {
        Map<String, String> mParams = new HashMap<>();
        mParams.put(ApiConstants.Endpoints.TutorQueryFilter.filterTypeKey, "Boards");
        mParams.put(ApiConstants.Endpoints.TutorQueryFilter.typeKey, "Filters");
        Log.e("TutorBoardWSParams", mParams.toString());
        if (NetworkUtils.isConnected(this)) {
            GsonRequest<OptionList> gsonRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.TutorQueryFilter.url, this, this, ApiConstants.Endpoints.RequestCodes.boardsRequestCode, OptionList.class);
            gsonRequest.setShouldCache(false);
            gsonRequest.setParams(mParams);
            gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
        } else
            UiHelper.showAlert("Connect your internet", this);
    }

    /**
     * Requests the class options and shows the loading indicator, which the class branch of
     * onResponse dismisses.
     */
    public void loadClasses() {
        Map<String, String> mParams = new HashMap<>();
        mParams.put(ApiConstants.Endpoints.TutorQueryFilter.filterTypeKey, "Classes");
        mParams.put(ApiConstants.Endpoints.TutorQueryFilter.typeKey, "Filters");
        Log.e("classParams", mParams.toString());
        if (NetworkUtils.isConnected(this)) {
            GsonRequest<OptionList> gsonRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.TutorQueryFilter.url, this, this, ApiConstants.Endpoints.RequestCodes.classesRequestCode, OptionList.class);
            gsonRequest.setShouldCache(false);
            gsonRequest.setParams(mParams);
            gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            UiHelper.showLoading(this);
            VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
        } else
            UiHelper.showAlert("Connect your internet", this);
    }

    /**
     * Requests the subject options the same way, logging the parameters under the class tag.
     */
    public void loadSubjects() {
        Map<String, String> mParams = new HashMap<>();
        mParams.put(ApiConstants.Endpoints.TutorQueryFilter.filterTypeKey, "Subjects");
        mParams.put(ApiConstants.Endpoints.TutorQueryFilter.typeKey, "Filters");
        Log.e("classParams", mParams.toString());
        if (NetworkUtils.isConnected(this)) {
            GsonRequest<OptionList> gsonRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.TutorQueryFilter.url, this, this, ApiConstants.Endpoints.RequestCodes.subjectsRequestCode, OptionList.class);
            gsonRequest.setShouldCache(false);
            gsonRequest.setParams(mParams);
            gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            UiHelper.showLoading(this);

            VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
        } else
            UiHelper.showAlert("Connect your internet", this);
    }

    /**
     * Runs when the radio selection changes. Each case records the tab, shows the list, hides the
     * empty text, swaps in that tab's adapter and replaces the click listener, so only one tab's
     * listener is active at a time. The city button has no case and falls to default, which leaves
     * the list as it was.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.radbtn_area:
                selectedFilterType = "area";
                generalListView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                // The adapter is still null if the area response has not arrived yet, so the list
                // stays empty until this tab is picked again after the data lands.
                generalListView.setAdapter(areaAdapter);
                generalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedAreaId = areaItems.get(position).getOptionId();
                        areaAdapter.setSelectedPosition(position);
                        selectedAreaName = areaItems.get(position).getName();
                        // Rebuilds the whole summary from all five names, so changing one pick
                        // keeps the others shown.
                        selectedText.setText(selectedAreaName + " " + selectedBoardName + " " + selectedClassName + " " + selectedSubjectName + " " + selectedCityName);
                    }

                });
                break;

            case R.id.radbtn_board:
                selectedFilterType = "board";
                generalListView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                generalListView.setAdapter(boardAdapter);
                generalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Board, class and subject listeners index their item lists by the tapped
                        // position and tell the adapter which row to highlight.
                        selectedBoardId = boardItems.get(position).getOptionId();
                        boardAdapter.setSelectedPosition(position);
                        boardChosen = true;
                        selectedBoardName = boardItems.get(position).getName();
                        selectedText.setText(selectedAreaName + " " + selectedBoardName + " " + selectedClassName + " " + selectedSubjectName + " " + selectedCityName);
                    }
                });

                break;
            case R.id.radbtn_class:
                selectedFilterType = "class";
                generalListView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                generalListView.setAdapter(classAdapter);
                generalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedClassId = classItems.get(position).getOptionId();
                        classAdapter.setSelectedPosition(position);
                        classChosen = true;
                        selectedClassName = classItems.get(position).getName();
                        selectedText.setText(selectedAreaName + " " + selectedBoardName + " " + selectedClassName + " " + selectedSubjectName + " " + selectedCityName);
                    }
                });

                break;
            case R.id.radbtn_subject:
                selectedFilterType = "subject";
                generalListView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                generalListView.setAdapter(subjectAdapter);
                generalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        subjectAdapter.setSelectedPosition(position);
                        selectedSubjectId = subjectItems.get(position).getOptionId();
                        selectedSubjectName = subjectItems.get(position).getName();
                        selectedText.setText(selectedAreaName + " " + selectedBoardName + " " + selectedClassName + " " + selectedSubjectName + " " + selectedCityName);
                    }
                });

                break;
            default:
                break;
        }
        // Colours the checked tab's text theme blue and the other three black. If the city button
        // is checked, none of these branches runs and the colours stay as they were.
        if (boardRadio.isChecked()) {
            boardRadio.setTextColor(getResources().getColor(R.color.theme_blue));
            classRadio.setTextColor(getResources().getColor(R.color.Black));
            subjectRadio.setTextColor(getResources().getColor(R.color.Black));
            areaRadio.setTextColor(getResources().getColor(R.color.Black));
        } else if (classRadio.isChecked()) {
            boardRadio.setTextColor(getResources().getColor(R.color.Black));
            classRadio.setTextColor(getResources().getColor(R.color.theme_blue));
            subjectRadio.setTextColor(getResources().getColor(R.color.Black));
            areaRadio.setTextColor(getResources().getColor(R.color.Black));
        } else if (subjectRadio.isChecked()) {
            boardRadio.setTextColor(getResources().getColor(R.color.Black));
            classRadio.setTextColor(getResources().getColor(R.color.Black));
            subjectRadio.setTextColor(getResources().getColor(R.color.theme_blue));
            areaRadio.setTextColor(getResources().getColor(R.color.Black));
        } else if (areaRadio.isChecked()) {
            boardRadio.setTextColor(getResources().getColor(R.color.Black));
            classRadio.setTextColor(getResources().getColor(R.color.Black));
            subjectRadio.setTextColor(getResources().getColor(R.color.Black));
            areaRadio.setTextColor(getResources().getColor(R.color.theme_blue));
        }
    }

    /**
     * Only the apply button registers this listener, so any click applies the filter with whatever
     * is picked, empty values included.
     */
    @Override
    public void onClick(View view) {
        // Event properties use the display names, not the ids. A JSONException here is ignored,
        // and the event is sent with whatever properties were added before it.
        JSONObject props = new JSONObject();
        try {
            props.put("Username", userPrefs.getUsername());
            props.put("Board", selectedBoardName);
            props.put("Class", selectedClassName);
            props.put("Subject", selectedSubjectName);
            props.put("Area", selectedAreaName);
        } catch (JSONException e) {
        }
        MoEHelper.getInstance(this).trackEvent("Tutor Filter", props);
        // Only the area pick is saved to preferences, as both name and id. Board, class and
        // subject travel only in the intent.
        userPrefs.setTutorArea(selectedAreaName);
        userPrefs.setTutorAreaId(selectedAreaId);
        Intent intent = new Intent(QueriesFilterActivity.this, QueriesActivity.class);
        Bundle extras = new Bundle();
        // Extra keys come from string resources, so the receiving activity must read them with the
        // same resource strings. Unpicked filters are sent as empty strings.
        extras.putString(getResources().getString(R.string.filter_board), selectedBoardId);
        extras.putString(getResources().getString(R.string.filter_area), selectedAreaId);
        extras.putString(getResources().getString(R.string.filter_class), selectedClassId);
        extras.putString(getResources().getString(R.string.filter_subject), selectedSubjectId);

        intent.putExtras(extras);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back from the results
        // does not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queries_filter);
        userPrefs = new AppPreferences(this);
        moEHelper = new MoEHelper(this);
        analyticsTracker = AnalyticsA.getTracker();
        MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
        // Reports a screen view under a fixed screen name each time the activity is created.
        analyticsTracker.setScreenName("QueriesFilterActivity");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        AppUtils.setupToolbarWithClose("Queries Filter",QueriesFilterActivity.this);
        filterOptionGroup = (RadioGroup) findViewById(R.id.radgrp_filter_option);
        cityRadio = (RadioButton) findViewById(R.id.radbtn_city);
        areaRadio = (RadioButton) findViewById(R.id.radbtn_area);
        boardRadio = (RadioButton) findViewById(R.id.radbtn_board);
        classRadio = (RadioButton) findViewById(R.id.radbtn_class);
        subjectRadio = (RadioButton) findViewById(R.id.radbtn_subject);

        // Checked before the group listener is set, so this does not run onCheckedChanged.
        boardRadio.setChecked(true);
        generalListView = (ListView) findViewById(R.id.listGeneral);

        emptyText = (TextView) findViewById(R.id.txtGeneral);
        selectedText = (TextView) findViewById(R.id.txtDiplaySelected);
        // Shows the initial summary, which is four spaces because every name is still empty.
        selectedText.setText(selectedAreaName + " " + selectedBoardName + " " + selectedClassName + " " + selectedSubjectName + " " + selectedCityName);
        applyButton = (TextView) findViewById(R.id.btnApplyFilter);
        applyButton.setOnClickListener(this);
        // All four requests are queued at once and may complete in any order. Each result only
        // fills its own list and adapter, so the order matters only in that the board list appears
        // as soon as its data arrives.
        loadClasses();
        loadSubjects();
        loadAreas();
        loadBoards();
        filterOptionGroup.setOnCheckedChangeListener(this);

        // The board tab state is set directly below, so it is in place whether or not this call
        // runs onCheckedChanged.
        filterOptionGroup.check(R.id.radbtn_board);
        selectedFilterType = "board";
        generalListView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

    }

    /**
     * Passes new intents on to the push helper.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        moEHelper.onNewIntent(this, intent);
    }

    /**
     * The toolbar home button behaves like the back button, and other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Instance state is saved and restored only for the push helper, so the picked ids and names
     * in the fields do not survive recreation.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        moEHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        moEHelper.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        moEHelper.onSaveInstanceState(outState);
    }

    /**
     * Start and stop are forwarded both to the push helper and to Google Analytics activity
     * reporting, so each reported start has a matching stop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        moEHelper.onStart(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        moEHelper.onStop(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
