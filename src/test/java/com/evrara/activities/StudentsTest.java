package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.evrara.host.Host.row;
import static com.evrara.host.Host.text;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.backend.Backend;
import com.evrara.fragments.ClosedStudentFragment;
import com.evrara.fragments.NewStudentFragment;
import com.evrara.fragments.StudentsFragment;
import com.evrara.host.Host;
import com.evrara.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J41 my students, J42 a student's hub, J43 a closed student, J44 an exam result, J48 benchmark subjects and reports. */
@RunWith(RobolectricTestRunner.class)
public class StudentsTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Host.backend();
    }

    @Test
    public void myStudentsListsNewAndClosedAndOpensTheHub() throws Exception {
        MainActivity main = openStudents();
        ListView fresh = list(main, NewStudentFragment.class);
        assertEquals(2, fresh.getAdapter().getCount());
        assertEquals("Rohan Mehta", text(row(fresh, 0), R.id.student_name));
        assertEquals("7002", text(row(fresh, 1), R.id.connect_id));
        ListView closed = list(main, ClosedStudentFragment.class);
        assertEquals(1, closed.getAdapter().getCount());
        assertEquals("Kabir Shah", text(row(closed, 0), R.id.student_name));

        fresh.performItemClick(row(fresh, 0), 0, 0);
        Intent hub = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(NewStudentDetailActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("7001", new AppPreferences(main).getRowIdOrNull());
    }

    @Test
    public void theHubShowsTheConnectAndLeadsToEachOfItsScreens() throws Exception {
        Activity hub = openHub("7001");
        assertEquals("Rohan Mehta", text(hub, R.id.student_name));
        assertEquals("Class 8", text(hub, R.id.board_class));
        assertEquals("05:00 PM to 06:00 PM", text(hub, R.id.timeslot));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.connect_call).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.content_layout).getVisibility());
        assertEquals("5001", new AppPreferences(hub).getStudentID());

        int[] tiles = {R.id.attendance_layout, R.id.analytics_layout, R.id.content_layout, R.id.benchmark_layout,
                R.id.result_layout, R.id.raiseConcern};
        Class<?>[] screens = {MonthlyAttendanceActivity.class, StudentAnalyticsActivity.class, ContentSubjActivity.class,
                ConnectBenchSubjActivity.class, ResultActivity.class, RaiseFeedbackActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            hub.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), Shadows.shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals("2", new AppPreferences(hub).getConcernType());
        hub.findViewById(R.id.connect_call).performClick();
        Intent call = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+9123456780", call.getDataString());

        // A connect without content, benchmark or parent number, with a concern already raised.
        Activity other = openHub("7002");
        assertEquals(View.GONE, other.findViewById(R.id.analytics_layout).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.connect_call).getVisibility());
        other.findViewById(R.id.benchmark_layout).performClick();
        assertEquals("No Benchmark test available", ShadowToast.getTextOfLatestToast());
        other.findViewById(R.id.raiseConcern).performClick();
        assertEquals(other.getString(R.string.concern_message), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(null, Shadows.shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void aClosedStudentShowsItsDetailsAndLeadsToTheResult() throws Exception {
        MainActivity main = openStudents();
        ListView closed = list(main, ClosedStudentFragment.class);
        closed.performItemClick(row(closed, 0), 0, 0);
        Activity details = Host.next();
        assertTrue(details instanceof OldStudentDetailActivity);
        assertEquals("Kabir Shah", text(details, R.id.student_name));
        assertEquals("Physics", text(details, R.id.subject_connect));
        assertEquals(details.getString(R.string.rupees) + "4500", text(details, R.id.fees));
        assertEquals("6901", text(details, R.id.connect_id));

        details.findViewById(R.id.result_layout).performClick();
        Intent result = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("CBSE", result.getStringExtra("board"));
        assertEquals("Class 10", result.getStringExtra("class"));
    }

    @Test
    public void anExamResultWithItsMarksheetIsUploaded() throws Exception {
        // A closed student's result, after the hub of another student was opened.
        MainActivity main = openStudents();
        openHub("7001");
        ListView closed = list(main, ClosedStudentFragment.class);
        closed.performItemClick(row(closed, 0), 0, 0);
        Activity details = Host.next();
        Host.settle();
        details.findViewById(R.id.result_layout).performClick();
        ResultActivity form = (ResultActivity) Host.next();
        Host.settle();
        Spinner board = form.findViewById(R.id.spnr_board), standard = form.findViewById(R.id.spnr_class);
        assertEquals(1, board.getSelectedItemPosition());
        assertEquals(3, standard.getSelectedItemPosition());
        ((Spinner) form.findViewById(R.id.spnr_exam_name)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spnr_exam_year)).setSelection(1);
        ((EditText) form.findViewById(R.id.edt_total_marks)).setText("100");
        ((EditText) form.findViewById(R.id.edt_marks_obtain)).setText("86");
        Host.settle();

        // No marksheet yet.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please upload copy of result", ShadowToast.getTextOfLatestToast());

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.qual_certificate).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        Shadows.shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

        form.findViewById(R.id.btn_submit).performClick();
        Host.settle();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unit Test " + String.valueOf(((Spinner) form.findViewById(R.id.spnr_exam_year)).getSelectedItem())
                + " result saved", message(done));
        assertEquals("5003", backend.state().getAsJsonObject("students").getAsJsonArray("results").get(0).getAsJsonObject().get("student_id").getAsString());
    }

    @Test
    public void benchmarkSubjectsLeadToTheReportOrTheRules() throws Exception {
        Activity hub = openHub("7001");
        hub.findViewById(R.id.benchmark_layout).performClick();
        Activity subjects = Host.next();
        assertTrue(subjects instanceof ConnectBenchSubjActivity);
        Host.settle();
        assertEquals("Rohan Mehta", text(subjects, R.id.student_name));
        GridView grid = subjects.findViewById(R.id.subjects_grid);
        assertEquals(2, grid.getAdapter().getCount());

        // Science's benchmark is not taken yet: its rules open.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(StudentBenchmarkRulesActivity.class.getName(),
                Shadows.shadowOf(subjects).getNextStartedActivity().getComponent().getClassName());
        assertEquals("8032", new AppPreferences(subjects).getBenchmarkExamId());

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity report = Host.next();
        assertTrue(report instanceof BenchmarkReportActivity);
        Host.settle();
        assertEquals("7/10", text(report, R.id.correct_answer));
        assertEquals("3/10", text(report, R.id.incorrect_answer));
        assertEquals("Date : 20-06-2026", text(report, R.id.benchmark_date));
        ListView strong = report.findViewById(R.id.strong_section_list);
        assertEquals(1, strong.getAdapter().getCount());
    }

    /** Logs the active tutor in and opens My Students from the dashboard's students tile. */
    private static MainActivity openStudents() throws Exception {
        MainActivity main = (MainActivity) Host.logIn("9876543212", "tutor@123");
        main.findViewById(R.id.students).performClick();
        Host.settle();
        return main;
    }

    /** The hub as a tap in the new students' list opens it: the row id stored, then the screen started. */
    static Activity openHub(String rowId) throws Exception {
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setUserId("1003");
        prefs.setRowId(rowId);
        Activity hub = Host.start(new Intent(RuntimeEnvironment.getApplication(), NewStudentDetailActivity.class));
        Host.settle();
        return hub;
    }

    private static ListView list(MainActivity main, Class<? extends Fragment> tab) {
        StudentsFragment students = (StudentsFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        for (Fragment fragment : students.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.new_student_list);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private static String message(AlertDialog dialog) {
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
