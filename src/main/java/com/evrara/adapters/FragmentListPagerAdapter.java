/*
 * Gives a ViewPager one SubjectAnalyticsFragment per subject, built from the subject name and id
 * at the requested position. The page count comes from the constructor, not from the list size.
 */
package com.evrara.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evrara.fragments.SubjectAnalyticsFragment;
import com.evrara.model.SubjectScores.Subject;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

	int count;
	Fragment currentFragment = null;
	ArrayList<Subject> items;

	public FragmentListPagerAdapter(FragmentManager fm, int count,
			ArrayList<Subject> dataList) {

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

		// The loop stops at the index equal to position, so for 0 up to count minus 1 it uses
		// items.get(position); any other position returns the fragment left from the previous
		// call, or null on the first call.
		for (int i = 0; i < count; i++) {
			if (i == position) {
				currentFragment = SubjectAnalyticsFragment.newInstance(items.get(i)
						.getSubjectName(), items.get(i).getSubjectId());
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
