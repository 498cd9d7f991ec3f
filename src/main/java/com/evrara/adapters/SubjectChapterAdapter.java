package com.evrara.adapters;

import android.app.Activity;

import com.evrara.models.ChapterListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Content subjects; a subject with sub-subjects opens to them, one without has no children (its
 * chapters open on a tap on the subject).
 */
public class SubjectChapterAdapter extends TextExpandableAdapter<ChapterListResponse.ChapterListData, ChapterListResponse.ChapterListData.SubSubject> {

    public SubjectChapterAdapter(Activity activity, ArrayList<ChapterListResponse.ChapterListData> subjects) {
        super(subjects);
    }

    @Override
    protected List<ChapterListResponse.ChapterListData.SubSubject> getChildren(ChapterListResponse.ChapterListData group) {
        return group.getSubSubjects();
    }

    @Override
    protected String getGroupTitle(ChapterListResponse.ChapterListData group) {
        return group.getSubjectName();
    }

    @Override
    protected String getChildTitle(ChapterListResponse.ChapterListData.SubSubject child) {
        return child.getSubSubjectName();
    }
}
