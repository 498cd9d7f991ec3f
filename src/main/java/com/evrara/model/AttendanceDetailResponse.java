package com.evrara.model;

import com.evrara.models.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Attendance already marked for a connect on a date: its id and the recorded start time, empty
 * when no class was started yet.
 */
public class AttendanceDetailResponse extends BaseResponse {

    @SerializedName("attendance_id")
    public String attendanceId;

    @SerializedName("start_time")
    public String startTime = "";

    public String getAttendanceId() {
        return attendanceId;
    }

    public String getStartTime() {
        return startTime;
    }
}
