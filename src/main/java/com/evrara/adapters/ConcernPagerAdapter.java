/*
 * Pages between the open-concerns list at position 0 and the closed-concerns list at position 1,
 * with the page count supplied by the caller. Each call to getItem creates a new fragment.
 */
package com.evrara.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evrara.fragments.ClosedConcernFragment;
import com.evrara.fragments.ConcernsFragment;

public class ConcernPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    private int count;

    public ConcernPagerAdapter(FragmentManager fragmentManager, int count) {
        super(fragmentManager);
        this.count = count;
    }


    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ConcernsFragment();
            case 1:
                return new ClosedConcernFragment();
            default:
                // Only positions 0 and 1 produce a fragment.
                return null;
        }
    }


    @Override
    public int getCount() {
        return count;
    }
}
