package com.evrara.adapters;

import com.evrara.fragments.QueriesAcceptedFragment;
import com.evrara.fragments.QueriesFragment;

/**
 * Pager with two fixed tabs: index 0 is QueriesFragment and index 1 is QueriesAcceptedFragment.
 */
public class TabsPagerAdapter extends android.support.v4.app.p {
    /**
     * If this exceeds 2, the extra pages get null from a.
     */
    int pageCount;

    public TabsPagerAdapter(android.support.v4.app.k fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public android.support.v4.app.f a(int index) {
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
    public int b() {
        return pageCount;
    }

}
