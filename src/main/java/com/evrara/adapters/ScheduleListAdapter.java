package com.evrara.adapters;

import android.app.Activity;

import com.evrara.models.ScheduleResponse;

import java.util.ArrayList;

/**
 * The classes of a course: topic, then date and time.
 */
public class ScheduleListAdapter extends TextRowAdapter<ScheduleResponse.ScheduleItem> {

    public ScheduleListAdapter(ArrayList<ScheduleResponse.ScheduleItem> schedule, Activity activity) {
        super(schedule);
    }

    @Override
    protected String getTitle(ScheduleResponse.ScheduleItem item) {
        return item.getTopic();
    }

    @Override
    protected String getSubtitle(ScheduleResponse.ScheduleItem item) {
        return item.getDate() + "  " + item.getTime();
    }
}
