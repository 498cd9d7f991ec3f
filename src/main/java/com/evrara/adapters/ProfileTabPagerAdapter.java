/*
 * Pages a ViewPager between a mobile recharge fragment at position 0 and a DTH recharge fragment
 * at position 1, with the page count taken from the constructor.
 */
package com.evrara.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evrara.fragments.DthRechargeFragment;
import com.evrara.fragments.MobileRechargeFragment;

public class ProfileTabPagerAdapter extends FragmentStatePagerAdapter {

	int pageCount;

	public ProfileTabPagerAdapter(FragmentManager fm, int count) {

		super(fm);
		this.pageCount = count;
	}

	@Override
	public Fragment getItem(int position) {

		// A new fragment is created on each call, and positions beyond 1 return null, so a count
		// above 2 yields null pages.
		switch (position) {
		case 0:
			return new MobileRechargeFragment();

		case 1:
			return new DthRechargeFragment();

		default:
			return null;
		}

	}

	@Override
	public int getCount() {
		return pageCount;
	}

}
