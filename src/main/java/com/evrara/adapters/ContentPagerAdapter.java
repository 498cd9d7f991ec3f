package com.evrara.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evrara.fragments.SamplePapersFragment;
import com.evrara.fragments.StudyMaterialFragment;
import com.evrara.fragments.VideosFragment;

/**
 * The content tabs in order: study material, sample papers, videos.
 */
public class ContentPagerAdapter extends FragmentStatePagerAdapter {

    private final int tabCount;

    public ContentPagerAdapter(FragmentManager fragmentManager, int tabCount) {
        super(fragmentManager);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new StudyMaterialFragment();
            case 1:
                return new SamplePapersFragment();
            default:
                return new VideosFragment();
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
