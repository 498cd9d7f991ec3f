/*
 * Hosts the queries screen: two tabs, labelled from the new- and accepted-queries strings, backed
 * by a ViewPager, plus a rules panel and point totals. initViews builds both tabs, links tab picks
 * and pager swipes, and gives TabsPagerAdapter the tab count. Hosted pages set the toolbar title
 * through setToolbarTitle, which the fragment listener interfaces require. onResponse fills the
 * rules list for the query-rules code and the two point labels for the wallet code; errors show a
 * dialog. The close icon hides the rules panel and records that choice, the refresh item reopens
 * this screen, and lifecycle steps go to MoEngage and Google Analytics.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.CustomEvent;
import com.evrara.R;
import com.evrara.adapters.ListViewHeightUtils;
import com.evrara.adapters.RewardManualAdapter;
import com.evrara.adapters.TabsPagerAdapter;
import com.evrara.fragments.QueriesAcceptedFragment;
import com.evrara.fragments.QueriesFragment;
import com.evrara.model.LessonContent;
import com.evrara.model.WalletResponse;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.UiHelper;
import com.moe.pushlibrary.MoEHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class QueriesActivity extends AppCompatActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener, QueriesFragment.QueriesFragmentListener, QueriesAcceptedFragment.QueriesListener {
    private TabLayout tabLayout;
    private ViewPager pager;
    private TextView queryPoints, pointBalance;
    private LinearLayout rulesLayout;
    private AppPreferences session;
    private ImageView cancelButton;
    private ListView rulesList;
    /**
     * Rebuilt from scratch on each query-rules reply.
     */
    private ArrayList<LessonContent.LessonStep> rules;
    private RewardManualAdapter rulesAdapter;
    /**
     * Static, so the value is shared by every instance of this activity for the life of the
     * process, unlike the preference flag written alongside it.
     */
    private static boolean rulesDismissed;

    /**
     * moEngage Integration
     **/
    private MoEHelper moeHelper;

    /**
     * Creates TabSelectedListener
     *
     * @param viewPager
     * @return Tab layout change Listener
     */
    private TabLayout.OnTabSelectedListener createTabSelectedListener
    (final ViewPager viewPager) {
        // Only onTabSelected acts; reselecting or leaving a tab needs no pager change.
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager in step when a tab is picked. TabLayout.TabLayoutOnPageChangeListener in initViews handles
                // the other direction, pager to tabs.
                viewPager.setCurrentItem(tab.getPosition());
            }
        };
    }

    /**
     * Initialise views
     */
    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.queries_tabLayout);
        pager = (ViewPager) findViewById(R.id.queries_pager);
        queryPoints = (TextView) findViewById(R.id.querypoint);
        pointBalance = (TextView) findViewById(R.id.pointbalance);
        cancelButton = (ImageView) findViewById(R.id.iv_cancel);
        rulesList = (ListView) findViewById(R.id.rules_list);
        rulesLayout = (LinearLayout) findViewById(R.id.ll_rules);
        cancelButton.setOnClickListener(this);
        // Tabs are added before the adapter is created because TabsPagerAdapter is sized from
        // getTabCount, which is 2 here.
        tabLayout.addTab(tabLayout.newTab().setText(getResources()
                .getString(R.string.new_queries)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources()
                .getString(R.string.accepted_queries)));
        // Without this, swiping would change the page but leave the old tab highlighted.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        TabsPagerAdapter adapter = new TabsPagerAdapter(
                getSupportFragmentManager(), tabLayout.getTabCount());
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Set last, once the pager has its adapter, so tab picks always have pages to move to.
        tabLayout.setOnTabSelectedListener(createTabSelectedListener(pager));
    }

    /**
     * AlertDialog
     *
     * @param message
     * @param cxt
     * @param requestCode
     */
    private void showAlert(String message, final QueriesActivity cxt, final int requestCode) {
        // Builds the error dialog, which is cancelable. Its neutral button closes the dialog and
        // sends no request for any request code.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cxt, AlertDialog.THEME_HOLO_LIGHT);
        // Setting Dialog Message
        alertDialog.setMessage(message).setTitle("Alert !")
                .setIcon(R.drawable.nabu).setCancelable(true)
                .setNeutralButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (requestCode == ApiConstants.Endpoints.RequestCodes.queryRules) {
                                }
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode1) {
        // NoConnectionError extends NetworkError in Volley, so it is tested before NetworkError to
        // get its own message. Each branch closes the loading indicator before the dialog.
        if (error instanceof TimeoutError) {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.timeout_error), this, requestCode1);
        } else if (error instanceof NoConnectionError) {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.no_connection), this, requestCode1);
        } else if (error instanceof com.android.volley.AuthFailureError) {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.auth_failure), this, requestCode1);
        } else if (error instanceof ServerError) {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.server_eror), this, requestCode1);
        } else if (error instanceof NetworkError) {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.netowork_error), this, requestCode1);
        } else {
            UiHelper.dismissLoading();
            showAlert(getResources().getString(R.string.webservice_error), this, requestCode1);
        }
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Two request codes are served: query rules fill the rules list and wallet fills the point
        // labels; any other code is ignored.
        if (requestCode == ApiConstants.Endpoints.RequestCodes.queryRules) {
            if (response != null) {
                try {
                    LessonContent data = (LessonContent) response;
                    rules = new ArrayList<LessonContent.LessonStep>();
                    // Copies each step of the content in order, so the rules list keeps the
                    // reply's order.
                    for (int i = 0; i < data.getContent().size(); i++) {
                        LessonContent.LessonStep item = data.getContent().get(i);
                        rules.add(item);
                    }
                    rulesAdapter = new RewardManualAdapter(this, rules);
                    rulesList.setAdapter(rulesAdapter);
                    // Runs after setAdapter so the height helper works on the new rows.
                    ListViewHeightUtils.setListViewHeight(rulesList);
                    UiHelper.dismissLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    UiHelper.dismissLoading();
                    showAlert(getResources().getString(R.string.webservice_error), this, requestCode);
                }
            }
        } else if (requestCode == ApiConstants.Endpoints.RequestCodes.wallet) {
            if (response != null) {
                // Shows the query points and balance as the reply gives them.
                WalletResponse data = (WalletResponse) response;
                queryPoints.setText(data.getQueryPoints());
                pointBalance.setText(data.getBalance());
            }
        }
    }

    @Override
    public void setToolbarTitle(String title) {
        // Called by hosted fragments through their listener interface to change the action bar
        // title.
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onMapResponse(Map map, int requestCode) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_cancel) {
            // The hidden state is recorded three ways: the static field for this process, the
            // preference flag through AppPreferences, and the panel's visibility for the current
            // view.
            rulesDismissed = true;
            session.setFlag("true");
            rulesLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_queries);
            session = new AppPreferences(this);
            /** -----------------------moEngage Start--------------------**/
            moeHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            /** -----------------------moEngage End--------------------**/
            AppUtils.logUserAction("Queries", this);
            initViews();
            // The pattern hh a with Locale.US gives a 12-hour hour plus an AM/PM marker, so 15:40
            // becomes "03 PM"; the fixed locale keeps the marker in English whatever the device
            // language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh a", Locale.US);
            com.crashlytics.android.answers.Answers.getInstance()
                    .logCustom(new CustomEvent("Queries")
                            .putCustomAttribute("UserID", session.getUserId())
                            .putCustomAttribute("Time", String.valueOf(dateFormat.format(Calendar.getInstance().getTime())))
                    );
        } catch (Exception e) {
            ErrorLogger.logError(this.toString(),e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.queries_menu, menu);
        // Every inflated item is forced to SHOW_AS_ACTION_IF_ROOM, overriding whatever the menu
        // file sets.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            moeHelper.onNewIntent(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.refresh) {
            // Starting a fresh copy and finishing this one rebuilds the tabs and their fragments.
            // The method then falls through to super instead of returning true.
            AppUtils.openActivity(this, QueriesActivity.class);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        try {
            moeHelper.onRestoreInstanceState(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        moeHelper.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        try {
            moeHelper.onSaveInstanceState(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        moeHelper.onStart(this);
        // Analytics start and stop are reported in onStart and onStop, so each visible period of
        // this screen is counted once.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        moeHelper.onStop(this);
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
