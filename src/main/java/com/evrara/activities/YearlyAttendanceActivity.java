/*
 * Shows a user's attendance as one swipeable page per year, with a total beneath. onCreate binds
 * the views and calls fetchYearList, which posts the user id to the attendance endpoint with
 * requestCode230. onResponse turns the returned year list into tabs, a ReportPagerAdapter and a
 * two-way link between tabs and pager, then writes the net hours. Errors, and exceptions while
 * building the pages, open a dialog whose Retry calls fetchYearList again. Lifecycle callbacks are
 * passed on to MoEHelper.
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
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;
import com.android.volley.Response;
import com.evrara.R;
import com.evrara.adapters.ReportPagerAdapter;
import com.evrara.fragments.MonthListFragment;
import com.evrara.model.HoursResponse;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ApiConstants.Endpoints;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the listener for its own Volley requests and for MonthListFragment callbacks. The
 * fragment callback does nothing.
 */
public class YearlyAttendanceActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener, MonthListFragment.OnFragmentInteractionListener {

    /**
     * Years from the last successful reply. Each element becomes one tab and one pager page.
     */
    ArrayList<HoursResponse.Option> yearItems;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView totalValue;
    private MoEHelper moeHelper;
    private AppPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_yearly_attendance);
            prefs = new AppPreferences(this);
            moeHelper = new MoEHelper(this);
            MoEHelper.getInstance(this.getApplicationContext()).optOutOfIMEICollection(this, true);
            AppUtils.showAlert("Yearly Attendance Details", this);
            initViews();
            // Runs after initViews because its reply fills the tab layout, the pager and the total
            // field.
            fetchYearList();
        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // MoEHelper is started here and stopped in onStop, matching the time the activity is
        // visible.
        moeHelper.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        moeHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        moeHelper.onStop(this);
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

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try {
            moeHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.attendance_tabLayout);
        viewPager = (ViewPager) findViewById(R.id.attendance_pager);
        totalValue = (TextView) findViewById(R.id.total_value);
    }

    private void showErrorDialog(String errorMessage, final YearlyAttendanceActivity mContext, final int requestCode) {
        // A reply or error can arrive after the user has left. No dialog is built for an activity
        // that is finishing.
        if (mContext.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mContext,
                AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(errorMessage).setTitle("Alert !").setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Only the year-list request is retried. Other codes just close
                                // the dialog.
                                if (requestCode == RequestCodes.requestCode230) {
                                    fetchYearList();
                                }
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        String errorMessage;
        // NoConnectionError extends NetworkError in Volley, so it is tested before NetworkError.
        // Each branch closes the loading indicator first.
        if (error instanceof TimeoutError) {

            UiHelper.dismissLoading();
            errorMessage = getResources().getString(
                    R.string.timeout_error);
        } else if (error instanceof NoConnectionError) {
            UiHelper.dismissLoading();
            errorMessage = getResources().getString(R.string.no_connection);
        } else if (error instanceof AuthFailureError) {
            UiHelper.dismissLoading();
            errorMessage = getResources().getString(R.string.auth_failure);
        } else if (error instanceof ServerError) {
            UiHelper.dismissLoading();
            errorMessage = getResources().getString(R.string.server_eror);
        } else if (error instanceof NetworkError) {
            UiHelper.dismissLoading();
            errorMessage = getResources().getString(R.string.netowork_error);
        } else {
            UiHelper.dismissLoading();
            errorMessage = getResources()
                    .getString(R.string.webservice_error);
        }

        // Passing the request code lets Retry repeat the failed request.
        showErrorDialog(errorMessage, this, requestCode);
    }

    @Override
    public void onResponse(Object responseObject, int requestCode) {
        try {
            if (requestCode == RequestCodes.requestCode230) {
                if (responseObject != null) {
                    // A reply of another type throws here, and the catch below shows the general
                    // error with a retry.
                    HoursResponse attendanceLog = (HoursResponse) responseObject;

                    // A null list skips the page setup. The indicator is still closed below.
                    if (attendanceLog.getList() != null) {
                        yearItems = new ArrayList<HoursResponse.Option>();
                        yearItems.addAll(attendanceLog.getList());

                        int size = yearItems.size();

                        // one tab per year
                        for (int i = 0; i < size; i++) {
                            tabLayout.addTab(tabLayout.newTab().setText(yearItems.get(i).getName()));
                        }

                        // Fixed mode with fill gravity splits the width evenly, so three years get
                        // a third each.
                        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);

                        // Swipes move the tab indicator through this listener. Taps move the pager
                        // through createTabListener.
                        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                        // The page count comes from the tabs just added. It equals
                        // yearItems.size() only when the tab layout started empty.
                        ReportPagerAdapter adapter = new ReportPagerAdapter
                                (getSupportFragmentManager(), tabLayout.getTabCount(), yearItems);
                        viewPager.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        tabLayout
                                .setOnTabSelectedListener(createTabListener(viewPager));

                        // Keeps that many pages alive on each side of the current one. With 3
                        // years the limit is 3, so no year page is destroyed while swiping.
                        viewPager.setOffscreenPageLimit(size);
                        // If the total text is not empty, the indicator closes here. It is closed
                        // again below in any case.
                        totalValue.setText(attendanceLog.getNetHrs());
                        if (!totalValue.getText().toString().equalsIgnoreCase("")) {
                            UiHelper.dismissLoading();
                        }
                    }
                }

                // Reached for every requestCode230 reply, null or not, as long as nothing threw.
                UiHelper.dismissLoading();
            }
        } catch (Exception e) {
            // A failed cast or a view error ends here. The user gets the general error, and Retry
            // fetches the list again.
            e.printStackTrace();
            UiHelper.dismissLoading();
            showErrorDialog(getResources().getString(R.string.webservice_error), this, requestCode);
        } catch (final OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public void onMapResponse(Map responseObject, int requestCode) {

    }

    /**
     * Returns a listener tied to the given pager. Only selection is handled, so tapping the tab
     * that is already shown does nothing.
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
     * Requests the list of years for the current user.
     */
    private void fetchYearList() {
        try {
            Map<String, String> params = new HashMap();
            params.put(Endpoints.AttendanceParams.typeKey, "GetYearList");
            // The user id comes from preferences, so the years returned belong to the signed-in
            // user.
            params.put(Endpoints.AttendanceParams.userIdKey, prefs.getUserId());
            Log.e("attendenceWS", params.toString());

            if (NetworkUtils.isConnected(this)) {
                GsonRequest myReq = new GsonRequest<>(Request.Method.POST,
                        Endpoints.AttendanceParams.url, this, this,
                        RequestCodes.requestCode230,
                        HoursResponse.class);
                myReq.setShouldCache(false);
                myReq.setParams(params);
                int socketTimeout = 30000;
                // Each retry adds the current timeout times 1.0F. Attempts wait 30, 60, 120 and
                // 240 seconds.
                DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 1.0F);
                myReq.setRetryPolicy(policy);
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(myReq);
            } else {
                // When offline, no request is queued and no loading is shown. Leaving and
                // reopening the screen is the only way to try again.
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);

            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (final OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        try {
            // MoEHelper failures are printed so they do not escape this callback.
            moeHelper.onNewIntent(this, paramIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like the back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(String id) {
    }
}
