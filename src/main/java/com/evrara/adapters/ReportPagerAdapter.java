/*
 * Gives a ViewPager one MonthListFragment per option, built from the option's value at the
 * requested position. The page count comes from the constructor, not from the list size.
 */
package com.evrara.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evrara.fragments.MonthListFragment;
import com.evrara.model.HoursResponse.Option;

import java.util.ArrayList;

public class ReportPagerAdapter extends FragmentStatePagerAdapter {

	int count;
	Fragment currentFragment = null;
	ArrayList<Option> items;

	public ReportPagerAdapter(FragmentManager fm, int count,
			ArrayList<Option> dataList) {

		super(fm);
		this.count = count;
		items = dataList;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page when notifyDataSetChanged is
		// called.
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {

		// For 0 up to count minus 1 this picks items.get(position); other positions return the
		// fragment from the previous call, or null on the first call.
		for (int i = 0; i < count; i++) {
			if (i == position) {
				currentFragment = MonthListFragment.newInstance(items.get(i).getValue());
				break;
			}
		}

		return currentFragment;

	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// This is the PagerAdapter default, which gives no title.
		return super.getPageTitle(position);
	}

}
