package com.evrara.adapters;

import android.app.Activity;

import com.evrara.models.ConcernDetailResponse;

import java.util.ArrayList;

/**
 * The comments on a concern: the text, then who wrote it and when.
 */
public class CommentAdapter extends TextRowAdapter<ConcernDetailResponse.Comment> {

    /**
     * The concern's status and id are not shown on the rows.
     */
    public CommentAdapter(Activity activity, ArrayList<ConcernDetailResponse.Comment> comments, String status, String concernId) {
        super(comments);
    }

    @Override
    protected String getTitle(ConcernDetailResponse.Comment item) {
        return item.getComment();
    }

    @Override
    protected String getSubtitle(ConcernDetailResponse.Comment item) {
        return item.getCommentedBy() + " - " + item.getDate();
    }
}
