package com.evrara.adapters;

import android.app.Activity;

import com.evrara.models.ChapterListResponse;

import java.util.ArrayList;

/**
 * The items of one sub-subject by name; the screen handles the taps.
 */
public class SubSubjectListAdapter extends TextRowAdapter<ChapterListResponse.ChapterListData.SubSubject.SubjectItem> {

    public SubSubjectListAdapter(Activity activity, ArrayList<ChapterListResponse.ChapterListData.SubSubject.SubjectItem> items) {
        super(items);
    }

    @Override
    protected String getTitle(ChapterListResponse.ChapterListData.SubSubject.SubjectItem item) {
        return item.getName();
    }
}
