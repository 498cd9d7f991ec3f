/*
 * Shows content in three tabs, study material, sample papers and videos, and keeps the tab strip
 * and the pager in step in both directions. onCreate applies the content theme from prefs, builds
 * the tabs and logs the visit. onStart and onStop report the activity to Google Analytics, and
 * hosted fragments set the toolbar title through setActionBarTitle.
 */
package com.evrara.activities;

import android.os.Bundle;
import android.view.MenuItem;

import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.evrara.R;
import com.evrara.adapters.ContentPagerAdapter;
import com.evrara.fragments.SamplePapersFragment;
import com.evrara.fragments.StudyMaterialFragment;
import com.evrara.fragments.VideosFragment;
import com.evrara.utils.AppUtils;
import com.evrara.utils.AppPreferences;
import com.google.android.gms.analytics.GoogleAnalytics;
import android.support.design.widget.TabLayout;

public class ContentActivity extends AppCompatActivity implements SamplePapersFragment.TitleListener,
        StudyMaterialFragment.TitleListener, VideosFragment.TitleListener {

    AppPreferences prefs;

    /**
     * The page count given to ContentPagerAdapter is the number of tabs just added, so it always
     * matches the titles array: three here.
     */
    private void setupTabs() {
        TabLayout.Tab tab;
        String[] titles = {
                getResources().getString(R.string.study_material),
                getResources().getString(R.string.sample_papers),
                getResources().getString(R.string.videos)
        };
        TabLayout tabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
        ViewPager pager = (ViewPager) this.findViewById(R.id.pager);

        for (String title : titles) {
            tab = tabLayout.newTab();
            tab.setText(title);
            tabLayout.addTab(tab);
        }

        // Swiping the pager selects the matching tab; the listener from createTabChangeListener
        // does the reverse, so both stay on the same position.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        PagerAdapter adapter = new ContentPagerAdapter
                (getSupportFragmentManager(),
                        tabLayout.getTabCount());
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        tabLayout.addOnTabSelectedListener(createTabChangeListener(pager));

    }

    /**
     * Only selecting a tab moves the pager; reselecting or unselecting does nothing.
     */
    private TabLayout.OnTabSelectedListener createTabChangeListener(
            final ViewPager pager) {

        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }
        };
    }

    @Override
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        prefs = new AppPreferences(this);
        // The theme is applied after setContentView, before the tabs are built.
        AppUtils.applyTheme(prefs.getContentTheme(), this);
        setupTabs();
        AppUtils.logUserAction(getResources().getString(R.string.content), this);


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


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Report the activity start to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Report the activity stop to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
