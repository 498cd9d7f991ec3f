/*
 * Hosts the raised-concern and closed-concern lists as two swipeable tabs. When it opens, it logs
 * a custom analytics event with the user id and the current hour. setupTabs links a TabLayout and
 * a ViewPager in both directions: swipes update the tabs through TabLayoutOnPageChangeListener,
 * and tab taps move the pager through createTabListener. The activity implements both fragments'
 * listener interfaces, and onTitleChanged passes a fragment's title to the support action bar.
 */
package com.evrara.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evrara.R;
import com.evrara.adapters.ConcernPagerAdapter;
import com.evrara.fragments.ClosedConcernFragment;
import com.evrara.fragments.ConcernsFragment;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ConcernActivity extends AppCompatActivity implements ConcernsFragment.ConcernsFragmentListener, ClosedConcernFragment.ConcernListener {

    AppPreferences sessionManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup or event logging is printed and swallowed.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_concern);
            sessionManager = new AppPreferences(ConcernActivity.this);
            AppUtils.setupToolbarWithBack(getResources().getString(R.string.concern_title), ConcernActivity.this);
            setupTabs();

            // The pattern "hh a" with Locale.US gives a 12-hour bucket with English markers; for
            // example, 15:20 becomes "03 PM". Events therefore group by hour whatever the device
            // language.
            SimpleDateFormat sdf = new SimpleDateFormat("hh a", Locale.US);
            Calendar c = Calendar.getInstance();
            String currentHour = String.valueOf(sdf.format(c.getTime()));
            Answers.getInstance()
                    .logCustom(new CustomEvent("Concern List")
                            .putCustomAttribute(getResources().getString(R.string.user_id), sessionManager.getUserId())
                            .putCustomAttribute(getResources().getString(R.string.time_attribute), currentHour));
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
        return super.onOptionsItemSelected(item);


    }

    @Override
    public void onTitleChanged(String titleChild) {
        ActionBar abar = getSupportActionBar();
        // fails fast when there is no action bar
        abar.getClass();
        abar.setTitle(titleChild);
    }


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

    private void setupTabs() {
        final TabLayout tabLayout = (TabLayout) this.findViewById(R.id.concern_tabLayout);
        final ViewPager viewPager = (ViewPager) this.findViewById(R.id.concern_pager);

        // Both tabs must be added before getTabCount is read below, so the pager adapter is
        // created for exactly two pages.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.raised_concern)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.closed_concern)));

        // TabLayoutOnPageChangeListener keeps the selected tab in step when the user swipes
        // between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        ConcernPagerAdapter fragmentPagerAdapter = new ConcernPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(fragmentPagerAdapter);
        fragmentPagerAdapter.notifyDataSetChanged();
        // This covers the other direction: selecting a tab moves the pager.
        tabLayout.setOnTabSelectedListener(createTabListener(viewPager));
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the first of the three callbacks acts, setting the pager's current item from a value
     * read from the tab; the other two are empty.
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

}
