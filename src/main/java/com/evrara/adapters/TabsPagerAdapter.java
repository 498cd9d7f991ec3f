/*
 * Feeds a ViewPager with two tab pages: index 0 builds a new QueriesFragment and index 1 a new
 * QueriesAcceptedFragment. The page count is set by the caller.
 */
package com.evrara.adapters;

import com.evrara.fragments.QueriesAcceptedFragment;
import com.evrara.fragments.QueriesFragment;

public class TabsPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    /**
     * If this exceeds 2, the extra pages get null from getItem.
     */
    int pageCount;

    public TabsPagerAdapter(android.support.v4.app.FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int index) {
        switch (index) {
            case 0: 
            	return new QueriesFragment();
            case 1: 
            	return new QueriesAcceptedFragment();
            default:
            	return null;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}
