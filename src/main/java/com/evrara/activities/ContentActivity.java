package com.evrara.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrara.R;
import com.evrara.adapters.ContentPagerAdapter;
import com.evrara.fragments.SamplePapersFragment;
import com.evrara.fragments.StudyMaterialFragment;
import com.evrara.fragments.VideosFragment;
import com.evrara.utils.AppUtils;
import com.evrara.utils.SessionManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.tabs.TabLayout;

/**
 * Hosts three tabs (study material, sample papers, videos) in a ViewPager and takes title updates
 * from their fragments.
 */
public class ContentActivity extends AppCompatActivity implements SamplePapersFragment.TitleListener,
        StudyMaterialFragment.TitleListener, VideosFragment.TitleListener {

    SessionManager prefs;

    private void setupTabs() {
        TabLayout.Tab tab;
        String[] titles = {
                getResources().getString(R.string.study_material),
                getResources().getString(R.string.sample_papers),
                getResources().getString(R.string.videos)
        };
        TabLayout tabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
        ViewPager pager = (ViewPager) this.findViewById(R.id.pager);

        // Tabs are added in the order of titles, and the adapter is sized from the tab count, so
        // both must stay in step with the pages ContentPagerAdapter returns.
        for (String title : titles) {
            tab = tabLayout.z();
            tab.r(title);
            tabLayout.e(tab);
        }

        // Swiping the pager moves the tab indicator, and the tab listener below does the reverse,
        // which keeps both in sync.
        pager.c(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        PagerAdapter adapter = new ContentPagerAdapter
                (getSupportFragmentManager(),
                        tabLayout.getTabCount());
        pager.setAdapter(adapter);
        adapter.j();

        tabLayout.d(createTabChangeListener(pager));

    }

    private TabLayout.OnTabSelectedListener createTabChangeListener(
            final ViewPager pager) {

        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void a(TabLayout.Tab tab) {

            }

            @Override
            public void b(TabLayout.Tab tab) {

            }

            @Override
            public void c(TabLayout.Tab tab) {
                // Only tab selection moves the pager. Reselect and unselect do nothing.
                pager.setCurrentItem(tab.g());
            }
        };
    }

    @Override
    public void setActionBarTitle(String title) {
        getSupportActionBar().y(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        prefs = new SessionManager(this);
        AppUtils.applyTheme(prefs.getContentTheme(), this);
        setupTabs();
        AppUtils.setScreenName(getResources().getString(R.string.content), this);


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
        GoogleAnalytics.j(this).n(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Report the activity stop to Analytics
        GoogleAnalytics.j(this).o(this);
    }
}
