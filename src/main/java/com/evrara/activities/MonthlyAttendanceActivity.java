/*
 * Shows the net hours of attendance for each cycle in a swipeable tab strip. onCreate sets up
 * preferences and views, and bindViews then requests the cycle list under request code 230. When
 * that response arrives, one tab and one pager page are built per cycle, and net-hours requests go
 * out under code 339, whose replies fill monthValue. Tapping a tab stores its cycle in
 * selectedCycle and requests that cycle's hours. Failures of either request open a dialog whose
 * Retry repeats the call that failed, using userSelectedTab, selectedCycle and defaultCycle to
 * pick the cycle again.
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.evrara.adapters.CycleTabsAdapter;
import com.evrara.fragments.AttendanceDetailsFragment;
import com.evrara.model.HoursResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MonthlyAttendanceActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener, AttendanceDetailsFragment.AttendanceFragmentListener {

    TabLayout tabLayout;
    ViewPager monthPager;
    private LinearLayout unavailableLayout, availableLayout;
    private TextView monthValue;
    /**
     * Set true when the user taps a tab and false when the cycle-list response selects the flagged
     * cycle; a retry of code 339 reads it to choose selectedCycle or defaultCycle.
     */
    private boolean userSelectedTab;
    /**
     * Rebuilt from each cycle-list response; tabs are added in the same order, so tab position i
     * always refers to cycles.get(i).
     */
    ArrayList<HoursResponse.Option> cycles;
    AppPreferences sessionManager;
    private String defaultCycle, selectedCycle;

    /**
     * The tapped tab's position indexes straight into cycleList, so the list must hold the same
     * entries, in the same order, as the tabs.
     */
    private TabLayout.OnTabSelectedListener createTabListener(final ViewPager viewPager, final ArrayList<HoursResponse.Option> cycleList) {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                int position = tab.getPosition();

                // Recorded before the request so that a retry after a failure asks for this tab's
                // cycle, not the default one.
                userSelectedTab = true;
                selectedCycle = cycleList.get(position).getValue();
                loadAttendance(cycleList.get(position).getValue());
                Log.e("pager position", "" + cycleList.get(position).getValue());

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
     * Must run after setContentView and after sessionManager is set, because loadCycleList reads
     * the row id from the preferences.
     */
    private void bindViews() {
        tabLayout = findViewById(R.id.month_attendance_tabLayout);
        monthPager = findViewById(R.id.month_pager);
        unavailableLayout = findViewById(R.id.unavailable);
        availableLayout = findViewById(R.id.available);
        monthValue = findViewById(R.id.month_value);
        // Tapping the net-hours value opens the yearly attendance screen.
        monthValue.setOnClickListener(this);
        loadCycleList();
    }

    /**
     * The request code from the failed call picks which request to repeat; any other code only
     * closes the dialog.
     */
    private void onRetryClicked(int from, DialogInterface dialog, int which) {
        if (from == ApiConstants.Endpoints.RequestCodes.requestCode230) {
            loadCycleList();
        } else if (from == ApiConstants.Endpoints.RequestCodes.requestCode339) {
            // If the user had tapped a cycle, its value is retried; if not, defaultCycle is used.
            loadAttendance(userSelectedTab ? selectedCycle : defaultCycle);
        }
        dialog.dismiss();
    }

    /**
     * Sends the form parameters for one cycle; the reply comes back to onResponse(Object, int) tagged 339.
     * Without a network, only an alert is shown: no request is queued and no loading indicator
     * appears.
     */
    private void loadAttendance(String value) {

        try {
            Map<String, String> params = new HashMap<>();

            params.put(ApiConstants.Endpoints.AttendanceParams.typeKey,"GetNetHrsByCycle");
            params.put(ApiConstants.Endpoints.AttendanceParams.idKey, sessionManager.getRowIdOrNull());
            params.put(ApiConstants.Endpoints.AttendanceParams.selectcycleKey, value);

            Log.e("attendenceWS", params.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {
                // The activity is passed as both callbacks, so success and failure both come back
                // to onResponse and onErrorResponse below, tagged with code 339.
                GsonRequest<HoursResponse> newRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.AttendanceParams.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode339, HoursResponse.class);
                newRequest.setShouldCache(false);
                newRequest.setParams(params);
                // Volley's policy adds timeout × multiplier after each failure, so the four
                // attempts time out at 30, 60, 120 and 240 seconds.
                newRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
                // Every branch of both callbacks dismisses this indicator, except the early
                // returns.
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(newRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }

    /**
     * The Retry button carries the request code, so it repeats the same call. The dialog is
     * cancelable, and cancelling it closes the dialog without a retry.
     */
    private void showErrorDialog(String message, final MonthlyAttendanceActivity activity, final int from) {
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message)
                .setTitle("Alert !")
                .setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> onRetryClicked(from, dialog, which))
                .show();
    }

    /**
     * The first request of the screen, tagged 230; it has the same form as loadAttendance but
     * sends no cycle.
     */
    private void loadCycleList() {

        try {
            Map<String, String> params = new HashMap<>();

            params.put(ApiConstants.Endpoints.AttendanceParams.typeKey, "GetCycleList");
            params.put(ApiConstants.Endpoints.AttendanceParams.idKey, sessionManager.getRowIdOrNull());

            // Logs the parameters, including the row id, at error level.
            Log.e("attendenceWS", params.toString());

            if (NetworkUtils.isNetworkAvailable(this)) {
                GsonRequest<HoursResponse> newRequest = new GsonRequest<>(Request.Method.POST, ApiConstants.Endpoints.AttendanceParams.url, this, this, ApiConstants.Endpoints.RequestCodes.requestCode230, HoursResponse.class);
                newRequest.setShouldCache(false);
                newRequest.setParams(params);
                newRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
                UiHelper.showLoading(this);
                VolleySingleton.getInstance(this).addToRequestQueue(newRequest);
            } else {
                UiHelper.showAlert(getResources().getString(R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }
    }

    /**
     * Only closes the loader while the activity is finishing, so no dialog is attached to a
     * closing window. In Volley, NoConnectionError is a subclass of NetworkError, so it has to be
     * tested first or it would get the generic network message.
     */
    @Override
    public void onErrorResponse(VolleyError error, int from) {
        if (!this.isFinishing()) {
            String msg = "";
            if (error instanceof TimeoutError) {
                UiHelper.dismissLoading();
                msg = getResources().getString(R.string.timeout_error);
            } else if (error instanceof NoConnectionError) {
                UiHelper.dismissLoading();
                msg = getResources().getString(R.string.no_connection);
            } else if (error instanceof AuthFailureError) {
                UiHelper.dismissLoading();
                msg = getResources().getString(R.string.auth_failure);
            } else if (error instanceof ServerError) {
                UiHelper.dismissLoading();
                msg = getResources().getString(R.string.server_eror);
            } else if (error instanceof NetworkError) {
                UiHelper.dismissLoading();
                msg = getResources().getString(R.string.netowork_error);
            } else {
                UiHelper.dismissLoading();
                msg = getResources().getString(R.string.webservice_error);
            }

            showErrorDialog(msg, this, from);
        } else {
            UiHelper.dismissLoading();
        }
    }

    /**
     * Dispatches on the request code: 230 builds the tabs, 339 shows the hours.
     */
    @Override
    public void onResponse(Object response, int from) {
        try {
            if (from == ApiConstants.Endpoints.RequestCodes.requestCode230) {
                // A null cycle list dismisses the loading indicator and returns.
                if (response == null) {
                    UiHelper.dismissLoading();
                    return;
                }
                HoursResponse res = (HoursResponse) response;

                // An empty list hides the tab area and shows the unavailable layout instead.
                if (res.getList().isEmpty()) {
                    unavailableLayout.setVisibility(View.VISIBLE);
                    availableLayout.setVisibility(View.GONE);
                } else {
                    AppUtils.showLongToast(this, "Please wait while the data is loading..");
                    unavailableLayout.setVisibility(View.GONE);
                    availableLayout.setVisibility(View.VISIBLE);
                    if (res.getList() != null) {
                        cycles = new ArrayList<>();
                        cycles.addAll(res.getList());

                        int size = cycles.size();

                        // Tabs are added in list order, which keeps tab index and cycle index
                        // aligned.
                        for (int i = 0; i < size; i++) {
                            tabLayout.addTab(tabLayout.newTab().setText(cycles.get(i).getName()));
                        }

                        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

                        // Keeps the tab indicator in step when the user swipes the pager.
                        monthPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                        // The page count comes from the tab count, which equals cycles.size()
                        // here.
                        CycleTabsAdapter adapter = new CycleTabsAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), cycles);

                        monthPager.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        tabLayout.setOnTabSelectedListener(createTabListener(monthPager, cycles));
                        // With the limit equal to the cycle count, every page stays built, e.g. 6
                        // cycles keep all 6 fragments alive.
                        monthPager.setOffscreenPageLimit(size);


                        // Select the tab of the flagged cycle and request its net hours
                        for (int i = 0; i < cycles.size(); i++) {
                            if (res.getList().get(i).getSelected() == 1) {
                                TabLayout.Tab tab = tabLayout.getTabAt(i);
                                assert tab != null;
                                tab.select();
                                userSelectedTab = false;
                                defaultCycle = cycles.get(i).getValue();
                                loadAttendance(cycles.get(i).getValue());
                                break;
                            } else {
                                defaultCycle = cycles.get(i).getValue();
                            }
                        }

                    }
                }
            } else if (from == ApiConstants.Endpoints.RequestCodes.requestCode339) {
                // The net-hours reply only writes its text; a null reply leaves the old value in
                // place.
                if (response != null) {
                    final HoursResponse res = (HoursResponse) response;
                    monthValue.setText(res.getNetHrs());
                }
            } else {
                // Unknown request codes return here, before the loading indicator is dismissed.
                return;
            }

            // Reached for code 339 and for a non-null code-230 reply.
            UiHelper.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
            showErrorDialog(getResources().getString(R.string.webservice_error), this, from);
        } catch (OutOfMemoryError error) {
            ErrorLogger.logError(this.toString(), error);
        }

    }

    @Override
    public void onMapResponse(Map response, int from) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.month_value:
                AppUtils.openActivity(this, YearlyAttendanceActivity.class);
                break;
        }
    }


    /**
     * The order matters: the layout must exist before the toolbar and bindViews, and
     * sessionManager before bindViews. Any exception is logged and the activity stays open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_monthly_attendance);
            AppUtils.setupToolbarWithBack("Attendance Details", this);
            sessionManager = new AppPreferences(this);

            // Sends an analytics hit for this screen under the name given below.
            com.google.android.gms.analytics.Tracker t = AnalyticsA.getTracker();
            t.setScreenName("AttendenceDetailsActivity");
            t.send((new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()).build());

            bindViews();
        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each registration made here is undone in onStop, which keeps the pair balanced every time
     * the screen becomes visible and hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        com.analytics.tracking.SessionTracker.startSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.analytics.tracking.SessionTracker.endSession(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
