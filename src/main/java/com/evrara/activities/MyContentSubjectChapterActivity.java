/*
 * Fetches the subjects and chapters for the board and class named in the launching intent, shows
 * them in an expandable list, and opens ContentChpterListActivity when a subject or sub-subject is
 * tapped. onCreate calls initViews, which reads the session and the intent extras and then calls
 * loadChapters. loadChapters queues a request tagged RequestCodes.CHAPTER_LIST and passes this
 * activity as both callback arguments. c handles a response object for that code, while g turns an
 * s error into a message plus a retry dialog that leads back to loadChapters through
 * onRetryClicked. Click listeners are attached only after a non-empty reply and index into that
 * reply's list.
 */
package com.evrara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import android.support.v7.app.AppCompatActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.evrara.R;
import com.evrara.adapters.SubjectChapterAdapter;
import com.evrara.models.ChapterListResponse;
import com.evrara.utils.AppUtils;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.AppPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements Response.Listener and Response.ErrorListener so that this one instance can be handed twice to the request built in
 * loadChapters.
 */
public class MyContentSubjectChapterActivity extends AppCompatActivity implements Response.Listener, Response.ErrorListener {

    private ExpandableListView chapterList;
    private LinearLayout unavailableView;
    /**
     * Copied from intent extras in initViews and sent with every chapter request; getStringExtra
     * yields null when an extra is absent, and that null is what gets put in the parameters.
     */
    private String boardType, className;
    /**
     * Created in initViews; supplies the toolbar name and the user and session ids, and receives
     * the tapped subject name before each navigation.
     */
    AppPreferences session;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Replaced by a fresh SubjectChapterAdapter on every successful, non-empty reply.
     */
    SubjectChapterAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_content_subject_chapter);
        initViews();
    }

    /**
     * Cancelable dialog whose only button passes the request code on to onRetryClicked; closing it
     * any other way retries nothing.
     */
    private void showErrorDialog(String message, Activity activity, int requestCode) {
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialogInterface, i) -> onRetryClicked(requestCode, dialogInterface, i))
                .show();
    }

    /**
     * Without a network connection this only shows a message and queues nothing, so the list keeps
     * whatever it already displays.
     */
    private void loadChapters() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "GetSubjectandChapters");
        params.put("board_type", boardType);
        params.put("class_name", className);
        params.put("user_id", session.getUserId());
        params.put("session_id", session.getSessionId());

        // Only the keys are logged so the session id stays out of the log
        Log.e("params ", params.keySet().toString());
        if (NetworkUtils.isNetworkAvailable(MyContentSubjectChapterActivity.this)) {
            GsonRequest<ChapterListResponse> request = new GsonRequest<>(
                    Request.Method.POST,
                    "https://www.tutor-portal.example/TWS_2021/TutorContent.php",
                    this, this, RequestCodes.CHAPTER_LIST,
                    ChapterListResponse.class
            );
            request.setShouldCache(false);
            request.setParams(params);

            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    3,
                    1.0f
            ));

            // This indicator is hidden again at the end of c for CHAPTER_LIST and in every branch
            // of g.
            UiHelper.showProgress(this);

            VolleySingleton.getInstance(this).addToRequestQueue(request);
        } else {
            UiHelper.showAlert(getResources().getString(R.string.no_internet_available),this);
        }
    }

    /**
     * Only CHAPTER_LIST is repeated; any other code just closes the dialog. The new request is
     * queued before the dialog is dismissed.
     */
    private void onRetryClicked(int requestCode, DialogInterface dialogInterface, int i) {
        if (requestCode == RequestCodes.CHAPTER_LIST) {
            loadChapters();
        }
        dialogInterface.dismiss();
    }

    /*Group click*/
    private boolean onGroupClicked(ArrayList<ChapterListResponse.ChapterListData> model, ExpandableListView parent, View v, int groupPosition, long id) {
        if (!model.get(groupPosition).hasSubSubjects()) {
            session.saveSubjectName(model.get(groupPosition).getSubjectName());
            ArrayList<ChapterListResponse.ChapterListData.Chapter> chapterList = model.get(groupPosition).getChapters();
            if (chapterList.isEmpty()) {
                AppUtils.showToast(MyContentSubjectChapterActivity.this, getString(R.string.chapter_unavailable));
            } else {
                Intent intent = new Intent(MyContentSubjectChapterActivity.this, ContentChpterListActivity.class);
                intent.putExtra(getResources().getString(R.string.title), model.get(groupPosition).getTitle());
                intent.putExtra(getResources().getString(R.string.route_from), getResources().getString(R.string.chapter));
                intent.putParcelableArrayListExtra(getResources().getString(R.string.chapter_name), chapterList);
                startActivity(intent);
            }
        }
        return false;
    }

    /*Sub-subject click*/
    private boolean onChildClicked(ArrayList<ChapterListResponse.ChapterListData> model, ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (model.get(groupPosition).getSubSubjects().isEmpty()) {
            AppUtils.showToast(MyContentSubjectChapterActivity.this, getResources().getString(R.string.chapter_unavailable));
        } else {
            session.saveSubjectName(model.get(groupPosition).getSubSubjects().get(childPosition).getSubSubjectName());
            ArrayList<ChapterListResponse.ChapterListData.SubSubject.SubjectItem> chapterList = model.get(groupPosition).getSubSubjects().get(childPosition).getSubjectItems();
            Intent intent = new Intent(MyContentSubjectChapterActivity.this, ContentChpterListActivity.class);
            intent.putExtra(getResources().getString(R.string.title), model.get(groupPosition).getTitle());
            intent.putExtra(getResources().getString(R.string.route_from), getResources().getString(R.string.sub_subject));
            intent.putParcelableArrayListExtra(getResources().getString(R.string.chapter_name), chapterList);
            startActivity(intent);
        }
        return false;
    }

    /*Refresh click*/
    private void onRefreshClicked(View v) {
        loadChapters();
    }

    /**
     * Any exception during setup is only printed, so a failure part-way through leaves the later
     * fields unset and skips the first load.
     */
    private void initViews() {
        try {
            session = new AppPreferences(this);
            AppUtils.setupToolbarTitle(session.getProfileName(),MyContentSubjectChapterActivity.this);
            chapterList = findViewById(R.id.list_chap);
            unavailableView = findViewById(R.id.unavailable);
            swipeRefresh = findViewById(R.id.swiperefresh);

            Intent intent = getIntent();
            boardType = intent.getStringExtra(getResources().getString(R.string.board));
            className = intent.getStringExtra(getResources().getString(R.string.class_board));

            // Must come after the extras are read, because the request parameters use boardType
            // and className.
            loadChapters();
            swipeRefresh.setOnRefreshListener(() -> onRefreshClicked(swipeRefresh));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        try {
            if (requestCode == RequestCodes.CHAPTER_LIST) {
                if (response != null) {
                    swipeRefresh.setRefreshing(false);
                    ChapterListResponse model = (ChapterListResponse) response;

                    if (model.isError())
                        AppUtils.showInfoAlert(getResources().getString(R.string.oops), model.getMessage(), MyContentSubjectChapterActivity.this);
                    else {
                        if (model.isSuccess()) {
                            if (!model.getData().isEmpty()) {
                                // The same copy backs the adapter and both click listeners, so the
                                // group and child positions they receive index this list.
                                ArrayList<ChapterListResponse.ChapterListData> subjectList = new ArrayList<>(model.getData());

                                adapter = new SubjectChapterAdapter(MyContentSubjectChapterActivity.this, subjectList);
                                chapterList.setAdapter(adapter);

                                // Only the first group is opened automatically, and only when it
                                // has sub-subjects. Example: three subjects where the first has
                                // two sub-subjects show group 0 expanded and the others collapsed.
                                if (!model.getData().get(0).getSubSubjects().isEmpty()) {
                                    chapterList.expandGroup(0);
                                }
                                chapterList.setOnGroupClickListener((parent, v, groupPosition, id) -> onGroupClicked(subjectList, parent, v, groupPosition, id));

                                chapterList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> onChildClicked(subjectList, parent, v, groupPosition, childPosition, id));
                            } else {
                                swipeRefresh.setVisibility(View.GONE);
                                unavailableView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            swipeRefresh.setVisibility(View.GONE);
                            unavailableView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                UiHelper.hideProgress();
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapResponse(Map map, int requestCode) {

    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        swipeRefresh.setRefreshing(false);
        String errorMsg;
        if (error instanceof TimeoutError) {
            errorMsg = getResources().getString(R.string.timeout_error);
            UiHelper.hideProgress();
        } else if (error instanceof NoConnectionError) {
            errorMsg = getResources().getString(R.string.no_connection);
            UiHelper.hideProgress();
        } else if (error instanceof com.android.volley.AuthFailureError) {
            errorMsg = getResources().getString(R.string.auth_failure);
            UiHelper.hideProgress();
        } else if (error instanceof ServerError) {
            errorMsg = getResources().getString(R.string.server_eror);
            UiHelper.hideProgress();
        } else if (error instanceof NetworkError) {
            errorMsg = getResources().getString(R.string.netowork_error);
            UiHelper.hideProgress();
        } else {
            errorMsg = getResources().getString(R.string.webservice_error);
            UiHelper.hideProgress();
        }

        showErrorDialog(errorMsg, MyContentSubjectChapterActivity.this, requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
