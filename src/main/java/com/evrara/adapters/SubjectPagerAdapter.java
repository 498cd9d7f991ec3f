/*
 * Pages through subjects and builds one subject-list fragment per page from the subject's name and
 * item id. The caller passes the count separately from the list, so the list needs at least count
 * entries.
 */
package com.evrara.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evrara.fragments.SubjectListFragment;
import com.evrara.model.ItemList.Item;

import java.util.ArrayList;

public class SubjectPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    Fragment currentFragment = null;
    int count;
    ArrayList<Item> subjects;

    public SubjectPagerAdapter(FragmentManager fragmentManager, int count, ArrayList<Item> subjects) {
        super(fragmentManager);
        this.count = count;
        this.subjects = subjects;
    }

    @Override
    public int getItemPosition(Object object) {

        // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
        // changed subjects show up.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // The loop stops at i == position, so for any position below count this is the same as
        // reading subjects.get(position).
        for (int i = 0; i < count; i++)
            if (i == position) {
                currentFragment = SubjectListFragment.newInstance(subjects.get(i).getName(), subjects.get(i).getItemId());
                break;
            }
        return currentFragment;
    }


    @Override
    public int getCount() {

        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Defers to PagerAdapter, which returns null, so pages carry no titles.
        return super.getPageTitle(position);
    }

}
