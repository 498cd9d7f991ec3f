/*
 * Lists the user's courses and opens a schedule screen for the one tapped. onCreate calls
 * initViews, which binds the views and creates the preferences store, then fetchCourses, which
 * posts the user and session ids tagged with code 572. onResponse fills the RecyclerView or shows
 * the unavailable text. onErrorResponse shows a dialog whose retry button goes through onRetry
 * with the same code. The courses field is shared by onResponse and onItemClick, so a tap always
 * indexes into the list built by the latest response.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evrara.R;
import com.evrara.adapters.CourseAdapter;
import com.evrara.models.CourseListResponse;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.AppUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.ItemClickListener;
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

public class GroupClassActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener, ItemClickListener {

    /**
     * Stays hidden in favour of unavailableText when the server returns no courses.
     */
    RecyclerView courseList;
    TextView unavailableText;
    /**
     * Rebuilt on every response not flagged as an error. onItemClick reads it by adapter position.
     */
    ArrayList<CourseListResponse.Course> courses;
    /**
     * Set in initViews, which must run before fetchCourses reads the user and session ids from it.
     */
    AppPreferences sessionManager;

    /**
     * The retry button forwards resultCode, the only link between the dialog and the request to
     * repeat.
     */
    private void showErrorDialog(String errorMessage, Context context, final int resultCode) {

        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(errorMessage)
                .setTitle("Alert !")
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        (dialog, which) -> onRetry(resultCode, dialog, which))
                .show();

    }

    /**
     * The request and retry path both use code 572, and it is checked again in onResponse(Object, int). All three must
     * change together.
     */
    private void fetchCourses() {
        try {
            final Map<String, String> params = new HashMap<>();
            params.put("task", "CourseList");
            params.put("option", "Courses");
            params.put("user_id", sessionManager.getUserId());
            params.put("session_id", sessionManager.getSessionId());

            Log.e("tutor List param", params.toString());

            // When offline, an alert is shown and no spinner or request is started.
            if (NetworkUtils.isNetworkAvailable(this)) {

                GsonRequest<CourseListResponse> request = new GsonRequest<>(Request.Method.POST,
                        "https://portal.example/TWS_2021/index.php", this, this, 572,
                        CourseListResponse.class);
                request.setShouldCache(false);
                request.setParams(params);
                // Volley doubles the 30 s timeout on each of 3 retries (30, 60, 120, 240 s)
                // because the backoff multiplier is 1.0.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));

                UiHelper.showProgress(this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_connection), this);
            }
        } catch (Resources.NotFoundException e) {
            // Only a missing resource is caught. Any other exception escapes to onCreate, which
            // has no handler.
            e.printStackTrace();
        }
    }

    /**
     * Has to run before fetchCourses, since the fetch reads sessionManager and the response fills
     * the views bound here.
     */
    private void initViews() {
        courseList = (RecyclerView) findViewById(R.id.rv_group_class);
        unavailableText = (TextView) findViewById(R.id.unavailable);
        sessionManager = new AppPreferences(this);
    }

    /**
     * Code 572 is the only case and it fetches again. Any other code just closes the dialog.
     */
    private void onRetry(int requestCode, DialogInterface dialog, int id) {
        switch (requestCode) {
            case 572:
                fetchCourses();
                break;
        }
        dialog.dismiss();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions line up with the courses list because that same list is handed to the adapter
        // in onResponse.
        String courseId = courses.get(position).getCourseId();
        Log.e("course_id", courseId);
        AppUtils.startActivityWithId(this, CourseScheduleActivity.class, courseId);
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    /**
     * The progress spinner is dismissed at the end of the try on success, or in the catch on
     * failure.
     */
    @Override
    public void onResponse(Object response, int resultCode) {
        try {
            if (resultCode == 572) {
                if (response != null) {
                    CourseListResponse courseListResponse = (CourseListResponse) response;
                    // An error response only raises an info alert, and the list keeps its previous
                    // contents.
                    if (courseListResponse.isError()) {
                        AppUtils.showInfoAlert(getResources().getString(R.string.oops), courseListResponse.getMessage(), this);
                    } else {
                        courses = new ArrayList<>();
                        // A null or empty course list hides the RecyclerView and shows the
                        // unavailable text instead.
                        if (courseListResponse.getCourses() != null && !courseListResponse.getCourses().isEmpty()) {
                            courseList.setVisibility(View.VISIBLE);
                            unavailableText.setVisibility(View.GONE);
                            // Each pass adds one course and binds a new adapter over the growing
                            // list. With 3 courses, three adapters are created and the last one
                            // covers all 3.
                            for (int i = 0; i < courseListResponse.getCourses().size(); i++) {
                                CourseListResponse.Course course = courseListResponse.getCourses().get(i);
                                courses.add(course);
                                CourseAdapter courseAdapter = new CourseAdapter(courses, this);
                                LinearLayoutManager manager = new LinearLayoutManager(this);
                                courseList.setLayoutManager(manager);
                                courseList.setAdapter(courseAdapter);
                                // The listener is attached to each new adapter, so taps on the
                                // bound one reach onItemClick.
                                courseAdapter.setItemClickListener(this);
                            }
                            // Index 0 exists here because this branch requires a non-empty list.
                            Log.e("course_response", courses.get(0).getCourseId());
                        } else {
                            courseList.setVisibility(View.GONE);
                            unavailableText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // An exception thrown above skips this dismissal; the catch block dismisses instead.
            UiHelper.dismissProgress();
        } catch (Exception e) {
            // On any exception, the spinner is cleared and a generic web service alert replaces
            // the partial result.
            e.printStackTrace();
            UiHelper.dismissProgress();
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);
        }
    }

    @Override
    public void onMapResponse(Map map, int i) {

    }

    @Override
    public void onErrorResponse(VolleyError error, int resultCode) {
        // The spinner is dismissed before the isFinishing check, so it is cleared whether or not a
        // dialog follows.
        UiHelper.dismissProgress();
        if (!isFinishing()) {
            // NoConnectionError must be tested before NetworkError because Volley makes it a
            // subclass of NetworkError.
            if (error instanceof TimeoutError) {
                String errorMessage = getResources().getString(R.string.timeout_error);
                showErrorDialog(errorMessage, this, resultCode);
            } else if (error instanceof NoConnectionError) {

                String errorMessage = getResources().getString(R.string.no_connection);
                showErrorDialog(errorMessage, this, resultCode);
            } else if (error instanceof com.android.volley.AuthFailureError) {

                String errorMessage = getResources().getString(R.string.auth_failure);
                showErrorDialog(errorMessage, this, resultCode);
            } else if (error instanceof ServerError) {

                String errorMessage = getResources().getString(R.string.server_eror);
                showErrorDialog(errorMessage, this, resultCode);
            } else if (error instanceof NetworkError) {

                String errorMessage = getResources().getString(R.string.netowork_error);
                showErrorDialog(errorMessage, this, resultCode);
            } else {

                // Any unmatched VolleyError subtype gets the generic web service message.
                String errorMessage = getResources().getString(R.string.webservice_error);
                showErrorDialog(errorMessage, this, resultCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // There is no try here, so any setup failure propagates out of onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_class);
        AppUtils.setupToolbarWithBack(getString(R.string.courses), this);
        initViews();
        fetchCourses();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home button acts as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
