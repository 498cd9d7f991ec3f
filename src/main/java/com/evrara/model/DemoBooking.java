/*
 * Carries one demo-booking record parsed from JSON. It includes student, class, board and subject
 * details; the demo date, time, title, description and location; call and report status text; a
 * contact number; and advance-payment fields. Gson fills each public field from the key in its
 * @SerializedName, and every getter returns the field as stored, with no parsing or formatting.
 * Most values stay strings, including dates and amounts, so callers do any conversion themselves.
 */
package com.evrara.model;

import com.android.volley.json.JsonModel;
import com.google.gson.annotations.SerializedName;

public class DemoBooking implements JsonModel {

    @SerializedName("address")
    public String address;

    @SerializedName("student")
    public String student;

    /**
     * The JSON key is "class", a Java keyword, so the field needs a different name and this
     * annotation to map it.
     */
    @SerializedName("class")
    public String className;

    @SerializedName("board")
    public String board;

    @SerializedName("subject")
    public String subject;

    @SerializedName("demo_date")
    public String demoDate;

    @SerializedName("demo_time")
    public String demoTime;

    /**
     * Primitive int: a missing "today" key leaves it at 0, so a 0 cannot be told apart from an
     * absent value.
     */
    @SerializedName("today")
    public int today;

    @SerializedName("demo_status")
    public String demoStatus;

    /**
     * Boxed Boolean, unlike the int fields, so it stays null when "status" is missing; callers
     * that unbox getStatus() into a boolean get a NullPointerException in that case.
     */
    @SerializedName("status")
    public Boolean status;

    @SerializedName("call_status")
    public String callStatus;

    @SerializedName("call_msg")
    public String callMessage;

    @SerializedName("demo_title")
    public String demoTitle;

    @SerializedName("demo_desc")
    public String demoDescription;

    @SerializedName("demo_location")
    public String demoLocation;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("raise_status")
    public int raiseStatus;

    @SerializedName("benchmark_availability")
    public String benchmarkAvailability;

    @SerializedName("report_status")
    public String reportStatus;

    @SerializedName("student_id")
    public String studentId;

    /**
     * The advance amount and its date are kept as strings, not as numbers or dates.
     */
    @SerializedName("adv_received_amt_tutor")
    public String advReceivedAmountTutor;

    @SerializedName("date_adv_amt_tutor")
    public String dateAdvAmountTutor;

    public String getAdvReceivedAmountTutor() {
        return advReceivedAmountTutor;
    }

    public String getDateAdvAmountTutor() {
        return dateAdvAmountTutor;
    }

    public int getRaiseStatus() {
        return raiseStatus;
    }

    public int compare(DemoBooking demoBooking) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compare((DemoBooking) o);
    }

    public String getReportStatus() {
        return reportStatus;
    }

    public String getBenchmarkAvailability() {
        return benchmarkAvailability;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public String getDemoTitle() {
        return demoTitle;
    }

    public String getDemoDescription() {
        return demoDescription;
    }

    public String getDemoLocation() {
        return demoLocation;
    }

    public String getCallMessage() {
        return callMessage;
    }

    public String getMobile() {
        return mobile;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getDemoStatus() {
        return demoStatus;
    }

    public int getToday() {
        return today;
    }

    public String getDemoDate() {
        return demoDate;
    }

    public String getDemoTime() {
        return demoTime;
    }

    public String getAddress() {
        return address;
    }

    public String getStudent() {
        return student;
    }

    public String getClassName() {
        return className;
    }

    public String getBoard() {
        return board;
    }

    public String getSubject() {
        return subject;
    }
}
