package com.evrara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.evrara.R;
import com.evrara.adapters.ProfileTabPagerAdapter;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.evrara.utils.ErrorLogger;
import com.moe.pushlibrary.MoEHelper;

/**
 * This activity has two tabs, one for mobile and one for DTH
 */
public class WalletActivity extends AppCompatActivity {


    AppPreferences session;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MoEHelper moeHelper;

    /**
     * This method creates a tab listener that moves the pager to the selected tab
     */
    private TabLayout.OnTabSelectedListener createTabListener(final ViewPager viewPager) {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab p1) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab p1) {

            }
        };
    }

    /**
     * Setups tabs
     */
    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.wallet_tabLayout);
        viewPager = (ViewPager) findViewById(R.id.wallet_pager);
        // Tabs must be added before the adapter is built, because the adapter receives
        // getTabCount() at construction, here 2.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.mobile)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.dth)));
        // Swipes update the selected tab here, and the listener set at the end moves the pager on
        // taps. Together they keep both in sync in each direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        ProfileTabPagerAdapter mPagerAdapter = new ProfileTabPagerAdapter(
                getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(mPagerAdapter);
        mPagerAdapter.notifyDataSetChanged();
        // Set last, after the adapter is attached, so a tap always has pages to move to.
        tabLayout.setOnTabSelectedListener(createTabListener(viewPager));
    }

    /**
     * This method is called when the activity is created. Normally all initialization is done on this
     * method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_wallet);
            String caption = "Wallet";
            AppUtils.showAlert(caption, this);
            session = new AppPreferences(this);
            moeHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            setupTabs();
        } catch (final Exception e) {
            // Only Exception is caught here. Unlike the other activities, OutOfMemoryError is not
            // handled.
            ErrorLogger.logError(toString(), e);
        }
    }

    /**
     * This method gets invoked when a new intent is launched
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            moeHelper.onNewIntent(this, intent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method is invoked when an option menu item gets selected
     */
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
     * This method is invoked when the activity is paused from being active
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * This method is called only when activity's instance is recreated from the saved bundle(when
     * activity's process is killed by android).
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            moeHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method is invoked when activity gets active
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        moeHelper.onResume(this);
    }

    /**
     * This method is called for saving the values used in the activity
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            moeHelper.onSaveInstanceState(outState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method gets invoked when the activity starts
     */
    @Override
    protected void onStart() {
        super.onStart();
        moeHelper.onStart(this);
    }

    /**
     * This method is invoked when the activity stops
     */
    @Override
    protected void onStop() {
        super.onStop();
        moeHelper.onStop(this);
    }

}
