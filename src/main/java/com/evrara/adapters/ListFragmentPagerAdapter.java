/*
 * Gives a ViewPager one LeaderboardFragment per city, built from the city id and name at the
 * requested position. The page count comes from the constructor, not from the list size.
 */
package com.evrara.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evrara.fragments.LeaderboardFragment;
import com.evrara.model.CitiesResponse.City;

import java.util.ArrayList;

public class ListFragmentPagerAdapter extends FragmentStatePagerAdapter {

	int count;
	Fragment currentFragment = null;
	ArrayList<City> items;

	public ListFragmentPagerAdapter(FragmentManager fm, int count,
			ArrayList<City> dataList) {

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

		// If the lookup throws, for example for a position past the end of the list, the trace is
		// printed and currentFragment is returned as the previous call left it, which is null on
		// the first call.
		try {

			// For 0 up to count minus 1 the loop picks items.get(position); other positions leave
			// currentFragment unchanged.
			for (int i = 0; i < count; i++) {
				if (i == position) {
					currentFragment = LeaderboardFragment.newInstance(items
							.get(i).getId(), items.get(i).getCityName());
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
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
