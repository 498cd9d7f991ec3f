/*
 * Study material tab of the chapter screen: on attach it hands the chapter name from
 * ContentTabFragment to its host as the title, and it names its content kind as "StudyMaterial".
 */
package com.evrara.fragments;

import android.content.Context;

/**
 * The study material of the chosen chapter (first tab of ContentActivity).
 */
public class StudyMaterialFragment extends ContentTabFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements this class's own nested TitleListener gets the title;
        // implementing the same-shaped interface of another fragment does not match.
        if (context instanceof TitleListener) {
            ((TitleListener) context).setActionBarTitle(getChapterName());
        }
    }

    /**
     * Overrides ContentTabFragment's hook so this tab reports "StudyMaterial" as its content kind.
     */
    @Override
    protected String getContentType() {
        return "StudyMaterial";
    }

    public interface TitleListener {
        void setActionBarTitle(String title);
    }
}
