/*
 * Lets a tutor pick subjects for each board and submits the picks. When the screen is created, it
 * binds the views and POSTs a request for the boards. The reply builds one tab and one pager page
 * per board, and tab taps and page swipes stay in step. Checked subjects live in the expandable
 * adapter's static selection cache, keyed by board and then by subject id, where 1 means checked.
 * Continue turns that cache into form parameters and posts them. Both requests share one error and
 * retry path; after a successful submit the screen closes in edit mode or opens the availability
 * step.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.evrara.R;
import com.evrara.adapters.SubjectExpandableAdapter;
import com.evrara.adapters.SubjectPagerAdapter;
import com.evrara.fragments.SubjectListFragment;
import com.evrara.model.ItemList;
import com.evrara.model.MessageResponse2;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for picking subjects per board, and the onboarding step that submits them. Both network
 * calls report back through onResponse, told apart by request code: requestCode333 loads the boards,
 * requestCode278 submits the selection.
 */
public class StepSubjectSelectActivity extends AppCompatActivity implements
        Response.ErrorListener, Response.Listener,
        SubjectListFragment.OnSubjectListFragmentListener {

    /**
     * Assigned in bindViews, but tabs are added only when the boards reply reaches onResponse.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Created in onCreate before bindViews, because bindViews reads the edit flag from it and both
     * request builders read the user id.
     */
    private AppPreferences sessionManager;
    /**
     * Created in onCreate. Each lifecycle override that forwards to it does so inside its own try,
     * so a helper failure is only printed.
     */
    private MoEHelper moeHelper;

    /**
     * Overrides a listener callback that stays empty here; both requests deliver typed objects to
     * onResponse instead.
     */
    @Override
    public void onMapResponse(Map map, int requestCode) {

    }


    /**
     * Must run after setContentView and after sessionManager is set. In edit mode it restyles the
     * continue image as a save button, then starts the boards request and wires the button.
     */
    private void bindViews() {

        tabLayout = (TabLayout) findViewById(R.id.subject_tabLayout);
        viewPager = (ViewPager) findViewById(R.id.subject_pager);

        ImageView cont = (ImageView) findViewById(R.id.imgcontinue);

        if (sessionManager.isEditSubject()) {
            AppUtils.setSaveButtonBackground(cont, StepSubjectSelectActivity.this);
        }

        // The fields above are assigned before the request goes out, so onResponse can add tabs to
        // them when the reply lands.
        fetchBoards();

        cont.setOnClickListener( v -> onContinueClicked(v));
    }

    /**
     * Moves the pager to the tapped tab. Together with the TabLayoutOnPageChangeListener added in
     * onResponse, this keeps tabs and pages synced in both directions. Unselect and reselect need
     * no action.
     */
    private TabLayout.OnTabSelectedListener createTabListener(final ViewPager viewPager) {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }

    private void onContinueClicked(View v) {
        // The size counts board entries in the shared cache, not checked subjects.
        if (SubjectExpandableAdapter.selectionCache.size() > 0) {
            submitSubjects();
        } else {
            AppUtils.showToast(StepSubjectSelectActivity.this, "Select Subjects");
        }
    }


    /**
     * Posts the GetBoards request for the signed-in tutor, tagged requestCode333 so onResponse
     * builds the tabs from the reply. Without a network it shows an alert and queues nothing.
     */
    private void fetchBoards() {

        try {

            Map<String, String> params = new HashMap<>();
            params.put(Endpoints.TutorBoard.typeKey, "GetBoards");
            params.put(Endpoints.TutorBoard.tutorIdKey, sessionManager.getUserId());

            Log.e("getProfileSubjectParams", params.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest gsonRequest = new GsonRequest<ItemList>(
                        Request.Method.POST, Endpoints.TutorBoard.url, this, this,
                        Endpoints.RequestCodes.requestCode333, ItemList.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(params);
                // Volley waits 30000 ms and allows 1 retry. A backoff multiplier of 1.0 doubles
                // the timeout for the retry, so there are at most two attempts, timing out at 30 s
                // and then 60 s.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000, 1, 1.0f));


                // The loader is shown just before queuing; onResponse or onErrorResponse dismisses
                // it.
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
            } else {
                UiHelper.showAlert(
                        getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {

            // A resource lookup failure is only printed here, and no request is queued after it.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

            ErrorLogger.logError(this.toString(), e);
        }
    }


    /**
     * Turns the selection cache into form parameters and posts them with requestCode278. The retry
     * dialog also calls it, and on each call it rebuilds the parameters from the cache as it
     * stands at that moment.
     */
    public void submitSubjects() {

        try {

            Map<String, String> setupParams = new HashMap<>();
            setupParams.put(Endpoints.SubjectUpdate.typeKey, "Step4");
            setupParams.put(Endpoints.SubjectUpdate.tutorIdKey, sessionManager.getUserId());

            HashMap<String, List<String>> selectedSubjects = new HashMap<>();

            List<String> selectedSubjectList;

            // Copies the board keys into a list so the loop can index them. Each board's inner map
            // runs from subject id to its check state.
            List<String> subjectIterator = new ArrayList<>(SubjectExpandableAdapter.selectionCache.keySet());

            // every checked subject is sent as its own indexed parameter
            for (int i = 0; i < subjectIterator.size(); i++) {

                selectedSubjectList = new ArrayList<>();

                for (String sub : SubjectExpandableAdapter.selectionCache.get(subjectIterator.get(i)).keySet()) {
                    // Only values equal to Integer 1 count as checked. For example, a board map
                    // {s5=1, s7=0} adds the key subjectIdKey plus [s5] with value s5 and skips s7.
                    // A subject id checked under two boards yields the same key, so setupParams
                    // holds it once.
                    if (SubjectExpandableAdapter.selectionCache.get(subjectIterator.get(i)).get(sub).equals(1)) {
                        selectedSubjectList.add(sub);
                        setupParams.put(Endpoints.SubjectUpdate.subjectIdKey + "[" + sub + "]", sub);
                    }
                }
                if (!selectedSubjectList.isEmpty()) {
                    selectedSubjects.put(subjectIterator.get(i), selectedSubjectList);
                }
            }

            Log.e("setupParams", setupParams.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest gsonRequest = new GsonRequest<>(
                        Request.Method.POST, Endpoints.AboutUpdate.url, this, this,
                        Endpoints.RequestCodes.requestCode278, MessageResponse2.class);
                gsonRequest.setShouldCache(false);
                gsonRequest.setParams(setupParams);
                // Three retries with multiplier 1.0 give up to four attempts, timing out at 30,
                // 60, 120 and 240 seconds.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000, 3, 1.0f));

                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
            } else {
                UiHelper.showAlert(
                        getResources().getString(R.string.no_internet_available), this);
            }

        } catch (Resources.NotFoundException e) {

            e.printStackTrace();
        } catch (OutOfMemoryError e) {

            ErrorLogger.logError(this.toString(), e);
        }
    }


    /**
     * The order matters. The layout must be set before bindViews looks up views, and
     * sessionManager must exist before bindViews and fetchBoards read from it. Resource and memory
     * errors are logged, and the screen stays as far as it got.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_step_subject_select);

            AppUtils.setupToolbarWithBack(
                    getResources().getString(R.string.profile_setup), this);

            sessionManager = new AppPreferences(this);

            moeHelper = new MoEHelper(this);
            // Turns off IMEI collection on the shared helper instance taken from the application
            // context, which is separate from the per-activity helper created just above.
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);

            bindViews();

        } catch (Resources.NotFoundException e) {

            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError e) {

            ErrorLogger.logError(this.toString(), e);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Forwards the new intent to the push helper; a failure is printed instead of ending
            // the screen.
            moeHelper.onNewIntent(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            moeHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            moeHelper.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            moeHelper.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a message by error type and dismisses the loader on every branch, then offers a retry
     * for the same request code. In Volley, NoConnectionError extends NetworkError, so it has to
     * be tested first or it would get the generic network message. The last branch covers parse
     * and any other errors.
     */
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {

        String dialogMessage;

        if (error instanceof TimeoutError) {
            UiHelper.dismissLoading();
            dialogMessage = getResources().getString(R.string.timeout_error);
        } else if (error instanceof NoConnectionError) {
            UiHelper.dismissLoading();
            dialogMessage = getResources().getString(R.string.no_connection);
        } else if (error instanceof AuthFailureError) {
            UiHelper.dismissLoading();
            dialogMessage = getResources().getString(R.string.auth_failure);
        } else if (error instanceof ServerError) {
            UiHelper.dismissLoading();
            dialogMessage = getResources().getString(R.string.server_eror);
        } else if (error instanceof NetworkError) {
            UiHelper.dismissLoading();
            dialogMessage = getResources().getString(R.string.netowork_error);
        } else {
            UiHelper.dismissLoading();
            dialogMessage = getResources().getString(R.string.webservice_error);
        }

        showErrorDialog(dialogMessage, this, requestCode);
    }


    /**
     * Success callback, sent on by request code. Any Exception is caught and printed, then the
     * loading dialog is dismissed and a retry dialog is shown.
     */
    @Override
    public void onResponse(Object response, int requestCode) {

        try {

            // For requestCode333 it builds one tab per board name, then a pager adapter over the
            // same board list.
            if (requestCode == Endpoints.RequestCodes.requestCode333) {

                if (response != null) {

                    ItemList items = (ItemList) response;

                    if (items.getItems() != null) {
                        ArrayList<ItemList.Item> subjectList = new ArrayList<>(items.getItems());

                        int len = subjectList.size();

                        for (int i = 0; i < len; i++) {
                            tabLayout.addTab(tabLayout.newTab().setText(subjectList.get(i).getName()));
                        }

                        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

                        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                        // The page count is read from the tab layout, so it matches the board list
                        // only while the layout held no tabs before this reply.
                        SubjectPagerAdapter mSectionsPagerAdapter = new SubjectPagerAdapter(
                                getSupportFragmentManager(), tabLayout.getTabCount(), subjectList);

                        viewPager.setAdapter(mSectionsPagerAdapter);
                        mSectionsPagerAdapter.notifyDataSetChanged();
                        tabLayout.setOnTabSelectedListener(createTabListener(viewPager));
                        // Keeps every board page alive, so each page's fragment is not torn down
                        // while swiping. With zero boards, ViewPager raises a limit below 1 to 1.
                        viewPager.setOffscreenPageLimit(len);
                    }

                    UiHelper.dismissLoading();
                }
            } else if (requestCode == Endpoints.RequestCodes.requestCode278) {

                if (response != null) {

                    MessageResponse2 subjectSetup = (MessageResponse2) response;

                    UiHelper.dismissLoading();

                    // Status is compared as text, ignoring case. Any value other than true leaves
                    // the screen as it is with no message. A null status throws and falls into the
                    // catch, which offers a retry.
                    if (subjectSetup.getStatus().equalsIgnoreCase("true")) {

                        // In edit mode the screen closes back to its caller. During onboarding it
                        // clears the availability edit flag and opens the availability step.
                        if (sessionManager.isEditSubject()) {
                            Toast.makeText(StepSubjectSelectActivity.this, "Details Saved Successfully",
                                    Toast.LENGTH_SHORT).show();

                            finish();

                        } else {
                            Toast.makeText(StepSubjectSelectActivity.this, "Details Saved Successfully",
                                    Toast.LENGTH_SHORT).show();

                            sessionManager.setEditAvailability(false);
                            AppUtils.openActivity(this, StepAvailabilityActivity.class);
                        }
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
            UiHelper.dismissLoading();
            showErrorDialog(getResources().getString(R.string.webservice_error), this, requestCode);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }


    /**
     * Re-sends the request named by the failed request code, then closes the dialog; any other
     * code just closes it.
     */
    private void handleRetry(int requestCode, DialogInterface dialog, int which) {
        if (requestCode == Endpoints.RequestCodes.requestCode333) {
            fetchBoards();
        } else if (requestCode == Endpoints.RequestCodes.requestCode278) {
            submitSubjects();
        }
        dialog.dismiss();
    }

    /**
     * The dialog is cancelable, so the user can leave without retrying. Its only button is Retry,
     * which passes the captured request code to handleRetry.
     */
    private void showErrorDialog(String alertMessage, StepSubjectSelectActivity context, int requestCode) {
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(alertMessage)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> handleRetry(requestCode, dialog, which))
                .show();
    }
}
