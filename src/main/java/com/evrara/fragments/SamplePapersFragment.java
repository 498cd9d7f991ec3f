/*
 * Sample papers tab of the chapter screen: on attach it hands the chapter name from
 * ContentTabFragment to its host as the title, and it names its content kind as "SamplePapers".
 */
package com.evrara.fragments;

import android.content.Context;

/**
 * The sample papers of the chosen chapter (second tab of ContentActivity).
 */
public class SamplePapersFragment extends ContentTabFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements this class's own nested TitleListener gets the title; a host
        // that implements another fragment's same-shaped interface is skipped.
        if (context instanceof TitleListener) {
            ((TitleListener) context).setActionBarTitle(getChapterName());
        }
    }

    /**
     * Overrides ContentTabFragment's hook so this tab reports "SamplePapers" as its content kind.
     */
    @Override
    protected String getContentType() {
        return "SamplePapers";
    }

    public interface TitleListener {
        void setActionBarTitle(String title);
    }
}
