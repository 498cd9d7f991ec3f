/*
 * Robolectric tests for the tutor's accepted demos: the list, the pre-demo guidance, a practice
 * benchmark, rating a demo, paying the security deposit, running a demo with a GPS fix, and the
 * student's benchmarks. Most tests log in as the active tutor. They then either open the demos
 * list through openDemos or open today's demo directly by a deep link in openTodaysDemo. Each
 * action that reaches the backend is followed by Host.settle(), and several tests read the result
 * back through a freshly started screen to show the backend kept the change. Test screens whose
 * timers repost themselves are built while the backend is locked, advanced with stepUntil, and
 * have their timers removed by stopTimers before the next activity is taken.
 */
package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evrara.host.Host.dialogText;
import static com.evrara.host.Host.row;
import static com.evrara.host.Host.stepUntil;
import static com.evrara.host.Host.text;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.evrara.R;
import com.evrara.backend.Backend;
import com.evrara.host.Host;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.paytm.pgsdk.PaytmPGService;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J34-J40: the accepted demos and what the tutor does with them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DemosTest {

    /**
     * Kept so that tests can hold its monitor while building the timer-driven test screens.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Reassigned before every test. The only other state shared between tests is the gateway's
        // static flag, which pendingSecurityDepositIsPaid resets in a finally block.
        backend = Host.backend();
    }

    /** The active tutor opens Demos from the drawer; returns the dashboard holding the list. */
    private MainActivity openDemos() throws Exception {
        MainActivity main = (MainActivity) Host.logIn("9876543212", "tutor@123");
        // Index 2 is the Demos entry. aDemoIsRunFromStartToEnd passes the same "2" as the intent
        // action to reach the list.
        main.openFragmentOrActivity(2);
        Host.settle();
        return main;
    }

    @Test
    public void acceptedDemosAreListed() throws Exception {
        MainActivity main = openDemos();
        ListView list = main.findViewById(R.id.listDemoAccepted);
        // There are three accepted demos. The first shows its id and a 5 PM slot, the second waits
        // for a rating, and the third has no navigate button.
        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Aarav Shah", text(first, R.id.student_name));
        assertEquals("7001", text(first, R.id.demo_id));
        assertTrue(text(first, R.id.time_date).endsWith(" - 05:00 PM"));
        assertEquals(main.getString(R.string.rate), text(row(list, 1), R.id.action_text));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.navigate).getVisibility());
        // With a deposit still owed, opening the list also raises an alert.
        // pendingSecurityDepositIsPaid follows that alert's neutral button to the deposit screen.
        AlertDialog pending = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.pending_payment_msg), dialogText(pending));
    }

    @Test
    public void preDemoGuidanceOpensFromTheMenu() throws Exception {
        MainActivity main = openDemos();
        Shadows.shadowOf(main).clickMenuItem(R.id.info);
        Activity guidance = Host.next();
        assertTrue(guidance instanceof PreDemoInfoActivity);
        WebView page = guidance.findViewById(R.id.work_how);
        // Only the URL last loaded into the web view is compared, so the page itself is never
        // fetched or checked.
        assertEquals("https://www.learnhub.example/pdf-flipbook-view/?type=democonduct", Shadows.shadowOf(page).getLastLoadedUrl());
    }
    @Test
    public void practiceBenchmarkEndsInItsReport() throws Exception {
        MainActivity main = openDemos();
        main.findViewById(R.id.dummy_test_layout).performClick();
        Activity rules = Host.next();
        assertTrue(rules instanceof DummyBenchmarkRulesActivity);
        rules.findViewById(R.id.btnStart).performClick();
        // The Start button's intent is taken from the application rather than run, so the activity
        // can be built by hand inside the lock.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DummyBenchmarkTestActivity test;
        // The questions may come only once the screen is up: setting it up idles the looper.
        synchronized (backend) {
            test = Robolectric.buildActivity(DummyBenchmarkTestActivity.class, started).setup().get();
        }
        // A total of 3 means the questions have arrived. stepUntil moves time forward until then
        // instead of idling, because the test's running timers would keep an idle from ending.
        stepUntil(() -> text(test, R.id.txttotalquestionNo).equals("3"));
        assertEquals("What is 7 \u00d7 8?", text(test, R.id.txtQuestion));
        // Next without an answer is refused.
        test.findViewById(R.id.btnNext).performClick();
        assertEquals("Please select the answer!", ShadowToast.getTextOfLatestToast());
        // The refused Next leaves the counter at question 1.
        assertEquals("1", text(test, R.id.txtcurrentquestionNo));
        ((RadioButton) test.findViewById(R.id.radioB)).setChecked(true);
        // The three questions are answered B, C and B. The report below counts two right and one
        // wrong.
        test.findViewById(R.id.btnNext).performClick();
        assertEquals("Which of these is a prime number?", text(test, R.id.txtQuestion));
        ((RadioButton) test.findViewById(R.id.radioC)).setChecked(true);
        test.findViewById(R.id.btnNext).performClick();
        ((RadioButton) test.findViewById(R.id.radioB)).setChecked(true);
        test.findViewById(R.id.btnNext).performClick();
        // The finish button becomes visible only after the last question's Next.
        assertEquals(View.VISIBLE, test.findViewById(R.id.btnFinish).getVisibility());
        test.findViewById(R.id.btnFinish).performClick();
        assertTrue(test.isFinishing());
        // The timers are removed before Host.next() and the settle that follows it, so that the
        // looper can idle for the report.
        stopTimers(test);
        Activity report = Host.next();
        assertTrue(report instanceof DummyBenchmarkReportActivity);
        Host.settle();
        assertEquals("2/3", text(report, R.id.correct_answer));
        assertEquals("1/3", text(report, R.id.incorrect_answer));
        // One wrong answer gives exactly one weak section.
        assertEquals(1, ((ListView) report.findViewById(R.id.weak_section_list)).getAdapter().getCount());
    }

    /** The finished test screen leaves its question timer running; drops both timers so the looper can idle again. */
    private static void stopTimers(Activity test) throws Exception {
        for (String timer : new String[]{"totalTimerHandler", "questionTimerHandler"}) {
            // getDeclaredField looks only in the screen's own class. Both benchmark test screens
            // passed to this helper must declare these two private fields, or it throws
            // NoSuchFieldException.
            Field field = test.getClass().getDeclaredField(timer);
            field.setAccessible(true);
            ((Handler) field.get(test)).removeCallbacksAndMessages(null);
        }
    }

    @Test
    public void aDemoIsRatedAndReviewed() throws Exception {
        MainActivity main = openDemos();
        ListView list = main.findViewById(R.id.listDemoAccepted);
        // Row 1 is the demo waiting for a rating. Its action opens the rating screen for demo
        // 7002.
        View review = row(list, 1);
        review.findViewById(R.id.action_intent).performClick();
        Activity rate = Host.next();
        assertTrue(rate instanceof RateReviewActivity);
        Host.settle();
        assertEquals("7002", text(rate, R.id.demo_id));
        assertEquals("Rate your demo with Diya Nair", text(rate, R.id.rating_head));
        assertEquals("Behaviour of the parent", text(rate, R.id.quest2_text));
        // Submitting with a question unanswered names the first one left.
        ((RadioButton) rate.findViewById(R.id.four_q1)).setChecked(true);
        // Only question 1 is answered, so the refusal names question 2's text.
        rate.findViewById(R.id.submit).performClick();
        assertEquals("Please Select Behaviour of the parent", ShadowToast.getTextOfLatestToast());
        // The remaining four questions are answered, and then a review text is added.
        for (int id : new int[]{R.id.five_q2, R.id.three_q3, R.id.four_q4, R.id.five_q5}) {
            ((RadioButton) rate.findViewById(id)).setChecked(true);
        }
        ((EditText) rate.findViewById(R.id.review)).setText("Punctual parents, quiet room");
        rate.findViewById(R.id.submit).performClick();
        Host.settle();
        assertEquals("Review Submitted Successfully", ShadowToast.getTextOfLatestToast());
        // A successful submit shows a toast and closes the rating screen.
        assertTrue(rate.isFinishing());

        // Read back: the rated demo now shows as conducted.
        main.openFragmentOrActivity(2);
        Host.settle();
        // Opening Demos again reloads the list, so the row's new text shows the rating was stored.
        // The list view is looked up again after that reload.
        assertEquals(main.getString(R.string.conducted), text(row(list = main.findViewById(R.id.listDemoAccepted), 1), R.id.action_text));
    }

    @Test
    public void pendingSecurityDepositIsPaid() throws Exception {
        MainActivity main = openDemos();
        // The owed-deposit alert raised by the demos list leads to the deposit screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Activity deposit = Host.next();
        assertTrue(deposit instanceof SecurityDepositActivity);
        Host.settle();
        // The pay button's text ends with the amount owed, 1000.0.
        assertTrue(text(deposit, R.id.payButton).endsWith("1000.0"));

        // The payment gateway stand-in answers unpaid: the app shows the gateway's reply.
        deposit.findViewById(R.id.payButton).performClick();
        // With the flag off, the gateway answers unpaid, and the screen shows that answer in a
        // toast.
        Host.settle();
        assertEquals("The payment was not completed.", ShadowToast.getTextOfLatestToast());

        // The static flag makes the gateway answer paid. The finally block puts it back, so later
        // tests see an unpaid answer again even if this click throws.
        PaytmPGService.testAnswersPaid = true;
        try {
            deposit.findViewById(R.id.payButton).performClick();
            Host.settle();
        } finally {
            PaytmPGService.testAnswersPaid = false;
        }
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogText(thanks).startsWith("Your security deposit of Rs 1000 is paid"));

        // Read back: nothing is pending any more.
        Activity again = Host.start(new Intent(main, SecurityDepositActivity.class));
        Host.settle();
        // A newly started deposit screen shows its payment-unavailable view, which means no
        // deposit is owed any more.
        assertEquals(View.VISIBLE, again.findViewById(R.id.payment_unavailable).getVisibility());
        // and the deposit history lists the paid one, billed to its order
        Activity history = Host.start(new Intent(main, SecurityPaymentHistoryActivity.class));
        Host.settle();
        ListView deposits = history.findViewById(R.id.paymentDetailsList);
        // The paid deposit is the second of two rows and shows the bill id of the order it was
        // paid under.
        assertEquals(2, deposits.getAdapter().getCount());
        assertEquals("Bill ID: ORD1003-2", text(row(deposits, 1), R.id.bill_id));
    }

    /**
     * The active tutor, with location allowed and a GPS fix near the student's home, opens demo
     * 7001 (today's) through the app's demo link (screen 21), as a demo notice does.
     */
    private DemoDetailActivity openTodaysDemo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front, so the demo screen can read the fix
        // without asking.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates lie near the student's home in the demo data, which lets starting the
        // demo go through.
        fix.setLatitude(19.1365);
        fix.setLongitude(72.8297);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled before the fix is simulated, so the location manager
        // delivers the fix on that provider.
        Shadows.shadowOf(locations).simulateLocation(fix);
        MainActivity main = (MainActivity) Host.logIn("9876543212", "tutor@123");
        // Starting MainActivity with the demo link makes it open demo 7001's detail screen, which
        // is then taken as the next activity.
        Host.start(new Intent(main, MainActivity.class).setData(Uri.parse("https://www.learning-portal.example/21/7001")));
        Activity details = Host.next();
        assertTrue(details instanceof DemoDetailActivity);
        Host.settle();
        return (DemoDetailActivity) details;
    }

    /** Taps a button that asks first, then the dialog's OK (or Cancel). */
    private static void tapAndAnswer(Activity screen, int button, boolean ok) throws InterruptedException {
        screen.findViewById(button).performClick();
        // In these confirmations the neutral button is OK and the negative button is Cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(ok ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle();
    }

    @Test
    public void aDemoIsRunFromStartToEnd() throws Exception {
        DemoDetailActivity demo = openTodaysDemo();
        assertEquals("CBSE - 8", text(demo, R.id.board_class));
        assertEquals("Mathematics", text(demo, R.id.subject_demo));
        assertTrue(text(demo, R.id.timeslot).endsWith(" , 05:00 PM"));
        // Before the demo starts, only the start button is shown.
        assertEquals(View.VISIBLE, demo.findViewById(R.id.start_demo).getVisibility());
        assertEquals(View.GONE, demo.findViewById(R.id.end_demo).getVisibility());

        // Calling the parent dials the number the stand-in gives on the demo's day.
        Shadows.shadowOf(demo).clickMenuItem(R.id.call_parent);
        // The menu's dial and calendar intents are read from the shadow and never handled by
        // another app.
        Intent dial = Shadows.shadowOf(demo).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9820012345", dial.getData().toString());
        // Adding to the calendar hands the demo's title and place to the calendar app.
        Shadows.shadowOf(demo).clickMenuItem(R.id.calender);
        Intent event = Shadows.shadowOf(demo).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("Demo: Mathematics for Aarav Shah", event.getStringExtra(CalendarContract.Events.TITLE));
        assertTrue(event.getStringExtra(CalendarContract.Events.EVENT_LOCATION).contains("Andheri West"));

        // Cancelling the start sends nothing; OK sends the fix and the demo runs.
        tapAndAnswer(demo, R.id.start_demo, false);
        // Cancelling leaves the buttons as they were. OK then swaps the start button for the end
        // button.
        assertEquals(View.VISIBLE, demo.findViewById(R.id.start_demo).getVisibility());
        tapAndAnswer(demo, R.id.start_demo, true);
        assertEquals(View.GONE, demo.findViewById(R.id.start_demo).getVisibility());
        assertEquals(View.VISIBLE, demo.findViewById(R.id.end_demo).getVisibility());

        tapAndAnswer(demo, R.id.end_demo, true);
        // Ending the demo hides the end button and shows the benchmark report entry.
        assertEquals(View.GONE, demo.findViewById(R.id.end_demo).getVisibility());
        assertEquals(View.VISIBLE, demo.findViewById(R.id.benchmark_report).getVisibility());

        // Read back: the list shows the demo waiting for its rating.
        MainActivity main = (MainActivity) Host.start(new Intent(demo, MainActivity.class).setAction("2"));
        Host.settle();
        ListView list = main.findViewById(R.id.listDemoAccepted);
        assertEquals(main.getString(R.string.rate), text(row(list, 0), R.id.action_text));
    }

    @Test
    public void theDemoStudentsBenchmarksAndReports() throws Exception {
        DemoDetailActivity demo = openTodaysDemo();
        tapAndAnswer(demo, R.id.start_demo, true);
        // While the demo is running, the benchmark menu opens a grid of two subjects.
        demo.findViewById(R.id.benchmark_menu).performClick();
        Activity subjects = Host.next();
        assertTrue(subjects instanceof DemoBenchSubjActivity);
        Host.settle();
        assertEquals("Aarav Shah", text(subjects, R.id.student_name));
        GridView grid = subjects.findViewById(R.id.subjects_grid);
        assertEquals(2, grid.getAdapter().getCount());

        // Mathematics was taken: its report.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity report = Host.next();
        assertTrue(report instanceof BenchmarkReportActivity);
        Host.settle();
        assertEquals("7/10", text(report, R.id.correct_answer));
        assertEquals(3, ((ListView) report.findViewById(R.id.strong_section_list)).getAdapter().getCount());
        assertEquals(2, ((ListView) report.findViewById(R.id.weak_section_list)).getAdapter().getCount());

        // Once the demo has ended, an untaken benchmark is no longer offered.
        tapAndAnswer(demo, R.id.end_demo, true);
        // After the demo ends, the report entry opens a different subjects screen. There the
        // untaken subject at position 1 is refused with a toast.
        demo.findViewById(R.id.benchmark_report).performClick();
        Activity after = Host.next();
        assertTrue(after instanceof AfterDemoBenchSubjActivity);
        Host.settle();
        GridView afterGrid = after.findViewById(R.id.subjects_grid);
        afterGrid.performItemClick(afterGrid.getAdapter().getView(1, null, afterGrid), 1, 1);
        assertEquals("This is only available till the Demo Session!", ShadowToast.getTextOfLatestToast());
    }

    /** The running demo's benchmark subjects, as the demo's screen opens them. */
    private static GridView benchmarkSubjects(DemoDetailActivity demo) throws InterruptedException {
        // Each call starts a new subjects screen, so a read-back sees the subjects as the backend
        // now reports them.
        demo.findViewById(R.id.benchmark_menu).performClick();
        Activity subjects = Host.next();
        Host.settle();
        return subjects.findViewById(R.id.subjects_grid);
    }

    @Test
    public void theDemoStudentTakesAnUntakenBenchmark() throws Exception {
        DemoDetailActivity demo = openTodaysDemo();
        tapAndAnswer(demo, R.id.start_demo, true);
        // Science is not taken yet: its rules open, for the student to take it during the demo.
        GridView grid = benchmarkSubjects(demo);
        // Position 1 has not been taken, so its rules open instead of a report.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Activity rules = Host.next();
        assertTrue(rules instanceof StudentBenchmarkRulesActivity);
        Host.settle();
        assertEquals(3, ((ListView) rules.findViewById(R.id.rules_list)).getAdapter().getCount());
        rules.findViewById(R.id.start_proficiency).performClick();
        // As in the practice test, the start intent is taken from the application and built by
        // hand inside the lock.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StudentBenchmarkTestActivity test;
        // Its timers repost themselves at once: set up while the stand-in holds its answers back, then stepped.
        synchronized (backend) {
            test = Robolectric.buildActivity(StudentBenchmarkTestActivity.class, started).setup().get();
        }
        // A total of 2 means this test's questions have loaded.
        stepUntil(() -> text(test, R.id.txttotalquestionNo).equals("2"));
        assertEquals("A push or a pull on an object is a", text(test, R.id.txtQuestion));
        ((RadioButton) test.findViewById(R.id.radioB)).setChecked(true);   // force: right
        test.findViewById(R.id.btnNext).performClick();
        ((RadioButton) test.findViewById(R.id.radioB)).setChecked(true);   // copper: wrong
        test.findViewById(R.id.btnNext).performClick();
        // Finishing without the student's details first opens a details dialog.
        test.findViewById(R.id.btnFinish).performClick();
        // The student has no details yet: the screen asks for them and refuses an empty first name.
        Dialog details = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter Your First Name", ShadowToast.getTextOfLatestToast());
        ((EditText) details.findViewById(R.id.edt_first_name)).setText("Aarav");
        ((EditText) details.findViewById(R.id.edt_last_name)).setText("Shah");
        ((EditText) details.findViewById(R.id.edt_enter_email)).setText("aarav@example.com");
        details.findViewById(R.id.btn_submit).performClick();
        // The screen finishes only after the submit is answered, so time is moved forward until it
        // does rather than idling.
        stepUntil(test::isFinishing);
        stopTimers(test);
        assertTrue(Host.next() instanceof BenchmarkReportActivity);

        // Read back: Science now opens its report, scored from the answers sent.
        grid = benchmarkSubjects(demo);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Activity report = Host.next();
        assertTrue(report instanceof BenchmarkReportActivity);
        Host.settle();
        // One of two answers is right, so the report shows 1/2 and a donut progress of 50, that is
        // 1 ÷ 2 as a percentage.
        assertEquals("1/2", text(report, R.id.correct_answer));
        assertEquals(50, ((DonutProgress) report.findViewById(R.id.score)).getProgress());
    }
}
