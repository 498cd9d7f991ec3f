/*
 * Supplies a ViewPager with one attendance details fragment per tab option, built from the
 * option's value when the pager asks for that page. The page count comes from the constructor
 * argument, not from the size of the tab list.
 */
package com.evrara.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evrara.fragments.AttendanceDetailsFragment;
import com.evrara.model.HoursResponse.Option;

import java.util.ArrayList;

public class CycleTabsAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    int count;
    ArrayList<Option> tabs;
    Fragment currentFragment = null;

    public CycleTabsAdapter(FragmentManager fragmentManager, int count, ArrayList<Option> tabs) {
        super(fragmentManager);
        this.count = count;
        this.tabs = tabs;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page on
        // notifyDataSetChanged, so new tab values take effect.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // The loop matches only when position is below count; otherwise nothing is created and the
        // fragment from the previous call is returned.
        for (int i = 0; i < count; i++) {
            if (i == position){
                currentFragment = AttendanceDetailsFragment.newInstance(tabs.get(i).getValue());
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

        // No titles are given here, so the base class's null title is used.
        return super.getPageTitle(position);
    }
}
