/*
 * Walks a user through building a scheduled test: board, then class, subject, sub-subject and
 * chapters, then a date and a time, and finally posts the test to the server. A radio group acts
 * as a row of tabs. Each tab shows its own panel and swaps its adapter and item-click listener
 * onto one shared list. Each list click stores the chosen value in a selection field and fires the
 * load for the next step, which reads that field. Every request reports back through onResponse or
 * onErrorResponse, tagged with a request code that selects the branch to run. The retry dialog
 * uses the same code to rerun the failed step.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.adapters.BoardAdapter;
import com.evrara.adapters.ChapterAdapter;
import com.evrara.adapters.CheckableListAdapter;
import com.evrara.adapters.ClassAdapter;
import com.evrara.adapters.HighlightListAdapter2;
import com.evrara.adapters.SelectableListAdapter;
import com.evrara.model.ChatMessage;
import com.evrara.model.NamedItemList;
import com.evrara.model.SubjectFilters;
import com.evrara.model.SubjectList;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.moe.pushlibrary.MoEHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for scheduling a test.
 */
public class AddTestActivity extends AppCompatActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, Response.ErrorListener, Response.Listener {

    /**
     * Filled in onClick from the chapter rows ticked when the add button is pressed, and cleared
     * at the start of each press; addTest sends every entry as its own indexed form field.
     */
    private List<String> chapterIds = new ArrayList<>();

    /**
     * Created in onCreate before initViews and loadBoards run; it supplies the user id sent with
     * most requests and the username attached to the add-test tracking events.
     */
    private AppPreferences session;

    /**
     * Rebuilt from each filter response; the item-click listeners look entries up by list
     * position, so each list must stay in the same order as the adapter built from it.
     */
    private ArrayList<NamedItemList.NamedItem> boards, classes, subjects;

    /**
     * Both come from SubjectList responses; sub-subjects reuse the Chapter type, and a row
     * position in chaptersList is used directly as an index into chapters in onClick.
     */
    private ArrayList<SubjectList.Chapter> subSubjects, chapters;
    /**
     * Each adapter stays null until its response arrives; onCheckedChanged attaches whichever one
     * belongs to the tab being shown.
     */
    private SelectableListAdapter boardAdapter;
    private SelectableListAdapter classAdapter;
    private SelectableListAdapter subjectAdapter;
    /**
     * Bound to chaptersList, a separate list in multiple-choice mode, not to the shared
     * generalList the other steps use.
     */
    private CheckableListAdapter chapterAdapter;
    private HighlightListAdapter2 subSubjectAdapter;
    /**
     * An empty string means the step has not been chosen yet; the tab hints and the validation in
     * onClick both test for length above zero. The board holds a lower-cased name, while the other
     * three hold ids.
     */
    private String selectedBoard = "", selectedClass = "", selectedSubject = "",
            selectedSubSubject = "";
    private TextView boardLabel, classLabel, subjectLabel, subSubjectLabel, chapterLabel, generalHint,
            testTimeLabel, testDateLabel, dateShowText, addTestButton, chapterHint;
    /**
     * generalList is shared by the board, class, subject and sub-subject tabs; chaptersList is
     * only for chapters.
     */
    private ListView chaptersList, generalList;
    private EditText amountEdit;
    private RadioGroup filterOptionGroup;
    private RadioButton boardRadio, classRadio, subjectRadio, subSubjectRadio,
            chapterRadio, scheduleRadio;
    /**
     * Container for the time entry, shown only on the schedule tab.
     */
    private LinearLayout timeLayout;
    /**
     * year, month and day start as today in initViews and follow the picker afterwards; month is
     * zero-based as in Calendar, so it is offset by one wherever it is written out as text.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Human-readable date shown in dateShowText; it is not sent to the server.
     */
    private String formattedDate;
    /**
     * Stays null until a date is picked; addTest sends it as the exam date. onClick only reaches
     * addTest once dateShowText has text, and only this listener fills that text.
     */
    private StringBuilder rawDate;

    /**
     * Called by the date picker built in onCreateDialog; it turns the picked date into both the
     * value sent to the server and the text shown on screen.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener
            = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // Keeps the fields in step with the picked date.
            AddTestActivity.this.year = year;
            AddTestActivity.this.month = monthOfYear;
            AddTestActivity.this.day = dayOfMonth;

            // Builds the text without zero padding. Picking the third month gives monthOfYear 2,
            // which is written as 3, so the result looks like year-3-day with single digits left
            // as they are.
            rawDate = new StringBuilder()
                    .append(AddTestActivity.this.year).append("-")
                    .append((AddTestActivity.this.month + 1)).append("-").append(AddTestActivity.this.day);

            // Parses the unpadded text back into a Date; SimpleDateFormat accepts one-digit month
            // and day numbers against MM and dd, so a text such as year-3-5 parses.
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            Date d1;

            try {
                d1 = format1.parse(rawDate.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                d1 = null;
            }

            // Reformats for display as a two-digit day, a short month name in the default locale
            // and the year, so day 5 of the third month reads 05 Mar followed by the year.
            SimpleDateFormat format2 = new SimpleDateFormat("dd MMM yyyy");
            formattedDate = format2.format(d1);

            // A non-empty dateShowText is the test onClick uses to decide that a date has been
            // chosen.
            dateShowText.setText(formattedDate);
        }
    };

    /**
     * Builds a cancelable alert with a single Retry button. The request code passed in picks which
     * load or submit to rerun, so the failed step is sent again using the current selection
     * fields. A code not in the chain just closes the dialog.
     */
    private void showErrorDialog(String message, Activity activity, final int requestCode) {
        //function for showing the alert dialog..

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        alertDialog.setMessage(message);
        alertDialog.setTitle("Alert !");
        alertDialog.setIcon(R.drawable.nabu);
        alertDialog.setCancelable(true);
        alertDialog.setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each code here matches the code given to the GsonRequest in the method it calls,
                // so the retry repeats exactly the request that failed.
                if (requestCode == ApiConstants.Endpoints.RequestCodes.boardsRequestCode) {
                    loadBoards();
                } else if (requestCode == ApiConstants.Endpoints.RequestCodes.classesRequestCode) {
                    loadClasses();
                } else if (requestCode == ApiConstants.Endpoints.RequestCodes.subjectsRequestCode) {
                    loadSubjects();
                } else if (requestCode == ApiConstants.Endpoints.RequestCodes.subSubjectsRequestCode) {
                    loadSubSubjects();
                } else if (requestCode == ApiConstants.Endpoints.RequestCodes.chaptersRequestCode) {
                    loadChapters();
                } else if (requestCode == ApiConstants.Endpoints.RequestCodes.addTestRequestCode) {
                    addTest();
                }
                // Closed after the retry call has queued its request and shown the loading view.
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Error side of the request callback. It hides the loading view, turns the Volley error type
     * into a message resource and offers a retry through showErrorDialog.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        //handle the error here....
        UiHelper.dismissLoading();
        // An AlertDialog needs a live window, so no dialog is shown once the activity is closing;
        // the loading view is still dismissed above.
        if (!isFinishing()) {
            String errorMessage = "";
            // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it has
            // to be tested before the NetworkError branch or it would get the more general
            // message.
            if (error instanceof TimeoutError) {
                //time out error.
                errorMessage = getResources().getString(R.string.timeout_error);
            } else if (error instanceof NoConnectionError) {
                errorMessage = getResources().getString(R.string.no_connection);
            } else if (error instanceof AuthFailureError) {
                errorMessage = getResources().getString(R.string.auth_failure);

            } else if (error instanceof ServerError) {
                errorMessage = getResources().getString(R.string.server_eror);
                //Error indicating that there was an unexpected response from the server.
            } else if (error instanceof NetworkError) {
                errorMessage = getResources().getString(R.string.netowork_error);
                //Error indicating that there was a network issue.
            } else {
                // Fallback for any other VolleyError, for example a response that fails to parse.
                errorMessage = getResources().getString(R.string.webservice_error);
            }
            showErrorDialog(errorMessage, this, requestCode);
        }
    }

    /**
     * Success side of the request callback. The request code picks the branch, and each cast
     * matches the response class passed to the GsonRequest in the load method that used that code.
     */
    @Override
    public void onResponse(Object response, int requestCode) {
        // Dismissed first so the loading view never stays up, even if a branch below does nothing.
        UiHelper.dismissLoading();
        // Only the board branch attaches its adapter at once. initViews has already checked the
        // board tab, and that tab's handler ran while boardAdapter was still null.
        if (requestCode == ApiConstants.Endpoints.RequestCodes.boardsRequestCode) {
            //for getting the boards list
            if (response != null) {
                SubjectFilters filters = (SubjectFilters) response;
                if (filters.getBoards() != null) {
                    // A fresh list is built on each response, so the click listener's positions
                    // line up with the adapter created next.
                    boards = new ArrayList<>();
                    for (int i = 0; i < filters.getBoards().size(); i++) {
                        NamedItemList.NamedItem item = filters.getBoards().get(i);
                        boards.add(item);
                    }
                    boardAdapter = new SelectableListAdapter(this, boards);
                    generalList.setAdapter(boardAdapter);
                }
            }
        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.classesRequestCode) {
            //for getting the classes list
            if (response != null) {
                SubjectFilters filters = (SubjectFilters) response;
                if (filters.getClasses() != null) {
                    classes = new ArrayList<>();
                    for (int i = 0; i < filters.getClasses().size(); i++) {
                        NamedItemList.NamedItem item = filters.getClasses().get(i);
                        classes.add(item);
                    }
                    // Not attached here; the class tab's branch in onCheckedChanged sets it on
                    // generalList when that tab is checked.
                    classAdapter = new SelectableListAdapter(this, classes);
                }
            }
        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.subjectsRequestCode) {
            //for getting the subjects list
            if (response != null) {
                SubjectFilters filters = (SubjectFilters) response;
                if (filters.getSubjects() != null) {
                    subjects = new ArrayList<>();
                    for (int i = 0; i < filters.getSubjects().size(); i++) {
                        NamedItemList.NamedItem item = filters.getSubjects().get(i);
                        subjects.add(item);
                    }
                    // Attached later by the subject tab's branch in onCheckedChanged.
                    subjectAdapter = new SelectableListAdapter(this, subjects);
                }
            }
        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.subSubjectsRequestCode) {
            //for getting the sub subjects list
            if (response != null) {
                SubjectList list = (SubjectList) response;
                if (list.getSubSubjects() != null) {
                    subSubjects = new ArrayList<>();
                    for (int i = 0; i < list.getSubSubjects().size(); i++) {
                        SubjectList.Chapter item = list.getSubSubjects().get(i);
                        subSubjects.add(item);
                    }
                    // Attached later by the sub-subject tab's branch in onCheckedChanged.
                    subSubjectAdapter = new HighlightListAdapter2(this, subSubjects);
                }
            }
        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.chaptersRequestCode) {
            //for getting the chapters list
            if (response != null) {
                SubjectList list = (SubjectList) response;
                if (list.getChapters() != null) {
                    chapters = new ArrayList<>();
                    for (int i = 0; i < list.getChapters().size(); i++) {
                        SubjectList.Chapter item = list.getChapters().get(i);
                        chapters.add(item);
                    }
                    // Attached at once because the chapter tab has no adapter swap of its own.
                    chapterAdapter = new CheckableListAdapter(this, chapters);
                    chaptersList.setAdapter(chapterAdapter);
                    // Multiple-choice mode is what lets getCheckedItemPositions in onClick report
                    // every ticked chapter.
                    chaptersList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                }
            }
        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.addTestRequestCode) {
            //for adding the test
            if (response != null) {
                // The status string decides the outcome: "true" tracks success and closes the
                // screen, "false" tracks failure and keeps the screen open, and any other value
                // only dismisses the loading view.
                ChatMessage chatMessage = (ChatMessage) response;
                if (chatMessage.getStatus().equals("true")) {
                    // Success event payload with the username and the returned status for the
                    // MoEngage event below.
                    JSONObject userdataNabuEventSuccess = new JSONObject();

                    try {
                        userdataNabuEventSuccess.put("Username", session.getUsername());
                        userdataNabuEventSuccess.put("Status", chatMessage.getStatus());
                    } catch (JSONException e) {
                    }

                    MoEHelper.getInstance(this).trackEvent("Test Added Successfully", userdataNabuEventSuccess);
                    Toast.makeText(this, "Test Added Successfully", Toast.LENGTH_SHORT).show();
                    // Closes the screen after a successful add; the toast above is still shown
                    // after finish.
                    finish();
                } else if (chatMessage.getStatus().equals("false")) {
                    // Failure payload carries only the username.
                    JSONObject userdataNabuEventFailure = new JSONObject();

                    try {
                        userdataNabuEventFailure.put("Username", session.getUsername());
                    } catch (JSONException e) {
                    }

                    MoEHelper.getInstance(this).trackEvent("Test Addition failed", userdataNabuEventFailure);
                    // The long toast leaves the user on this screen to change the subject and
                    // submit again.
                    Toast.makeText(this, "No questions available for the subject. Please try some other subject",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Needed by the listener interface; no request made here reports through this callback, so it
     * is left empty.
     */
    @Override
    public void onMapResponse(Map response, int requestCode) {

    }

    /**
     * Looks up every view, wires the listeners and sets the board tab's starting layout. It must
     * run after setContentView and before loadBoards, because onResponse writes to generalList.
     */
    private void initViews() {
        boardLabel = (TextView) findViewById(R.id.txtBoard);
        classLabel = (TextView) findViewById(R.id.txtClass);
        subjectLabel = (TextView) findViewById(R.id.txtSubject);
        subSubjectLabel = (TextView) findViewById(R.id.txtSubSubject);
        chapterLabel = (TextView) findViewById(R.id.txtChapter);
        generalHint = (TextView) findViewById(R.id.txtGeneral);
        testTimeLabel = (TextView) findViewById(R.id.txtTestTime);
        testDateLabel = (TextView) findViewById(R.id.txtTestDate);
        dateShowText = (TextView) findViewById(R.id.txtDateShow);
        addTestButton = (TextView) findViewById(R.id.btnAddTest);
        chaptersList = (ListView) findViewById(R.id.listChapters);
        generalList = (ListView) findViewById(R.id.listGeneral);
        amountEdit = (EditText) findViewById(R.id.edtAmount);
        filterOptionGroup = (RadioGroup) findViewById(R.id.radgrp_filter_option);
        boardRadio = (RadioButton) findViewById(R.id.radbtnBoard);
        classRadio = (RadioButton) findViewById(R.id.radbtnClass);
        subjectRadio = (RadioButton) findViewById(R.id.radbtnSubject);
        subSubjectRadio = (RadioButton) findViewById(R.id.radbtnSubSubject);
        chapterRadio = (RadioButton) findViewById(R.id.radbtnChapter);
        scheduleRadio = (RadioButton) findViewById(R.id.radbtnSchedule);
        timeLayout = (LinearLayout) findViewById(R.id.llTime);
        chapterHint = (TextView) findViewById(R.id.hintChapter);

        // The listener is set before setChecked(true), so checking the board radio fires
        // onCheckedChanged at once. That call installs the board click listener on generalList,
        // though boardAdapter is still null at that point.
        filterOptionGroup.setOnCheckedChangeListener(this);
        boardRadio.setChecked(true);
        dateShowText.setOnClickListener(this);
        addTestButton.setOnClickListener(this);
        // Repeats the board tab's layout from onCheckedChanged so the first screen is correct
        // whatever order the callbacks run in.
        boardLabel.setVisibility(View.VISIBLE);
        classLabel.setVisibility(View.GONE);
        subjectLabel.setVisibility(View.GONE);
        subSubjectLabel.setVisibility(View.GONE);
        chapterLabel.setVisibility(View.GONE);
        testTimeLabel.setVisibility(View.GONE);
        testDateLabel.setVisibility(View.GONE);
        dateShowText.setVisibility(View.GONE);
        generalHint.setVisibility(View.GONE);
        chaptersList.setVisibility(View.GONE);
        generalList.setVisibility(View.VISIBLE);
        amountEdit.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);
        chapterHint.setVisibility(View.GONE);

        // Seeds the date picker with today's date until the user picks another.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * First step of the chain, started from onCreate. It posts the board request with the user id,
     * and the result comes back through onResponse under boardsRequestCode.
     */
    public void loadBoards() {
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.Endpoints.TutorSearch.reqTypeKey, "GetBoard");
        params.put(ApiConstants.Endpoints.TutorSearch.tutorIdKey, session.getUserId());

        // Logs the form parameters at error level.
        Log.e("getBoardsParams", params.toString());
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The request uses POST with form params. Caching is off so lists always come from
            // the server.
            GsonRequest<SubjectFilters> filtersGetRequest =
                    new GsonRequest<>(Request.Method.POST,
                            ApiConstants.Endpoints.TutorSearch.url, this,
                            this, ApiConstants.Endpoints.RequestCodes.boardsRequestCode,
                            SubjectFilters.class);
            // Disable cache for this request.
            filtersGetRequest.setShouldCache(false);

            filtersGetRequest.setParams(params);
            // Volley's DefaultRetryPolicy here means a 30 s first timeout, up to 3 retries and a
            // multiplier of 1. Each retry adds timeout times multiplier, so the attempts wait 30,
            // 60, 120 and 240 s, about 7.5 minutes in the worst case.
            filtersGetRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            //show the loading view..
            UiHelper.showLoading(this);
            //add to queue..
            VolleySingleton.getInstance(this).
                    addToRequestQueue(filtersGetRequest);
        } else {
            // Offline: only an alert is shown, no request is queued and no loading view appears,
            // so nothing calls back.
            UiHelper.showAlert("Connect your internet", this);
        }
    }

    /**
     * Runs after a board row is clicked; the lower-cased board name in selectedBoard is sent as
     * the board type.
     */
    public void loadClasses() {
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.Endpoints.TutorSearch.reqTypeKey, "GetClass");
        params.put(ApiConstants.Endpoints.TutorSearch.tutorIdKey, session.getUserId());
        params.put(ApiConstants.Endpoints.TutorSearch.boardTypeKey, selectedBoard);

        // The log tag is shared with the other filter loads, so entries are told apart only by
        // their reqType value.
        Log.e("getBoardsParams", params.toString());
        if (NetworkUtils.isNetworkAvailable(this)) {
            GsonRequest<SubjectFilters> filtersGetRequest =
                    new GsonRequest<>(Request.Method.POST,
                            ApiConstants.Endpoints.TutorSearch.url, this,
                            this, ApiConstants.Endpoints.RequestCodes.classesRequestCode,
                            SubjectFilters.class);
            // Disable cache for this request.
            filtersGetRequest.setShouldCache(false);

            filtersGetRequest.setParams(params);
            filtersGetRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            //show the loading view..
            UiHelper.showLoading(this);
            //add to queue..
            VolleySingleton.getInstance(this).
                    addToRequestQueue(filtersGetRequest);
        } else {
            UiHelper.showAlert("Connect your internet", this);
        }
    }

    /**
     * Runs after a class row is clicked and sends only the class id with the user id; the board is
     * not included in this request.
     */
    public void loadSubjects() {
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.Endpoints.TutorSearch.reqTypeKey, "GetSubject");
        params.put(ApiConstants.Endpoints.TutorSearch.tutorIdKey, session.getUserId());
        params.put(ApiConstants.Endpoints.TutorSearch.classIdKey, selectedClass);

        Log.e("getBoardsParams", params.toString());
        if (NetworkUtils.isNetworkAvailable(this)) {
            GsonRequest<SubjectFilters> filtersGetRequest =
                    new GsonRequest<>(Request.Method.POST,
                            ApiConstants.Endpoints.TutorSearch.url, this,
                            this, ApiConstants.Endpoints.RequestCodes.subjectsRequestCode,
                            SubjectFilters.class);
            // Disable cache for this request.
            filtersGetRequest.setShouldCache(false);

            filtersGetRequest.setParams(params);
            filtersGetRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            //show the loading view..
            UiHelper.showLoading(this);
            //add to queue..
            VolleySingleton.getInstance(this).
                    addToRequestQueue(filtersGetRequest);
        } else {
            UiHelper.showAlert("Connect your internet", this);
        }
    }

    /**
     * Runs after a subject row is clicked. Unlike the three loads above, no user id is sent, only
     * the subject id.
     */
    public void loadSubSubjects() {
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.Endpoints.TutorSearch.reqTypeKey, "GetSubSubject");
        params.put(ApiConstants.Endpoints.TutorSearch.subjectIdKey, selectedSubject);

        Log.e("getSubSubjectParams", params.toString());
        if (NetworkUtils.isNetworkAvailable(this)) {
            GsonRequest<SubjectList> filtersGetRequest =
                    new GsonRequest<>(Request.Method.POST,
                            ApiConstants.Endpoints.TutorSearch.url, this,
                            this, ApiConstants.Endpoints.RequestCodes.subSubjectsRequestCode,
                            SubjectList.class);
            // Disable cache for this request.
            filtersGetRequest.setShouldCache(false);

            filtersGetRequest.setParams(params);
            filtersGetRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            //show the loading view..
            UiHelper.showLoading(this);
            //add to queue..
            VolleySingleton.getInstance(this).
                    addToRequestQueue(filtersGetRequest);
        } else {
            UiHelper.showAlert("Connect your internet", this);
        }
    }

    /**
     * Runs after a sub-subject row is clicked; the sub-subject id goes out under the subject-id
     * key with the GetOnlyChapter request type.
     */
    public void loadChapters() {
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.Endpoints.TutorSearch.reqTypeKey, "GetOnlyChapter");
        params.put(ApiConstants.Endpoints.TutorSearch.subjectIdKey, selectedSubSubject);

        Log.e("getBoardsParams", params.toString());
        if (NetworkUtils.isNetworkAvailable(this)) {
            GsonRequest<SubjectList> filtersGetRequest =
                    new GsonRequest<>(Request.Method.POST,
                            ApiConstants.Endpoints.TutorSearch.url, this,
                            this, ApiConstants.Endpoints.RequestCodes.chaptersRequestCode,
                            SubjectList.class);
            // Disable cache for this request.
            filtersGetRequest.setShouldCache(false);

            filtersGetRequest.setParams(params);
            filtersGetRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            //show the loading view..
            UiHelper.showLoading(this);
            //add to queue..
            VolleySingleton.getInstance(this).
                    addToRequestQueue(filtersGetRequest);
        } else {
            UiHelper.showAlert("Connect your internet", this);
        }
    }

    /**
     * Posts the finished test to the BookingDetails endpoint. onClick calls it only after every
     * step has passed validation, and the retry dialog calls it after a failed add; either way
     * rawDate has already been set.
     */
    public void addTest() {
        Map<String, String> params = new HashMap<>();
        params.put(ApiConstants.Endpoints.BookingDetails.reqTypeKey, "AddTest");
        params.put(ApiConstants.Endpoints.BookingDetails.actionKey, "add");
        params.put(ApiConstants.Endpoints.BookingDetails.tutorIdKey, session.getUserId());
        params.put(ApiConstants.Endpoints.BookingDetails.classIdKey, selectedClass);
        params.put(ApiConstants.Endpoints.BookingDetails.subjectIdKey, selectedSubject);
        params.put(ApiConstants.Endpoints.BookingDetails.examDateKey, rawDate.toString());
        // Sent exactly as typed, with no parsing or range check on the time value.
        params.put(ApiConstants.Endpoints.BookingDetails.examTimeKey, amountEdit.getText().toString());

        // One form field per chapter with an array-style key; two ticked chapters give the chapter
        // key followed by [0] and by [1], in list order.
        for (int i = 0; i < chapterIds.size(); i++) {
            params.put(ApiConstants.Endpoints.BookingDetails.chapterIdKey + "[" + i + "]",
                    chapterIds.get(i));
        }

        Log.e("addTestParams", params.toString());
        if (NetworkUtils.isNetworkAvailable(this)) {
            GsonRequest<ChatMessage> filtersGetRequest =
                    new GsonRequest<>(Request.Method.POST,
                            ApiConstants.Endpoints.BookingDetails.url, this,
                            this, ApiConstants.Endpoints.RequestCodes.addTestRequestCode,
                            ChatMessage.class);
            // Disable cache for this request.
            filtersGetRequest.setShouldCache(false);

            filtersGetRequest.setParams(params);
            // A retry count of 0 means the queue sends the add once. After 30 s a timeout reaches
            // onErrorResponse, and any resend goes through the Retry button.
            filtersGetRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
            //show the loading view..
            UiHelper.showLoading(this);
            //add to queue..
            VolleySingleton.getInstance(this).
                    addToRequestQueue(filtersGetRequest);
        } else {
            UiHelper.showAlert("Connect your internet", this);
        }
    }

    /**
     * Tab switcher for the radio group. Each branch sets which labels and lists are visible, marks
     * its own radio with the selected icon and theme colour, and for list steps points generalList
     * at that step's adapter and click handler.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radbtnBoard:
                boardLabel.setVisibility(View.VISIBLE);
                classLabel.setVisibility(View.GONE);
                subjectLabel.setVisibility(View.GONE);
                subSubjectLabel.setVisibility(View.GONE);
                chapterLabel.setVisibility(View.GONE);
                generalHint.setVisibility(View.GONE);
                testTimeLabel.setVisibility(View.GONE);
                testDateLabel.setVisibility(View.GONE);
                dateShowText.setVisibility(View.GONE);
                chaptersList.setVisibility(View.GONE);
                generalList.setVisibility(View.VISIBLE);
                amountEdit.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                chapterHint.setVisibility(View.GONE);

                classRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.class_unselected, 0, 0, 0);
                boardRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.boards_selected, 0, 0, 0);
                subjectRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.subject_unselected, 0, 0, 0);
                subSubjectRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.subject_sub_unselected, 0, 0, 0);
                chapterRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chapter_unselected, 0, 0, 0);
                scheduleRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shedule_unselected, 0, 0, 0);

                boardRadio.setTextColor(getResources().getColor(R.color.theme_blue));
                chapterRadio.setTextColor(getResources().getColor(R.color.Black));
                classRadio.setTextColor(getResources().getColor(R.color.Black));
                subjectRadio.setTextColor(getResources().getColor(R.color.Black));
                subSubjectRadio.setTextColor(getResources().getColor(R.color.Black));
                scheduleRadio.setTextColor(getResources().getColor(R.color.Black));

                // Both the adapter and the click listener are replaced each time the tab is
                // checked, because generalList is shared with the next three tabs.
                generalList.setAdapter(boardAdapter);
                generalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A new board choice clears the class, subject and sub-subject choices
                        // made before and starts a class load.
                        selectedBoard = boards.get(position).getName().toLowerCase();
                        selectedClass = "";
                        selectedSubject = "";
                        selectedSubSubject = "";
                        boardAdapter.setSelectedPosition(position);
                        loadClasses();
                    }
                });
                break;
            case R.id.radbtnClass:
                // When the earlier step is still empty, the list is hidden and the hint names the
                // step to finish first. The same pattern repeats for the subject, sub-subject and
                // chapter tabs.
                if (selectedBoard.length() > 0) {
                    generalList.setVisibility(View.VISIBLE);
                    generalHint.setVisibility(View.GONE);
                } else {
                    generalList.setVisibility(View.GONE);
                    generalHint.setVisibility(View.VISIBLE);
                    generalHint.setText("Select Board");
                }
                boardLabel.setVisibility(View.GONE);
                classLabel.setVisibility(View.VISIBLE);
                subjectLabel.setVisibility(View.GONE);
                chapterLabel.setVisibility(View.GONE);
                testTimeLabel.setVisibility(View.GONE);
                testDateLabel.setVisibility(View.GONE);
                subSubjectLabel.setVisibility(View.GONE);
                dateShowText.setVisibility(View.GONE);
                chaptersList.setVisibility(View.GONE);
                amountEdit.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                chapterHint.setVisibility(View.GONE);

                classRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.class_selected, 0, 0, 0);
                boardRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.boards_unselected, 0, 0, 0);
                subjectRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.subject_unselected, 0, 0, 0);
                subSubjectRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.subject_sub_unselected, 0, 0, 0);
                chapterRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chapter_unselected, 0, 0, 0);
                scheduleRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shedule_unselected, 0, 0, 0);


                boardRadio.setTextColor(getResources().getColor(R.color.Black));
                chapterRadio.setTextColor(getResources().getColor(R.color.Black));
                classRadio.setTextColor(getResources().getColor(R.color.theme_blue));
                subSubjectRadio.setTextColor(getResources().getColor(R.color.Black));
                subjectRadio.setTextColor(getResources().getColor(R.color.Black));
                scheduleRadio.setTextColor(getResources().getColor(R.color.Black));
                generalList.setAdapter(classAdapter);
                generalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Class rows store the item id, not the name as the board does; a new
                        // class choice leaves the later selection fields as they were.
                        selectedClass = classes.get(position).getItemId();
                        classAdapter.setSelectedPosition(position);
                        loadSubjects();
                    }
                });
                break;
            case R.id.radbtnSubject:
                if (selectedClass.length() > 0) {
                    generalList.setVisibility(View.VISIBLE);
                    generalHint.setVisibility(View.GONE);
                } else {
                    generalList.setVisibility(View.GONE);
                    generalHint.setVisibility(View.VISIBLE);
                    generalHint.setText("Select Class");
                }
                boardLabel.setVisibility(View.GONE);
                classLabel.setVisibility(View.GONE);
                subjectLabel.setVisibility(View.VISIBLE);
                chapterLabel.setVisibility(View.GONE);
                testTimeLabel.setVisibility(View.GONE);
                subSubjectLabel.setVisibility(View.GONE);
                testDateLabel.setVisibility(View.GONE);
                dateShowText.setVisibility(View.GONE);
                chaptersList.setVisibility(View.GONE);
                amountEdit.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                chapterHint.setVisibility(View.GONE);

                classRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.class_unselected, 0, 0, 0);
                boardRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.boards_unselected, 0, 0, 0);
                subjectRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.subject_selected, 0, 0, 0);
                subSubjectRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.subject_sub_unselected, 0, 0, 0);
                chapterRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chapter_unselected, 0, 0, 0);
                scheduleRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shedule_unselected, 0, 0, 0);


                boardRadio.setTextColor(getResources().getColor(R.color.Black));
                chapterRadio.setTextColor(getResources().getColor(R.color.Black));
                classRadio.setTextColor(getResources().getColor(R.color.Black));
                subjectRadio.setTextColor(getResources().getColor(R.color.theme_blue));
                subSubjectRadio.setTextColor(getResources().getColor(R.color.Black));
                scheduleRadio.setTextColor(getResources().getColor(R.color.Black));
                generalList.setAdapter(subjectAdapter);
                generalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Stores the subject id and starts the sub-subject load, which reads
                        // selectedSubject.
                        selectedSubject = subjects.get(position).getItemId();
                        subjectAdapter.setSelectedPosition(position);
                        loadSubSubjects();
                    }
                });
                break;
            case R.id.radbtnSubSubject:
                if (selectedSubject.length() > 0) {
                    generalList.setVisibility(View.VISIBLE);
                    generalHint.setVisibility(View.GONE);
                } else {
                    generalList.setVisibility(View.GONE);
                    generalHint.setVisibility(View.VISIBLE);
                    generalHint.setText("Select Subject");
                }
                boardLabel.setVisibility(View.GONE);
                classLabel.setVisibility(View.GONE);
                subjectLabel.setVisibility(View.GONE);
                chapterLabel.setVisibility(View.GONE);
                testTimeLabel.setVisibility(View.GONE);
                testDateLabel.setVisibility(View.GONE);
                dateShowText.setVisibility(View.GONE);
                subSubjectLabel.setVisibility(View.VISIBLE);
                chaptersList.setVisibility(View.GONE);
                amountEdit.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                chapterHint.setVisibility(View.GONE);

                classRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.class_unselected, 0, 0, 0);
                boardRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.boards_unselected, 0, 0, 0);
                subjectRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.subject_unselected, 0, 0, 0);
                subSubjectRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.subject_sub_selected, 0, 0, 0);
                chapterRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chapter_unselected, 0, 0, 0);
                scheduleRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shedule_unselected, 0, 0, 0);


                boardRadio.setTextColor(getResources().getColor(R.color.Black));
                chapterRadio.setTextColor(getResources().getColor(R.color.Black));
                classRadio.setTextColor(getResources().getColor(R.color.Black));
                subjectRadio.setTextColor(getResources().getColor(R.color.Black));
                subSubjectRadio.setTextColor(getResources().getColor(R.color.theme_blue));
                scheduleRadio.setTextColor(getResources().getColor(R.color.Black));
                generalList.setAdapter(subSubjectAdapter);
                generalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Sub-subjects are Chapter objects, so their id comes from getChapterId;
                        // loadChapters then sends it.
                        selectedSubSubject = subSubjects.get(position).getChapterId();
                        subSubjectAdapter.setSelectedPosition(position);
                        loadChapters();
                    }
                });
                break;
            // The chapter tab shows chaptersList, whose adapter onResponse has already set, so
            // there is no adapter or listener swap here.
            case R.id.radbtnChapter:
                if (selectedSubSubject.length() > 0) {
                    chaptersList.setVisibility(View.VISIBLE);
                    generalHint.setVisibility(View.GONE);
                } else {
                    chaptersList.setVisibility(View.GONE);
                    generalHint.setVisibility(View.VISIBLE);
                    generalHint.setText("Select Sub-Subject");
                }
                boardLabel.setVisibility(View.GONE);
                classLabel.setVisibility(View.GONE);
                subjectLabel.setVisibility(View.GONE);
                chapterLabel.setVisibility(View.VISIBLE);
                testTimeLabel.setVisibility(View.GONE);
                testDateLabel.setVisibility(View.GONE);
                dateShowText.setVisibility(View.GONE);
                subSubjectLabel.setVisibility(View.GONE);
                generalList.setVisibility(View.GONE);
                amountEdit.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                chapterHint.setVisibility(View.VISIBLE);

                classRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.class_unselected, 0, 0, 0);
                boardRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.boards_unselected, 0, 0, 0);
                subjectRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.subject_unselected, 0, 0, 0);
                subSubjectRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.subject_sub_unselected, 0, 0, 0);
                chapterRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chapter_selected, 0, 0, 0);
                scheduleRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shedule_unselected, 0, 0, 0);


                boardRadio.setTextColor(getResources().getColor(R.color.Black));
                chapterRadio.setTextColor(getResources().getColor(R.color.theme_blue));
                classRadio.setTextColor(getResources().getColor(R.color.Black));
                subjectRadio.setTextColor(getResources().getColor(R.color.Black));
                subSubjectRadio.setTextColor(getResources().getColor(R.color.Black));
                scheduleRadio.setTextColor(getResources().getColor(R.color.Black));
                break;
            // Shows the date text, the time entry and their labels; the date text opens the picker
            // through onClick.
            case R.id.radbtnSchedule:
                boardLabel.setVisibility(View.GONE);
                classLabel.setVisibility(View.GONE);
                subjectLabel.setVisibility(View.GONE);
                chapterLabel.setVisibility(View.GONE);
                subSubjectLabel.setVisibility(View.GONE);
                testTimeLabel.setVisibility(View.VISIBLE);
                testDateLabel.setVisibility(View.VISIBLE);
                dateShowText.setVisibility(View.VISIBLE);
                chaptersList.setVisibility(View.GONE);
                generalList.setVisibility(View.GONE);
                amountEdit.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.VISIBLE);
                chapterHint.setVisibility(View.GONE);

                classRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.class_unselected, 0, 0, 0);
                boardRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.boards_unselected, 0, 0, 0);
                subjectRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.subject_unselected, 0, 0, 0);
                subSubjectRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.subject_sub_unselected, 0, 0, 0);
                chapterRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chapter_unselected, 0, 0, 0);
                scheduleRadio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shedule_selected, 0, 0, 0);


                boardRadio.setTextColor(getResources().getColor(R.color.Black));
                chapterRadio.setTextColor(getResources().getColor(R.color.Black));
                classRadio.setTextColor(getResources().getColor(R.color.Black));
                subjectRadio.setTextColor(getResources().getColor(R.color.Black));
                subSubjectRadio.setTextColor(getResources().getColor(R.color.Black));
                scheduleRadio.setTextColor(getResources().getColor(R.color.theme_blue));
                break;
        }
    }

    /**
     * Handles taps on the date text and the add button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtDateShow:
                // Goes through the managed-dialog path to onCreateDialog with id 100; the Activity
                // keeps that dialog after it is first created.
                showDialog(100);
                break;
            case R.id.btnAddTest:
                // Cleared first so pressing the button again does not append chapters a second
                // time.
                chapterIds.clear();
                int size = chaptersList.getCount();
                // getCheckedItemPositions returns false for rows that were never ticked, so every
                // row from 0 to count minus 1 can be tested safely.
                SparseBooleanArray sparseArray = chaptersList.getCheckedItemPositions();
                for (int i = 0; i < size; i++) {
                    if (sparseArray.get(i) == true) {
                        chapterIds.add(chapters.get(i).getChapterId());
                        MoEHelper.getInstance(AddTestActivity.this).setUserAttribute("Chapters", chapters.get(i).getChapterId());
                    }
                }

                String message = "";
                // Checks the steps in order and records the message for the first one missing. For
                // example, with a board and class chosen but no subject, the result is "Please
                // Select Subject" and addTest is not called.
                if (selectedBoard.length() > 0) {
                    MoEHelper.getInstance(this).setUserAttribute("board", session.getBoardType());

                    if (selectedClass.length() > 0) {
                        if (selectedSubject.length() > 0) {
                            if (selectedSubSubject.length() > 0) {
                                MoEHelper.getInstance(this).setUserAttribute("sub-subject", session.getSubSubjectName());
                                // Only chapters that are still ticked count here.
                                if (chapterIds.size() > 0) {
                                    if (dateShowText.getText().length() > 0) {
                                        if (amountEdit.getText().length() > 0) {
                                            addTest();
                                        } else {
                                            message = "Please Enter Time for test";
                                        }
                                    } else {
                                        message = "Please Select Date";
                                    }
                                } else {
                                    message = "Please Select Chapters";
                                }
                            } else {
                                message = "Please Select Sub-Subject";
                            }
                        } else {
                            message = "Please Select Subject";
                        }
                    } else {
                        message = "Please Select Class";
                    }
                } else {
                    message = "Please Select Board";
                }
                // Only missing input raises a toast here; the outcome of a submitted add is
                // reported from onResponse.
                if (message.length() > 0) {
                    Toast.makeText(AddTestActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Inflates the layout, creates the preferences object, sets up the back toolbar, initialises
     * the views and starts the board load, in that order, because each step depends on the one
     * before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged through ErrorLogger rather than passed on, which
        // can leave the screen partly set up.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_test);
            session = new AppPreferences(this);
            AppUtils.setupToolbarWithBack("Add Test", this);
            initViews();
            loadBoards();
        } catch (Exception e) {
            ErrorLogger.logError("Error in Add Test Activity", e);
        }
    }

    /**
     * Builds the dialog asked for by showDialog; only id 100, the date picker, is handled.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 100:
                // Opens on the stored year, month and day, which are today's date on the first
                // open.
                return new DatePickerDialog(this, dateSetListener, year, month, day);
        }
        // Any other id gives no dialog.
        return null;
    }

    /**
     * Makes the toolbar's home arrow act like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Plain passthroughs to the superclass. No selection, list or date field is saved, so a
     * recreated activity starts again from the board step.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Reports the screen start and stop to Google Analytics in matching onStart and onStop calls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
