/*
 * Pages a ViewPager between a new-students fragment at position 0 and a closed-students fragment
 * at position 1, with the page count taken from the constructor.
 */
package com.evrara.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evrara.fragments.ClosedStudentFragment;
import com.evrara.fragments.NewStudentFragment;

public class TabPagerAdapter2 extends FragmentStatePagerAdapter {

	int pageCount;

	public TabPagerAdapter2(FragmentManager fm, int count) {

		super(fm);
		this.pageCount = count;
	}

	@Override
	public Fragment getItem(int position) {

		// Each call builds a new fragment, and positions other than 0 and 1 return null.
		switch (position) {
		case 0:
			return new NewStudentFragment();

		case 1:
			return new ClosedStudentFragment();

		default:
			return null;
		}

	}



	@Override
	public int getCount() {
		return pageCount;
	}

}
