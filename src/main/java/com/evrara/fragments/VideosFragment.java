/*
 * Videos tab of the chapter screen: on attach it hands the chapter name from ContentTabFragment to
 * its host as the title, and it names its content kind as "Videos".
 */
package com.evrara.fragments;

import android.content.Context;

/**
 * The videos of the chosen chapter (third tab of ContentActivity).
 */
public class VideosFragment extends ContentTabFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements this class's own nested TitleListener gets the title; the
        // same-shaped interface of a sibling fragment does not match.
        if (context instanceof TitleListener) {
            ((TitleListener) context).setActionBarTitle(getChapterName());
        }
    }

    /**
     * Overrides ContentTabFragment's hook so this tab reports "Videos" as its content kind.
     */
    @Override
    protected String getContentType() {
        return "Videos";
    }

    public interface TitleListener {
        void setActionBarTitle(String title);
    }
}
