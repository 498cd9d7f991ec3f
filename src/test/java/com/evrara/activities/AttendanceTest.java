/*
 * Robolectric tests drive the tutor app's attendance screens end to end: each one logs in or sets
 * preferences, opens a screen, taps views and dialogs, then checks texts, list counts, scheduled
 * alarms, toasts and started activities. The helpers run in the order the app needs. deviceAt must
 * grant location and give a fix before a student is tapped. attendanceList logs in and opens the
 * attendance tile. startSession builds on both to reach the marking screen and confirm the start.
 * Host.settle follows each step whose result the next assertion reads. The backend and application
 * are fetched again before every test.
 */
package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.evrara.R;
import com.evrara.backend.Backend;
import com.evrara.host.Host;
import com.evrara.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** J49-J54: attendance, the session alarm and leave, as the active tutor 1003 does them. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * Fetched before each test; these tests drive the app only through its screens and do not read
     * or change this field.
     */
    private Backend backend;
    private Application app;

    @Before
    public void startBackend() throws Exception {
        backend = Host.backend();
        // The Robolectric application that the location, alarm and permission shadows below are
        // taken from.
        app = RuntimeEnvironment.getApplication();
    }

    /** Location on, permission granted and a fix of the device, as on a phone at the student's home. */
    private void deviceAt(double lat, double lng) {
        // Both fine and coarse permissions are granted, so the location check passes whichever one
        // the screen asks for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Stamped with the current time so the simulated fix counts as a recent reading.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * The generic findViewById infers TextView from the return type, so an id that names another
     * view type fails with ClassCastException here.
     */
    private static TextView text(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * Works only on an AlertDialog; `button` is one of the AlertDialog.BUTTON_* constants, and a
     * dialog without that button gives a null button.
     */
    private static void tap(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
    }

    /** Logs in as the active tutor and opens attendance from the dashboard's tile. */
    private Activity attendanceList() throws Exception {
        // The active tutor's credentials; every attendance test below starts from this dashboard.
        Activity main = Host.logIn("9876543212", "tutor@123");
        assertTrue(main instanceof MainActivity);
        Host.settle();
        main.findViewById(R.id.attendance).performClick();
        Host.settle();
        return main;
    }

    /** Starts a session on the marking screen of the first student; returns that screen. */
    private Activity startSession(Activity main) throws Exception {
        ListView students = main.findViewById(R.id.student_list);
        // Row 0 is the first student, and its click is what opens AttendanceMarkActivity.
        students.performItemClick(students.getChildAt(0), 0, 0);
        Activity mark = Host.next();
        assertTrue(mark instanceof AttendanceMarkActivity);
        Host.settle();
        mark.findViewById(R.id.start_attendance).performClick();
        // The neutral button confirms the start, which records the start time and schedules the
        // session alarm.
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        Host.settle();
        return mark;
    }

    @Test
    public void j49MarkAttendanceWithTimerAndStatedHours() throws Exception {
        Activity main = attendanceList();
        ListView students = main.findViewById(R.id.student_list);
        // The active tutor has exactly two students on this list.
        assertEquals(2, students.getAdapter().getCount());
        // location off: the app asks to turn it on and opens nothing
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both GPS and network providers are turned off, so no provider can give a location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        students.performItemClick(students.getChildAt(0), 0, 0);
        assertEquals("Turn on location to continue.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Null shows that the tap started no activity while location was off.
        assertNull(shadowOf(app).getNextStartedActivity());

        deviceAt(12.9716, 77.5946);
        Activity mark = startSession(main);
        assertEquals("Rohan Mehta", text(mark, R.id.student_name).getText().toString());
        assertEquals(View.VISIBLE, mark.findViewById(R.id.end_layout).getVisibility());
        // The start time is shown in 12-hour form, for example "09:05 AM".
        assertTrue(text(mark, R.id.start_time_am).getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
        // the new-chapter question: No
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        Host.settle();

        // stopping a minute in: the stand-in asks for the hours taught
        mark.findViewById(R.id.end_attendance).performClick();
        // The neutral button confirms the stop.
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        Host.settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) picker.findViewById(R.id.description)).getText().toString().contains("enter the hours"));
        TimePicker time = picker.findViewById(R.id.simpleTimePicker);
        time.setHour(5);
        time.setMinute(0);
        picker.findViewById(R.id.submit).performClick();
        // 5 hours is over the 4-hour limit, so a toast rejects it and the picker stays open for a
        // second try.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("more than 4 hours"));
        time.setHour(1);
        time.setMinute(30);
        picker.findViewById(R.id.submit).performClick();
        Host.settle();
        // 1 hour 30 minutes is accepted and shown zero-padded as "01:30".
        assertEquals("01:30", text(mark, R.id.net_time).getText().toString());
        assertEquals(View.VISIBLE, mark.findViewById(R.id.net_time_layout).getVisibility());
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        Host.settle();

        // opened again, the screen shows today's session as the stand-in stored it
        Activity again = Host.start(mark.getIntent());
        Host.settle();
        // The start controls are hidden because today's session is already marked.
        assertEquals(View.GONE, again.findViewById(R.id.start_layout).getVisibility());
        assertEquals("01:30", text(again, R.id.net_time).getText().toString());
        assertEquals(text(mark, R.id.net_stop_time).getText().toString(), text(again, R.id.net_stop_time).getText().toString());

        // the teaching meter counts the marked hours: 6:00 before, 7:30 now
        Activity meter = Host.start(new Intent(app, TeachingScoreActivity.class));
        Host.settle();
        ListView figures = meter.findViewById(R.id.update_list);
        // Row 2 of the meter; its score shows only the hours, so 7:30 reads "7".
        assertEquals("7", Host.text(figures.getAdapter().getView(2, null, figures), R.id.score));
    }

    @Test
    public void j50SessionAlarmSnoozesAndEnds() throws Exception {
        // Set before startSession, because tapping a student checks location first.
        deviceAt(12.9716, 77.5946);
        // the device's alarm sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity mark = startSession(attendanceList());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm sessionEnd = alarms.peekNextScheduledAlarm();
        assertNotNull(sessionEnd);
        // Measured from now; the assertion below accepts a ten-second window of 3,580,000 to
        // 3,590,000 ms, just under one hour after the start.
        long dueIn = sessionEnd.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("due " + dueIn, dueIn > 3_580_000 && dueIn <= 3_590_000);
        // Firing runs the alarm's pending intent, and that must start AlarmNotifyActivity.
        alarms.fireAlarm(sessionEnd);
        Activity alert = Host.next();
        assertTrue(alert instanceof AlarmNotifyActivity);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK with no snooze time picked shows an alert that asks for one.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Please select snooze time", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        ((Spinner) dialog.findViewById(R.id.snooze_alarm)).setSelection(1);
        Host.settle();
        // With item 1 of the spinner picked, OK schedules a new alarm 300,000 ms (five minutes)
        // ahead, plus or minus 2,000 ms.
        dialog.findViewById(R.id.ok).performClick();
        ShadowAlarmManager.ScheduledAlarm snooze = alarms.peekNextScheduledAlarm();
        assertEquals(300_000, snooze.getTriggerAtMs() - System.currentTimeMillis(), 2_000);

        alarms.fireAlarm(snooze);
        Activity again = Host.next();
        assertTrue(again instanceof AlarmNotifyActivity);
        // End returns to MainActivity with the "value" extra "attendance", so the dashboard opens
        // on the student list again.
        ShadowDialog.getLatestDialog().findViewById(R.id.end).performClick();
        Activity main = Host.next();
        assertTrue(main instanceof MainActivity);
        assertEquals("attendance", main.getIntent().getStringExtra("value"));
        Host.settle();
        ListView students = main.findViewById(R.id.student_list);
        assertNotNull(students);
        assertEquals(2, students.getAdapter().getCount());
    }

    @Test
    public void j51AttendanceOfOneStudentByCycle() throws Exception {
        // These preferences are written directly instead of logging in: user 1003 and row 7001 are
        // what the monthly screen reads.
        AppPreferences prefs = new AppPreferences(app);
        prefs.setUserId("1003");
        prefs.setRowId("7001");
        Activity monthly = Host.start(new Intent(app, MonthlyAttendanceActivity.class));
        Host.settle();
        TabLayout tabs = monthly.findViewById(R.id.month_attendance_tabLayout);
        // One tab per cycle, three in all, and the first tab is selected to load its figures.
        assertEquals(3, tabs.getTabCount());
        assertEquals("November 2024", tabs.getTabAt(0).getText().toString());
        tabs.getTabAt(0).select();
        Host.settle();
        // Total for the first cycle, spread over two marked days.
        assertEquals("02:30 hrs", text(monthly, R.id.month_value).getText().toString());
        ListView days = monthly.findViewById(R.id.list_nethrs_details);
        assertEquals(2, days.getAdapter().getCount());
    }

    @Test
    public void j52YearlySummaryFromTheAttendanceList() throws Exception {
        Activity main = attendanceList();
        // The attendance list's total reads zero before the tap that opens the yearly summary.
        assertEquals("00:00 hrs", text(main, R.id.net_time).getText().toString());
        main.findViewById(R.id.net_time).performClick();
        Activity yearly = Host.next();
        assertTrue(yearly instanceof YearlyAttendanceActivity);
        Host.settle();
        TabLayout tabs = yearly.findViewById(R.id.attendance_tabLayout);
        assertTrue(tabs.getTabCount() >= 2);
        assertEquals("2024", tabs.getTabAt(0).getText().toString());
        // Total for the first year tab, spread over two monthly rows.
        assertEquals("06:00 hrs", text(yearly, R.id.total_value).getText().toString());
        ListView months = yearly.findViewById(R.id.list_nethrs_details);
        assertEquals(2, months.getAdapter().getCount());
    }

    /**
     * The phone-sized qualifiers give the screen enough height to lay out the form and the tutor
     * list.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp") // a phone's screen, tall enough for the form and its list of students
    public void j53j54ApplyForLeaveThenSeeItInTheHistory() throws Exception {
        Activity main = Host.logIn("9876543212", "tutor@123");
        Host.settle();
        ExpandableListView drawer = main.findViewById(R.id.laptop_list);
        // Flat positions count only the rows shown, so item 12 exists only after group 9 is
        // expanded.
        drawer.expandGroup(9);
        drawer.performItemClick(null, 12, 0);
        Host.settle();
        // A tutor picked on this form, which is then left and opened anew, is not sent.
        tapRow(main.findViewById(R.id.connect_list), 0);
        drawer.performItemClick(null, 12, 0);
        Host.settle();
        TextView from = main.findViewById(R.id.leave_from);
        // Across the spring change of the clocks (New York, 10 March 2030) four days stay four.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            from.setText("08/03/2030");
            ((TextView) main.findViewById(R.id.leave_to)).setText("11/03/2030");
            // The count includes both end dates (8, 9, 10 and 11 gives 4), even though one of
            // those days has 23 hours in this zone.
            assertEquals("4 " + main.getString(R.string.no_of_days), text(main, R.id.leave_days).getText().toString());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        from.setText("10/06/2030");
        ((TextView) main.findViewById(R.id.leave_to)).setText("12/06/2030");
        // Both end dates count: 10, 11 and 12 gives 3.
        assertEquals("3 " + main.getString(R.string.no_of_days), text(main, R.id.leave_days).getText().toString());
        ((EditText) main.findViewById(R.id.emargency_contact_no)).setText("9876543212");
        ((Spinner) main.findViewById(R.id.reason)).setSelection(2);
        Host.settle();
        ((EditText) main.findViewById(R.id.aditional_details)).setText("Exam duty");
        main.findViewById(R.id.submit).performClick();
        // Submitting with no tutor picked only shows this toast and sends nothing.
        assertEquals("Please select Select Tutor(s)", ShadowToast.getTextOfLatestToast());
        RecyclerView connects = main.findViewById(R.id.connect_list);
        assertEquals(2, connects.getAdapter().getItemCount());
        tapRow(connects, 0);
        // The chosen connection is kept in preferences as "row-tutor"; here that is "7001-5001".
        assertEquals("7001-5001", new AppPreferences(app).getSelectedConnects());
        main.findViewById(R.id.submit).performClick();
        Host.settle();
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        // The slash dates entered above come back with dashes in the success message.
        assertEquals("Your leave from 10-06-2030 to 12-06-2030 is applied for",
                ((TextView) success.findViewById(android.R.id.message)).getText().toString());
        // The neutral button opens LeaveHistoryActivity.
        tap(success, AlertDialog.BUTTON_NEUTRAL);

        // J54: the history holds the leave just applied for, above the earlier one
        Activity history = Host.next();
        assertTrue(history instanceof LeaveHistoryActivity);
        Host.settle();
        RecyclerView leaves = history.findViewById(R.id.leave_recyclerView);
        // Two leaves in all: the new one and the earlier one.
        assertEquals(2, leaves.getAdapter().getItemCount());
        String newest = texts(leaves.getChildAt(0));
        // Reason item 2 shows as "Travel", and the row names the student's row and the three days.
        assertTrue(newest, newest.contains("Travel") && newest.contains("7001-Rohan Mehta") && newest.contains("3"));
    }

    private static void tapRow(RecyclerView list, int position) {
        // getChildAt counts the rows that are laid out, so the child index equals the adapter
        // position only while the list is scrolled to the top.
        Host.tap(list, list.getChildAt(position));
    }

    /**
     * Joins every TextView under the view, depth first, each followed by a space; buttons and edit
     * fields count because they are TextViews. Any other leaf view adds "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
