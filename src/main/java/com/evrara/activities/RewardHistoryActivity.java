/*
 * Hosts the reward history as two tabs, credit points then debit points, over a ViewPager fed by
 * TabPagerAdapter, and keeps the tab strip and the pages in step both ways. On creation it logs a
 * custom Answers event with the user id and the hour the screen was opened. As the listener of
 * both history fragments it lets them set the toolbar title. Lifecycle overrides pass events to a
 * push helper inside try blocks and hand the activity to GoogleAnalytics in onStart and onStop.
 */
package com.evrara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evrara.R;
import com.evrara.adapters.TabPagerAdapter;
import com.evrara.fragments.CreditFragment;
import com.evrara.fragments.CreditHistoryFragment;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.moe.pushlibrary.MoEHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RewardHistoryActivity extends AppCompatActivity implements CreditHistoryFragment.RewardListener,
		CreditFragment.CreditFragmentListener {
	/**
	 * Read in every lifecycle override below; each call sits in its own try/catch, so any
	 * exception from it is printed and the lifecycle step still completes.
	 */
	private MoEHelper pushHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pushHelper = new MoEHelper(this);
		setContentView(R.layout.activity_reward_history);

		AppPreferences appPreferences = new AppPreferences(this);
		AppUtils.setupToolbarWithBack(getResources().getString(R.string.reward_history_tittle), this);
		setupTabs();

		Answers
				.getInstance()
				.logCustom(new CustomEvent(getResources().getString(R.string.reward_history))
						.putCustomAttribute("UserID", appPreferences.getUserId())
						.putCustomAttribute("Time",
								String.valueOf(new SimpleDateFormat("hh a",
										Locale.US).format(Calendar
										.getInstance().getTime()))));
	}

	/**
	 * Initialize the views
	 */
	private void setupTabs() {
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		// Tabs are added credit first, then debit; the adapter is later sized from getTabCount,
		// which is 2 here.
		tabLayout.addTab(tabLayout.newTab().setText(
				getResources().getString(R.string.credit_points)));
		tabLayout.addTab(tabLayout.newTab().setText(
				getResources().getString(R.string.debit_points)));

		// A TabLayoutOnPageChangeListener for this tab layout is given to the pager, so swiping
		// pages updates the selected tab.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		final TabPagerAdapter adapter = new TabPagerAdapter(
				getSupportFragmentManager(), tabLayout.getTabCount());
		viewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The opposite direction: selecting a tab moves the pager, which completes the two-way
		// link.
		tabLayout.setOnTabSelectedListener(createTabListener(viewPager));
	}

	/**
	 * Generate a Tab Listener to switch between the tabs
	 */
	private TabLayout.OnTabSelectedListener createTabListener(final ViewPager viewPager) {
		// Only one of the three callbacks does anything; it moves the pager to the page taken from
		// the selected tab. The other two are left empty.
		return new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}
		};
	}

	@Override
	public void setToolbarTitle(String title) {
		// Called by the fragments through their listener interfaces to set the title text on the
		// support action bar.
		getSupportActionBar().setTitle(title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The toolbar's Up arrow behaves the same as the Back button.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Only calls super, because the push helper gets no pause event here.
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		try {
			this.pushHelper.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			this.pushHelper.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		try {
			this.pushHelper.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		try {
			this.pushHelper.onNewIntent(this, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The activity is handed to the GoogleAnalytics instance on start, and again in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
