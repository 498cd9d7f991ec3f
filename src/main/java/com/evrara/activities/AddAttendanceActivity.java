/*
 * Lets a user record a start and end time for one student on one date and send it for approval.
 * onCreate binds the views and requests the student list, whose reply fills the spinner. Picking a
 * valid date reveals the spinner, and choosing a student asks the server whether attendance exists
 * for that date, which reveals the time fields. The two time dialogs write into shared hour and
 * minute fields, and the submit button validates both times before posting the stop-timer request.
 * All three requests come back through onResponse or onErrorResponse, told apart by their request
 * code.
 */
package com.evrara.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import android.support.v7.app.AppCompatActivity;

import com.evrara.R;
import com.evrara.codec.IdCodec;
import com.evrara.model.AttendanceDetailResponse;
import com.evrara.model.StopTimerResponse;
import com.evrara.model.StudentsResponse;
import com.evrara.utils.VolleySingleton;
import com.evrara.utils.ApiConstants.StudentParams;
import com.evrara.utils.ApiConstants.StudentService;
import com.evrara.utils.AppUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ApiConstants.Endpoints.AttendanceParams;
import com.evrara.utils.ApiConstants.Endpoints.RequestCodes;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.json.GsonRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddAttendanceActivity extends AppCompatActivity implements Response.Listener, Response.ErrorListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    private int day;
    private TextView dateText;
    private Button submitButton;
    private LinearLayout connectLayout;
    private Spinner connectSpinner;
    private TextView connectLabel;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;

    TextView startTimeText;
    TextView endTimeText;

    private AppPreferences session;

    /**
     * Scratch values shared by both time dialogs. Each dialog seeds them from its picker on
     * opening and its change listener overwrites them, so only the most recently opened dialog's
     * values count.
     */
    private int hour;
    /**
     * Connect id parsed from the spinner item and re-encoded with IdCodec before sending; empty
     * when the placeholder row is chosen.
     */
    private String selectedConnectId;
    /**
     * Set from the attendance check reply, cleared by resetTimeFields, and sent back with the
     * stop-timer request.
     */
    private String attendanceId;

    private int minute;

    private int month;

    /**
     * Stores the picked date, then rebuilds it as text. DatePicker months are zero-based, so one
     * is added before parsing, and formatting the parsed date pads single digits: month index 0
     * and day 7 become "01" and "07". Only a date accepted by AppUtils.isValidDate is shown and
     * unlocks the student picker; otherwise an alert appears and the date text is cleared.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
            AddAttendanceActivity.this.year = arg1;
            AddAttendanceActivity.this.month = arg2;
            AddAttendanceActivity.this.day = arg3;
            StringBuilder builder = new StringBuilder();
            builder.append(AddAttendanceActivity.this.year).append("-").append(AddAttendanceActivity.this.month + 1).append("-").append(AddAttendanceActivity.this.day);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = null;
            try {
                date = simpleDateFormat.parse(builder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String stringDate = sdf.format(date);
            boolean b = AppUtils.isValidDate(AddAttendanceActivity.this.year, AddAttendanceActivity.this.month, AddAttendanceActivity.this.day);
            if (b) {
                dateText.setText(AppUtils.formatDateDmy(stringDate));
                connectLayout.setVisibility(View.VISIBLE);
            } else {
                AppUtils.showInfoAlert(getString(R.string.oops), getString(R.string.select_correct_date), AddAttendanceActivity.this);
                dateText.setText("");
            }
        }
    };
    private int year;

    @Override
    public void onResponse(Object response, int callerID) {
        try {
            if (callerID == RequestCodes.MY_STUDENTS) {
                if (response != null) {
                    StudentsResponse studentsResponse = (StudentsResponse) response;
                    if (!studentsResponse.isError()) {
                        List<String> list = new ArrayList<>();

                        // An empty or missing list leaves the spinner unfilled and shows the
                        // add_attendance_error alert instead.
                        if (studentsResponse.getStudents() != null && !studentsResponse.getStudents().isEmpty()) {
                            // The placeholder row goes first, so spinner position 0 is never a
                            // student. Each student item then has the "(connectId)name" shape that
                            // onItemSelected parses.
                            list.add(getString(R.string.select));
                            for (int i = 0; i < studentsResponse.getStudents().size(); i++) {
                                list.add("(" + IdCodec.decode(studentsResponse.getStudents().get(i).getConnectId()) + ")" + IdCodec.decode(studentsResponse.getStudents().get(i).getStudentName()));

                            }
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                            connectSpinner.setAdapter(dataAdapter);
                            connectLabel.setText(getResources().getString(R.string.select_connect));
                        } else {
                            AppUtils.showInfoAlert(getString(R.string.oops), getString(R.string.add_attendance_error), this);
                        }
                    } else {
                        AppUtils.showInfoAlert(getResources().getString(R.string.oops), studentsResponse.getMessage(), this);
                    }
                }
            } else if (callerID == RequestCodes.CHECK_ATTENDANCE) {
                if (response != null) {
                    AttendanceDetailResponse detailResponse = (AttendanceDetailResponse) response;
                    if (detailResponse.isError()) {
                        AppUtils.showInfoAlert(getResources().getString(R.string.oops), detailResponse.getErrorMessage(), this);
                    } else {
                        // The id is stored even when the check is not a success, so a later submit
                        // sends whatever the server returned.
                        attendanceId = detailResponse.getAttendanceId();
                        if (detailResponse.isSuccess()) {
                            // A successful check locks the date so the submitted date is the one
                            // checked. A start time already on the server is shown read-only, and
                            // the end time field opens straight away.
                            startTimeLayout.setVisibility(View.VISIBLE);
                            dateText.setEnabled(false);
                            if (!detailResponse.getStartTime().isEmpty()) {
                                startTimeText.setText(detailResponse.getStartTime());
                                startTimeText.setEnabled(false);
                                endTimeLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            AppUtils.showInfoAlert(getString(R.string.oops), detailResponse.getMessage(), this);
                        }
                    }
                }
            } else if (callerID == 570) {
                StopTimerResponse stopResponse = (StopTimerResponse) response;
                if (stopResponse.isError()) {
                    AppUtils.showInfoAlert(getResources().getString(R.string.oops), stopResponse.getErrorMessage(), this);
                } else {
                    if (stopResponse.isSuccess()) {
                        // setCancelable(false) is the last such call on the builder, so the dialog
                        // can be left only through its OK button, which closes it and finishes the
                        // activity.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
                        builder.setMessage(stopResponse.getMessage()).setTitle(getString(R.string.sent_for_approval))
                                .setIcon(R.drawable.nabu).setCancelable(true).setCancelable(false)
                                .setNeutralButton(android.R.string.ok, (dialog, which) -> onApprovalOk(dialog, which)).show();
                    } else {
                        AppUtils.showInfoAlert(getString(R.string.oops), stopResponse.getMessage(), this);
                    }
                }
            }

            UiHelper.dismissProgress();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapResponse(Map map, int callerID) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int callerID) {
        if (volleyError instanceof TimeoutError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.timeout_error), this, callerID);
        } else if (volleyError instanceof NoConnectionError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.no_connection), this, callerID);
        } else if (volleyError instanceof com.android.volley.AuthFailureError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.auth_failure), this, callerID);
        } else if (volleyError instanceof ServerError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.server_eror), this, callerID);
        } else if (volleyError instanceof NetworkError) {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.netowork_error), this, callerID);
        } else {
            UiHelper.dismissProgress();
            showErrorDialog(getResources().getString(R.string.webservice_error), this, callerID);
        }
    }

    @Override
    public void onClick(View v) {
        // Submit, the date field and both time fields share this handler, routed by view id.
        if (v.getId() == R.id.submit_feedback) {
                submitAttendance();
        } else if (v.getId() == R.id.txt_date) {
            // Id 100 is the one onCreateDialog answers with the date picker. showDialog creates
            // that dialog on first use and reuses it afterwards.
            showDialog(100);
        } else if (v.getId() == R.id.edt_end_time) {
            // Both time dialogs inflate the same layout. Descendant focus is blocked so the
            // picker's fields do not take keyboard focus.
            final Dialog popup = new Dialog(this, R.style.cust_dialog);
            popup.setTitle(getResources().getString(R.string.add_end_time));
            popup.setContentView(R.layout.dialog_add_attendance);
            popup.setCancelable(false);
            TextView tvyesBtn = (TextView) popup.findViewById(R.id.submit);
            TimePicker timePicker = (TimePicker) popup.findViewById(R.id.simpleTimePicker);
            timePicker.setIs24HourView(false);
            timePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Hour and minute are shared with the start picker. They start from the picker's shown
            // time, so submitting without moving the picker uses that time.
            timePicker.setOnTimeChangedListener((timePicker1, hourOfDay, minuteOfHour) -> onEndTimeChanged(timePicker1, hourOfDay, minuteOfHour));
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
            popup.show();

            tvyesBtn.setOnClickListener(v12 -> onEndTimeSubmit(popup, v12));
        } else if (v.getId() == R.id.edt_start_time) {
            final Dialog popup = new Dialog(this, R.style.cust_dialog);
            popup.setTitle(getResources().getString(R.string.add_start_time));
            popup.setContentView(R.layout.dialog_add_attendance);
            popup.setCancelable(false);
            TextView tvyesBtn = (TextView) popup.findViewById(R.id.submit);
            TimePicker timePicker = (TimePicker) popup.findViewById(R.id.simpleTimePicker);
            timePicker.setIs24HourView(false);
            timePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            timePicker.setOnTimeChangedListener((timePicker12, hourOfDay, minuteOfHour) -> onStartTimeChanged(timePicker12, hourOfDay, minuteOfHour));
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
            popup.show();

            tvyesBtn.setOnClickListener(v1 -> onStartTimeSubmit(popup, v1));
        }
    }

    /**
     * Copies the picker's values into the shared fields. TimePicker reports hourOfDay as 0–23 even
     * in 12-hour view.
     */
    private void onEndTimeChanged(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
        this.hour = hourOfDay;
        this.minute = minuteOfHour;
    }

    /**
     * Builds HH:mm:ss with seconds fixed at 00, so it parses with the format isTimeRangeValid
     * uses. For example, 2:05 PM gives hour 14 and minute 5, so "14:05:00".
     */
    private void onEndTimeSubmit(Dialog popup, View v) {
        String endTime = String.format(Locale.US, "%02d", hour) + ":" + String.format(Locale.US, "%02d", minute)+":00";
        endTimeText.setText(endTime);
        popup.dismiss();
    }

    private void onStartTimeChanged(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
        this.hour = hourOfDay;
        this.minute = minuteOfHour;
    }

    private void onStartTimeSubmit(Dialog popup, View v) {
        // Digits are formatted in the US locale, as for the end time.
        String startTime = String.format(Locale.US, "%02d", hour) + ":" + String.format(Locale.US, "%02d", minute)+":00";
        startTimeText.setText(startTime);
        // Showing the end field only after a start is chosen keeps the order: start, then end.
        endTimeLayout.setVisibility(View.VISIBLE);
        popup.dismiss();
    }

    private void onApprovalOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Clears the attendance id and both times and hides their layouts, so one student's check
     * result is not carried over to the next. fetchAttendanceDetail calls it before every check.
     */
    private void resetTimeFields() {
        attendanceId = null;
        startTimeText.setText("");
        startTimeText.setEnabled(true);
        endTimeText.setText("");
        startTimeLayout.setVisibility(View.GONE);
        endTimeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The layout must be set before bindViews looks up views, and session must exist
            // before loadStudents, which reads the user and session ids from it. Any exception in
            // these steps is printed and the activity stays open.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_attendance);
            session = new AppPreferences(this);
            AppUtils.setupToolbarWithBack(getResources().getString(R.string.add_attendance), AddAttendanceActivity.this);
            getApplicationContext();
            bindViews();
            loadStudents();
            AppUtils.logUserAction(getResources().getString(R.string.add_attendance), AddAttendanceActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override    //DatePicker
    protected Dialog onCreateDialog(int id) {
        if (id == 100) {
            // The picker opens on the year, month and day fields, which onDateSet updates.
            DatePickerDialog dp = new DatePickerDialog(this, dateSetListener, year, month, day);

            // earliest selectable date is three days before the current date
            Date newDate2 = new Date();
            Calendar cal_alarm_d = Calendar.getInstance();
            // AppUtils gives a one-based month and Calendar months are zero-based, hence the minus
            // one. Subtracting 3 from the day can reach zero or below, and the default lenient
            // Calendar rolls that into the previous month: day 2 becomes day -1, the
            // second-to-last day of the previous month. Seconds and milliseconds keep their
            // current values.
            cal_alarm_d.set(Integer.parseInt(AppUtils.getCurrentYear()), Integer.parseInt(AppUtils.getCurrentMonth()) - 1,
                    Integer.parseInt(AppUtils.getCurrentDay()) - 3, 0, 0);
            newDate2.setTime(cal_alarm_d.getTimeInMillis());
            dp.getDatePicker().setMinDate(newDate2.getTime());

            dp.setTitle("");
            return dp;
        }

        return null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selection is ignored until a date is shown, because the check request sends that date; a
        // toast asks for it instead.
        if(dateText.getText().toString().length() > 0) {
            connectSpinner.requestFocus();
            String selectedItem = parent.getItemAtPosition(position).toString();
            if (!selectedItem.equalsIgnoreCase("--Select--")) {
                // items read "(connectId)name"
                selectedConnectId = selectedItem.substring(1, selectedItem.indexOf(")"));
                // Each real selection starts a new attendance check for the chosen connect id and
                // the shown date.
                fetchAttendanceDetail();
            } else {
                selectedConnectId = "";
            }
        } else {
            AppUtils.showToast(this, "select date first");
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Must run after setContentView. It wires listeners last, so every field is set before any
     * callback can use it.
     */
    private void bindViews() {
        dateText = (TextView) findViewById(R.id.txt_date);
        submitButton = (Button) findViewById(R.id.submit_feedback);
        connectLayout = (LinearLayout) findViewById(R.id.select_connect);
        connectSpinner = (Spinner) findViewById(R.id.spinner_connect);
        connectLabel = (TextView) findViewById(R.id.select);
        startTimeLayout = (LinearLayout) findViewById(R.id.ll_start_time);
        endTimeLayout = (LinearLayout) findViewById(R.id.ll_end_time);
        startTimeText = (TextView) findViewById(R.id.edt_start_time);
        endTimeText = (TextView) findViewById(R.id.edt_end_time);
        bindListeners();
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
        connectSpinner.setOnItemSelectedListener(this);
        dateText.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
    }

    /**
     * Compares the two times as parsed HH:mm:ss values. Start after end shows a toast and returns
     * false, and start before end returns true. Equal times or unparsable text return false with
     * no toast. So "09:00:00" to "17:30:00" passes, while "10:00:00" to "10:00:00" fails silently.
     */
    private boolean isTimeRangeValid() {
         DateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
         try {
             Date strDate = sdf.parse(startTimeText.getText().toString());
             Date endDate = sdf.parse(endTimeText.getText().toString());
             if(strDate.compareTo(endDate) > 0) {
                 AppUtils.showToast(this, "Please enter correct Start time and end time");
                 return false;
             } else if(strDate.compareTo(endDate) < 0) {
                 return true;
             }
         } catch (ParseException e) {
             e.printStackTrace();
         }
        return false;
    }

    private void submitAttendance() {
        boolean formValid = validateAttendanceInputs();
        if (formValid) {
            submitStopTimer();
        }
    }

    /**
     * Checks start, then end, then their range, in that order, and stops at the first failure; a
     * missing field gets a toast naming it.
     */
    private boolean validateAttendanceInputs() {
        if (startTimeText.getText().length() > 0) {
            if(endTimeText.getText().length() > 0) {
                return isTimeRangeValid();
            }
            AppUtils.showToast(this, "Please add end time");
            return false;
        }
        AppUtils.showToast(this, "Please add start time");
        return false;
    }

    /**
     * Uses the activity passed in as context. The retry button carries the failed request's code
     * to onRetryClicked.
     */
    private void showErrorDialog(String message, AddAttendanceActivity bookClassActivity, int requestCode) {
        new AlertDialog.Builder(bookClassActivity, 3).setMessage(message).setTitle("Alert !").setIcon(R.drawable.nabu)
                .setCancelable(true)
                .setNeutralButton(R.string.retry, (dialog, which) -> onRetryClicked(requestCode, dialog, which)
                ).show();
    }

    /**
     * Only code 562 re-sends a request, by calling loadStudents. Any other code just closes the
     * dialog, and the user must act again.
     */
    private void onRetryClicked(int requestCode, DialogInterface dialog, int which) {
            if (requestCode == 562) {
                loadStudents();
            }
        dialog.dismiss();
    }

    private void fetchAttendanceDetail() {

        resetTimeFields();
        String action = "CheckMarkedAttendence";
        Map<String, String> params = new HashMap();

        params.put(AttendanceParams.ACTION, action);
        // The id was decoded with IdCodec for display, so it is encoded again before sending.
        params.put("connect_id", IdCodec.encode(selectedConnectId));
        // The date goes as the displayed text, in whatever form AppUtils.formatDateDmy produced.
        params.put(AttendanceParams.DATE, dateText.getText().toString());
        params.put("user_id", session.getUserId());
        params.put("session_id", session.getSessionId());

        if (NetworkUtils.isConnected(this)) {

            GsonRequest<AttendanceDetailResponse> request = new GsonRequest<>(Request.Method.POST,
                    AttendanceParams.URL, this, this, RequestCodes.CHECK_ATTENDANCE, AttendanceDetailResponse.class);
            request.setShouldCache(false);
            request.setParams(params);
            // 30-second timeout with one retry. Volley grows the timeout by timeout × multiplier,
            // so with 1.0 the retry waits 60 seconds. All three requests use the same policy.
            request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1,
                    1.0F));
            // The progress indicator shown here is dismissed in onResponse or onErrorResponse.
            UiHelper.showProgress(this);
            VolleySingleton.getInstance(this).addToRequestQueue(request);

        } else {
            UiHelper.showAlert(getResources().getString(R.string.webservice_error), this);

        }

    }

    /**
     * Posts the chosen date, both times, the encoded connect id and the stored attendance id under
     * request code 570, which onResponse handles with the approval dialog. The timer flag is sent
     * as "0".
     */
    private void submitStopTimer() {
        try {

            String action = "StopTimerByUser";
            Map<String, String> params = new HashMap();

            params.put(AttendanceParams.ACTION, action);
            params.put(AttendanceParams.TIMER_FLAG, "0");
            params.put("attendance_date", dateText.getText().toString());
            params.put("connect_id", IdCodec.encode(selectedConnectId));
            params.put("end_time", endTimeText.getText().toString());
            params.put("start_time", startTimeText.getText().toString());
            params.put("attendance_id", attendanceId);
            params.put("user_id", session.getUserId());
            params.put("session_id", session.getSessionId());

            if (NetworkUtils.isConnected(this)) {

                GsonRequest<StopTimerResponse> request = new GsonRequest<>(Request.Method.POST,
                        AttendanceParams.URL, this, this, 570, StopTimerResponse.class);
                request.setShouldCache(false);
                request.setParams(params);
                request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1,
                        1.0F));
                UiHelper.showProgress(this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);

            } else {
                UiHelper.showAlert(getResources().getString(R.string.internet_alert), this);

            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oe) {
            ErrorLogger.logError(this.toString(), oe);
        }

    }

    /**
     * Called by onCreate and by the retry dialog. Posts the user and session ids, and the
     * MY_STUDENTS reply fills the spinner.
     */
    public void loadStudents() {

        try {

            String action = "MyStudent";
            Map<String, String> params = new HashMap();

            params.put(StudentParams.ACTION, action);
            params.put("user_id", session.getUserId());
            params.put("session_id", session.getSessionId());

            if (NetworkUtils.isConnected(this)) {

                GsonRequest<StudentsResponse> request = new GsonRequest<>(Request.Method.POST,
                        StudentService.URL, this, this, RequestCodes.MY_STUDENTS, StudentsResponse.class);
                request.setShouldCache(false);
                request.setParams(params);
                request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1,
                        1.0F));
                UiHelper.showProgress(this);
                VolleySingleton.getInstance(this).addToRequestQueue(request);

            } else {
                UiHelper.showAlert(getResources().getString(R.string.internet_alert), this);

            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oe) {
            ErrorLogger.logError(this.toString(), oe);
        }

    }
}
