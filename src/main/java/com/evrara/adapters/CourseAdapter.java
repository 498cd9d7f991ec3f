package com.evrara.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.evrara.models.CourseListResponse;
import com.evrara.utils.ItemClickListener;

import java.util.ArrayList;

/**
 * The group courses with their start dates; a tap is passed to the click listener.
 */
public class CourseAdapter extends TextRowAdapter<CourseListResponse.Course> {

    private ItemClickListener itemClickListener;

    public CourseAdapter(ArrayList<CourseListResponse.Course> courses, Activity activity) {
        super(courses);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    protected String getTitle(CourseListResponse.Course item) {
        return item.getCourseName();
    }

    @Override
    protected String getSubtitle(CourseListResponse.Course item) {
        return item.getStartDate();
    }
}
