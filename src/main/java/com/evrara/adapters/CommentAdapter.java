package com.evrara.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.evrara.activities.NewConcernDetailActivity;
import com.evrara.models.ConcernDetailResponse;

import java.util.ArrayList;

/**
 * The comments on a concern: the text, then who wrote it and when. A resolved concern's comments
 * end with an "Issue not resolved?" row, which asks the concern's screen to mark it not resolved.
 */
public class CommentAdapter extends TextRowAdapter<ConcernDetailResponse.Comment> {

    private final Activity activity;
    private final boolean resolved;

    /**
     * The concern's status and id are not shown on the rows.
     */
    public CommentAdapter(Activity activity, ArrayList<ConcernDetailResponse.Comment> comments, String status, String concernId) {
        super(comments);
        this.activity = activity;
        this.resolved = "Resolved".equalsIgnoreCase(status);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (resolved ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < super.getItemCount()) {
            super.onBindViewHolder(holder, position);
            holder.itemView.setOnClickListener(null);
            return;
        }
        RowHolder row = (RowHolder) holder;
        row.title.setText("Issue not resolved?");
        row.subtitle.setVisibility(android.view.View.GONE);
        row.itemView.setOnClickListener(v -> ((NewConcernDetailActivity) activity).markNotResolved());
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
