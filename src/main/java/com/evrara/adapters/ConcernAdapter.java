package com.evrara.adapters;

import android.app.Activity;

import com.evrara.models.FaqListResponse;

import java.util.ArrayList;

/**
 * The FAQ questions of one help topic; the screen opens the answer on a tap.
 */
public class ConcernAdapter extends TextRowAdapter<FaqListResponse.FaqCategory.FaqContent.FaqDetail> {

    public ConcernAdapter(Activity activity, ArrayList<FaqListResponse.FaqCategory.FaqContent.FaqDetail> details) {
        super(details);
    }

    @Override
    protected String getTitle(FaqListResponse.FaqCategory.FaqContent.FaqDetail item) {
        return item.getQuestion();
    }
}
