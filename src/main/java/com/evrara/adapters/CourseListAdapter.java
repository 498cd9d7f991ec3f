package com.evrara.adapters;

import android.app.Activity;

import com.evrara.models.CourseListResponse;

import java.util.ArrayList;

/**
 * The courses whose payments can be viewed; the screen handles the taps.
 */
public class CourseListAdapter extends TextRowAdapter<CourseListResponse.Course> {

    public CourseListAdapter(Activity activity, ArrayList<CourseListResponse.Course> courses) {
        super(courses);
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
