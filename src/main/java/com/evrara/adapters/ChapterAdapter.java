/*
 * Shows InfoTerms items as a numbered RecyclerView list. Each row pairs the item's value, rendered
 * from HTML, with its one-based position.
 */
package com.evrara.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.InfoTerms;

import java.util.ArrayList;

public class ChapterAdapter extends RecyclerView.Adapter {
    private ArrayList<InfoTerms.InfoItem> chapters;


    private Context context;

    public ChapterAdapter(Context context, ArrayList<InfoTerms.InfoItem> chapters) {

        this.context = context;

        this.chapters = new ArrayList<>();

        this.chapters = chapters;


    }


    @Override
    public int getItemCount() {
        return chapters.size();
    }


    /**
     * Reuses the reward manual row layout and fills its chapter name and position views.
     */
    public ChapterViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reward_manual, parent, false);

        return new ChapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChapter((ChapterViewHolder) holder, position);
    }


    public void bindChapter(final ChapterViewHolder holder, int position) {

        // The value is parsed as HTML, so its tags style the text instead of appearing literally.
        holder.chapterName.setText(Html.fromHtml(chapters.get(position).getValue()));
        // Numbers are one-based and follow list order, not any field of the item: position 0 shows
        // "1" and position 4 shows "5".
        holder.position.setText(String.valueOf((position + 1)));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public class ChapterViewHolder extends RecyclerView.ViewHolder {
        TextView chapterName, position;

        public ChapterViewHolder(View view) {
            super(view);

            chapterName = (TextView) view.findViewById(R.id.txtChapterName);
            position = (TextView) view.findViewById(R.id.txt_position);

        }
    }


}
