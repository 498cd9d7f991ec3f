/*
 * Supplies the pages of a tabbed view pager: credit history at position 0 and credit at position
 * 1.
 */
package com.evrara.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evrara.fragments.CreditFragment;
import com.evrara.fragments.CreditHistoryFragment;

public class TabPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private int tabCount;

    public TabPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new CreditHistoryFragment();
            case 1:
                return new CreditFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // The count comes from the caller, but getItem builds pages only for positions 0 and 1, so
        // callers should pass at most 2.
        return tabCount;
    }


}
