package com.evrara.adapters;

import android.app.Activity;

import com.evrara.models.FaqListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * FAQ categories, each opening to its help topics.
 */
public class ConcernCategoryAdapter extends TextExpandableAdapter<FaqListResponse.FaqCategory, FaqListResponse.FaqCategory.FaqContent> {

    public ConcernCategoryAdapter(Activity activity, ArrayList<FaqListResponse.FaqCategory> categories) {
        super(categories);
    }

    @Override
    protected List<FaqListResponse.FaqCategory.FaqContent> getChildren(FaqListResponse.FaqCategory group) {
        return group.getContents();
    }

    @Override
    protected String getGroupTitle(FaqListResponse.FaqCategory group) {
        return group.getTitle();
    }

    @Override
    protected String getChildTitle(FaqListResponse.FaqCategory.FaqContent child) {
        return child.getTitle();
    }
}
