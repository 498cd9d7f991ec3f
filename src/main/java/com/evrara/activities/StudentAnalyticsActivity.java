/*
 * Shows a student's report scores as one tab and one pager page per subject. onCreate binds the
 * views and posts a GetSubjects request tagged requestCode143. The reply refills the chapters
 * list, builds the tabs and sets a pager adapter over that list, and tab taps and page swipes stay
 * in step. A network failure, or an exception while handling the reply, dismisses the loader and
 * offers a retry dialog that re-sends the request, unless the screen is finishing.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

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
import com.evrara.adapters.FragmentListPagerAdapter;
import com.evrara.fragments.SubjectAnalyticsFragment;
import com.evrara.model.SubjectScores;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StudentAnalyticsActivity extends AppCompatActivity implements
        Response.ErrorListener, Response.Listener,
        SubjectAnalyticsFragment.SubjectAnalyticsFragmentListener {
    /**
     * Package-private. It is created in onCreate before fetchSubjects reads the row id from it.
     */
    AppPreferences sessionManager;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Rebuilt on each successful reply and handed to the pager adapter.
     */
    private ArrayList<SubjectScores.Subject> chapters;
    private MoEHelper moeHelper;

    /**
     * Overrides a listener callback that stays empty here; the subjects reply arrives through
     * onResponse instead.
     */
    @Override
    public void onMapResponse(Map map, int requestCode) {

    }


    private void bindViews() {
        tabLayout = (TabLayout) findViewById(R.id.chapter_tabLayout);
        viewPager = (ViewPager) findViewById(R.id.chapter_pager);
    }

    /**
     * Moves the pager to the tapped tab; the TabLayoutOnPageChangeListener added in onResponse
     * covers the other direction.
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


    /**
     * bindViews must run before fetchSubjects so the tab layout and pager fields are set when the
     * reply arrives. Only NotFoundException is caught here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_student_analytics);
            AppUtils.setupToolbarWithBack(
                    getResources().getString(R.string.student_analytics), this);

            sessionManager = new AppPreferences(this);

            moeHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);

            bindViews();
            fetchSubjects();

        } catch (Resources.NotFoundException ex) {

            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The retry button re-sends only for requestCode143, the one request this screen makes, and
     * the dialog closes either way.
     */
    private void showErrorDialog(String alertMessage, StudentAnalyticsActivity context, int requestCode) {
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(alertMessage)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (requestCode == Endpoints.RequestCodes.requestCode143) {
                                    fetchSubjects();
                                }
                                dialog.dismiss();
                            }
                        }
                )
                .show();
    }


    /**
     * Posts task GetSubjects with option Reports for the stored row id. There is no try here, so a
     * NotFoundException from the no-internet string lookup propagates to onCreate's catch when
     * onCreate is the caller.
     */
    private void fetchSubjects() {
        Map<String, String> params = new HashMap<>();
        params.put(Endpoints.CommonKeys.taskKey, "GetSubjects");
        params.put(Endpoints.CommonKeys.optionKey, "Reports");
        params.put(Endpoints.CommonKeys.connectIdKey, sessionManager.getRowIdOrNull());

        Log.e("params ", params.toString());

        if (NetworkUtils.isNetworkAvailable(this)) {
            GsonRequest gsonRequest = new GsonRequest<>(
                    Request.Method.POST, Endpoints.CommonKeys.url, this, this,
                    Endpoints.RequestCodes.requestCode143, SubjectScores.class);
            gsonRequest.setShouldCache(false);
            gsonRequest.setParams(params);
            // Three retries with multiplier 1.0 give up to four attempts, timing out at 30, 60,
            // 120 and 240 seconds.
            gsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000, 3, 1.0f));

            UiHelper.showLoading(this);
            VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
        } else {
            UiHelper.showAlert(
                    getResources().getString(R.string.no_internet_available), this);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // No error dialog once the activity is finishing, because an AlertDialog on a finishing
        // activity can fail to attach to a window. The loading dialog is still dismissed on this
        // path.
        if (this.isFinishing()) {
            UiHelper.dismissLoading();
            return;
        }

        String dialogMessage;

        // NoConnectionError is a subclass of NetworkError in Volley, so it has to be checked
        // before the NetworkError branch to get its own message.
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
     * Only requestCode143 is handled. A null getSubjects() throws inside the try, so the exception
     * is printed, the loading dialog is dismissed and an error dialog with retry is shown.
     */
    @Override
    public void onResponse(Object response, int requestCode) {
        try {

            if (requestCode == Endpoints.RequestCodes.requestCode143) {

                if (response != null) {

                    SubjectScores subjectScores = (SubjectScores) response;
                    // A fresh list is built on each reply, so a retried reply replaces the earlier
                    // subjects instead of adding to them.
                    chapters = new ArrayList<>();
                    for (int i = 0; i < subjectScores.getSubjects().size(); i++) {
                        SubjectScores.Subject subject = subjectScores.getSubjects().get(i);
                        chapters.add(subject);
                    }
                    int len = chapters.size();

                    for (int i = 0; i < len; i++) {
                        tabLayout.addTab(tabLayout.newTab().setText(chapters.get(i).getSubjectName()));
                    }

                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

                    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                    // The page count is read from the tab layout, so it matches chapters only
                    // while the layout held no earlier tabs. The catch below clears tabs for that
                    // reason.
                    FragmentListPagerAdapter mSectionsPagerAdapter = new FragmentListPagerAdapter(
                            getSupportFragmentManager(), tabLayout.getTabCount(), chapters);

                    viewPager.setAdapter(mSectionsPagerAdapter);
                    mSectionsPagerAdapter.notifyDataSetChanged();
                    tabLayout.setOnTabSelectedListener(createTabListener(viewPager));

                    // Keeps every subject page alive while swiping. With an empty list, ViewPager
                    // raises a limit below 1 to 1.
                    viewPager.setOffscreenPageLimit(len);
                }
                // Sits outside the null check, so a null response also closes the loader.
                UiHelper.dismissLoading();
            }

        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            // Removes any tabs added before the failure, so after a retry the tab count read from
            // the layout matches the new subject list.
            tabLayout.removeAllTabs();
            if (!this.isFinishing()) {
                showErrorDialog(getResources().getString(R.string.webservice_error), this, requestCode);
            }
        }
    }
}
