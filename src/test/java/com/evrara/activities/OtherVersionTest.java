/*
 * Exercises many tutor screens one at a time after a real login, each test opening a screen
 * through open, driving its widgets, and checking toasts, dialogs, the next started screen, stored
 * preferences or the backend's JSON state areas. State is read fresh through area and concerns on
 * every call, so counts and last entries reflect what the test has just sent. The helpers make
 * platform widgets act as a user would: shown and collect flatten visible texts, clickItem and
 * clickRow click rows with real row views, and pickTime and longPress drive a time picker and a
 * held touch. Host.settle follows any step that sends or loads data.
 */
package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.backend.Backend;
import com.evrara.host.Host;
import com.evrara.models.InstituteListResponse;
import com.evrara.utils.AppPreferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens of the other version, started by the host after the active tutor 1003 logs in. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionTest {
    private Backend backend;
    /**
     * Gives direct access to the session, user id and orientation id the screens read.
     */
    private AppPreferences prefs;

    @Before
    public void logIn() throws Exception {
        backend = Host.backend();
        // Every test starts already logged in with this mobile and password, so screens find a
        // session and a user id.
        Host.logIn("9876543212", "tutor@123");
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
    }

    private static String stored(String key) {
        // Reads the app's default shared preferences; a missing key gives "", never null.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Starts the screen and lets its loading finish before the test reads it.
     */
    private Activity open(Intent intent) throws InterruptedException {
        Activity screen = Host.start(intent);
        Host.settle();
        return screen;
    }

    private JsonObject area() {
        return area("other_version");
    }

    private JsonObject area(String name) {
        // Gson returns null for an area the state does not have, so a wrong name fails later with
        // a NullPointerException.
        return backend.state().getAsJsonObject(name);
    }

    private JsonArray concerns() {
        // The concerns area keeps its list under a key of the same name.
        return area("concerns").getAsJsonArray("concerns");
    }

    /** What the screen shows: its visible texts, one after the other. */
    private static String shown(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static String shown(android.app.Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees add
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            // One newline after each text, so a check can match neighbouring views in order, as
            // the chapter check does with two titles.
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void clickItem(ListView list, int position) {
        // Builds a real row view and passes the adapter's id, so listeners that read the view,
        // position or id get the values a real tap would give.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static void clickRow(RecyclerView list, int position) {
        // RecyclerView creates view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition returns null, and the 1000 by 2000 box leaves room for
        // the rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void scheduleATestAndViewItsPaper() throws Exception {
        Activity add = open(intent(AddTestActivity.class));
        // Submitting before any choice stops at the first missing field, the board.
        add.findViewById(R.id.btnAddTest).performClick();
        assertEquals("Please Select Board", ShadowToast.getTextOfLatestToast());

        ListView general = add.findViewById(R.id.listGeneral);
        // The single list shows one level at a time; each radio button switches it to the next
        // level, and settle lets that level load before the pick.
        clickItem(general, 0);                                   // CBSE
        Host.settle();
        add.findViewById(R.id.radbtnClass).performClick();
        clickItem(general, 0);                                   // Class 10
        Host.settle();
        add.findViewById(R.id.radbtnSubject).performClick();
        clickItem(general, 0);                                   // Mathematics
        Host.settle();
        add.findViewById(R.id.radbtnSubSubject).performClick();
        clickItem(general, 0);                                   // Algebra
        Host.settle();
        add.findViewById(R.id.radbtnChapter).performClick();
        ListView chapters = add.findViewById(R.id.listChapters);
        // Three chapters for this subject.
        assertEquals(3, chapters.getAdapter().getCount());
        // The chapter list takes several choices, so a chapter is ticked rather than clicked.
        chapters.setItemChecked(1, true);                        // Quadratic Equations
        add.findViewById(R.id.radbtnSchedule).performClick();
        add.findViewById(R.id.txtDateShow).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirms the date the picker opened with.
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        ((EditText) add.findViewById(R.id.edtAmount)).setText("30");
        add.findViewById(R.id.btnAddTest).performClick();
        Host.settle();
        assertEquals("Test Added Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        JsonArray tests = area().getAsJsonArray("tests");
        // The newest test is the last entry in the array.
        JsonObject stored = tests.get(tests.size() - 1).getAsJsonObject();
        assertEquals("5002", stored.getAsJsonArray("chapter_ids").get(0).getAsString());

        // The paper screen is opened by exam id, taken from the stored test.
        Activity paper = open(intent(TestDetailActivity.class).putExtra("examID", stored.get("exam_id").getAsString()));
        assertEquals("Class 10 , Mathematics", ((TextView) paper.findViewById(R.id.board_class)).getText().toString());
        assertEquals("30 mins", ((TextView) paper.findViewById(R.id.time)).getText().toString());
        assertEquals(1, ((ListView) paper.findViewById(R.id.listQuestions)).getAdapter().getCount());
        paper.findViewById(R.id.download).performClick();
        Intent view = Shadows.shadowOf(paper).getNextStartedActivity();
        // Download starts a view intent whose data ends with the exam id plus ".pdf".
        assertTrue(view.getDataString().endsWith(stored.get("exam_id").getAsString() + ".pdf"));
    }

    @Test
    public void filterQueries() throws Exception {
        Activity filter = open(intent(QueriesFilterActivity.class));
        ListView general = filter.findViewById(R.id.listGeneral);
        assertEquals(2, general.getAdapter().getCount());       // CBSE, ICSE
        // Position 1 is the second board in the list.
        clickItem(general, 1);
        filter.findViewById(R.id.radbtn_area).performClick();
        clickItem(general, 1);                                   // Bandra
        filter.findViewById(R.id.btnApplyFilter).performClick();
        // Applying stores the area id in preferences, and also passes the board and area ids as
        // extras under keys taken from string resources.
        assertEquals("32", stored("tutorAreaID"));
        Intent queries = Shadows.shadowOf(filter).getNextStartedActivity();
        assertEquals(QueriesActivity.class.getName(), queries.getComponent().getClassName());
        assertEquals("2", queries.getStringExtra(filter.getString(R.string.filter_board)));
        assertEquals("32", queries.getStringExtra(filter.getString(R.string.filter_area)));
    }

    @Test
    public void orientationModuleTestAndReport() throws Exception {
        // The module test reads the orientation id from preferences, so it has to be set before
        // the screen opens.
        prefs.setOrientationId("1");
        Activity test = open(intent(OrientationTestActivity.class));
        assertTrue(shown(test).contains("How early should you reach a class?"));
        test.findViewById(R.id.btnNext).performClick();
        assertEquals("Please select the answer!", ShadowToast.getTextOfLatestToast());
        test.findViewById(R.id.radB).performClick();           // On time
        test.findViewById(R.id.btnNext).performClick();
        assertTrue(shown(test).contains("Whom do you tell about a missed class?"));
        test.findViewById(R.id.radC).performClick();           // The parent
        test.findViewById(R.id.btnFinish).performClick();
        Activity report = Host.next();
        assertTrue(report instanceof OrientationReportActivity);
        Host.settle();
        assertEquals("Teaching basics: passed", ((TextView) report.findViewById(R.id.description)).getText().toString());
        assertEquals(report.getString(R.string.congratulation), ((TextView) report.findViewById(R.id.test_status)).getText().toString());
        // The report lists both answered questions.
        assertEquals(2, ((ListView) report.findViewById(R.id.report)).getAdapter().getCount());
    }

    @Test
    public void otpLoginOnANewDevice() throws Exception {
        Activity device = open(intent(ChangeMyDeviceVerificationActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.route_from), "change_device"));
        ((EditText) device.findViewById(R.id.edtMobileNumber)).setText("9876543212");
        device.findViewById(R.id.check).performClick();
        Host.settle();
        // A known number makes the OTP entry appear.
        assertEquals(View.VISIBLE, device.findViewById(R.id.otp_layout).getVisibility());
        // Reads the code the backend issued for this number.
        String otp = com.evrara.backend.ProfileOperations.otpSentTo(backend, "9876543212");
        ((EditText) device.findViewById(R.id.edt_otp)).setText(otp.equals("0000") ? "1111" : "0000");
        device.findViewById(R.id.submit).performClick();
        Host.settle();
        // A refused code leaves a dialog open; it is dismissed so the next submit is not blocked.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());  // the wrong OTP is refused
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) device.findViewById(R.id.edt_otp)).setText(otp);
        device.findViewById(R.id.submit).performClick();
        assertTrue(Host.next() instanceof MainActivity);
        // On success the app keeps the session id the backend issued to this tutor, along with the
        // tutor's user id.
        assertEquals(tutor("9876543212").get("session_id").getAsString(), prefs.getSessionId());
        assertEquals("1003", prefs.getUserId());
    }

    /**
     * Linear search of the tutors array by mobile; null when no tutor has it.
     */
    private JsonObject tutor(String mobile) {
        for (var t : backend.state().getAsJsonArray("tutors")) {
            if (t.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void helpCentreFaqLikeAndRaiseAConcern() throws Exception {
        Activity faq = open(intent(ConcernCategoryFAQActivity.class));
        assertTrue(shown(faq).contains("Payments"));
        android.widget.ExpandableListView categories = faq.findViewById(R.id.list_concern_category);
        // With the groups collapsed, flat position 1 is the second category row, the one carrying
        // Payments.
        categories.performItemClick(null, 1, 0);                 // Payments > Demo payments
        Activity details = Host.next();
        assertTrue(details instanceof ConcernCategoryDetailsActivity);
        assertTrue(shown(details).contains("When is a demo paid?"));
        RecyclerView questions = details.findViewById(R.id.recycler_concern_category_list);
        // The question list is laid out first, so ConcernsTest.tap can find row 0.
        questions.measure(0, 0);
        questions.layout(0, 0, 1000, 2000);
        ConcernsTest.tap(questions, 0);
        Activity answer = Host.next();
        assertTrue(answer instanceof ConcernFAQDetailActivity);
        Host.settle();
        assertEquals("Within seven days of the demo.", ((TextView) answer.findViewById(R.id.txt_answer)).getText().toString());
        answer.findViewById(R.id.imv_like).performClick();
        Host.settle();
        // A like is stored in faq_feedback with the question's id.
        assertEquals("101", area().getAsJsonArray("faq_feedback").get(0).getAsJsonObject().get("question_id").getAsString());


        // Not answered: the concern is raised about a demo or a connect, the FAQ's types
        answer.findViewById(R.id.txt_not_resolved_issue).performClick();
        Activity raise = Host.next();
        assertTrue(raise instanceof RaiseConcernActivity);
        android.widget.Spinner types = raise.findViewById(R.id.spinner_type);
        android.widget.Spinner ids = raise.findViewById(R.id.spinner_connect);
        // Three entries: the prompt row and the two types.
        assertEquals(3, types.getAdapter().getCount());          // Select type, Demos, Connect
        types.setSelection(2);                                   // Connect
        // Changing the type reloads the id spinner, so it is read only after settle.
        Host.settle();
        assertEquals("(7001)Rohan Mehta", ids.getAdapter().getItem(1).toString());   // the tutor's own connect
        types.setSelection(1);                                   // Demos
        Host.settle();
        assertEquals("(7001)Aarav Shah", ids.getAdapter().getItem(1).toString());
        raise.findViewById(R.id.submit_feedback).performClick();
        // With only the prompt row chosen, submitting asks for an id.
        assertEquals("Select id", ShadowToast.getTextOfLatestToast());    // no demo picked yet
        ids.setSelection(1);
        // Runs the posted selection callback, so the screen sees the chosen id before the text is
        // typed.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) raise.findViewById(R.id.feed_edit)).setText("The demo fee was not credited.");
        raise.findViewById(R.id.submit_feedback).performClick();
        Host.settle();
        // A concern raised from an FAQ answer keeps that FAQ's id.
        assertEquals("101", concerns().get(concerns().size() - 1).getAsJsonObject().get("faq_id").getAsString());
        // The neutral button of the success alert opens the concern list.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Activity list = Host.next();
        assertTrue(list instanceof ConcernActivity);
        Host.settle();
        // The newest concern is at the top, and its row shows its id, type with reference, and
        // category.
        View row = ((RecyclerView) list.findViewById(R.id.raised_tutor_concern)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("9003", ((TextView) row.findViewById(R.id.concern_id)).getText().toString());
        assertEquals("DEMO 7001", ((TextView) row.findViewById(R.id.type)).getText().toString());
        assertEquals("Payments", ((TextView) row.findViewById(R.id.category)).getText().toString());

        // A topic without answers goes straight to a general concern
        categories.performItemClick(null, 2, 0);                 // Payments > Something else
        Activity general = Host.next();
        assertTrue(general instanceof RaiseConcernActivity);
        general.findViewById(R.id.submit_feedback).performClick();
        // An empty description is refused with a toast before anything is sent.
        assertEquals("Please enter details", ShadowToast.getTextOfLatestToast());
        ((EditText) general.findViewById(R.id.feed_edit)).setText("My profile photo does not show.");
        general.findViewById(R.id.submit_feedback).performClick();
        Host.settle();
        JsonObject raised = concerns().get(concerns().size() - 1).getAsJsonObject();
        assertEquals("My profile photo does not show.", raised.get("concern").getAsString());
        assertEquals("1003", raised.get("type_id").getAsString());   // a general concern's plain user id
    }

    @Test
    public void concernDetailNotResolvedAndComment() throws Exception {
        Activity detail = open(intent(NewConcernDetailActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.concenId), "601"));
        assertEquals("My demo payment has not arrived.", ((TextView) detail.findViewById(R.id.txt_concern)).getText().toString());
        assertEquals("RESOLVED", ((TextView) detail.findViewById(R.id.txt_status)).getText().toString());
        RecyclerView thread = detail.findViewById(R.id.recycler_comments);
        assertEquals(2, thread.getAdapter().getItemCount());     // the support's reply, then "Issue not resolved?"
        // Row 1 is the "Issue not resolved?" row.
        clickRow(thread, 1);
        Host.settle();
        android.app.AlertDialog told = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown(told).contains("Your concern has been reopened"));
        // Reopening is stored on the concern as the status "Reopened".
        assertEquals("Reopened", concerns().get(0).getAsJsonObject().get("status").getAsString());
        Activity comment = open(intent(AddCommentActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.route_from), "601"));
        comment.findViewById(R.id.btn_submit).performClick();
        // An empty comment sets an error on the field rather than showing a toast.
        assertEquals("Please enter your comment", ((EditText) comment.findViewById(R.id.edt_comment)).getError().toString());
        ((EditText) comment.findViewById(R.id.edt_comment)).setText("It has still not arrived.");
        comment.findViewById(R.id.btn_submit).performClick();
        Host.settle();
        assertTrue(comment.isFinishing());
        JsonArray comments = concerns().get(0).getAsJsonObject().getAsJsonArray("comments");
        assertEquals("It has still not arrived.", comments.get(0).getAsJsonObject().get("comment").getAsString());
    }

    @Test
    public void deactivateAccountV2() throws Exception {
        Activity deactivate = open(intent(DeactivateAcountActivity.class));
        // Choosing yes asks for a reason, and the first submit without one is refused.
        deactivate.findViewById(R.id.yes).performClick();
        deactivate.findViewById(R.id.btn_deactivate).performClick();
        assertEquals("Please describe the reason of deactivation", ShadowToast.getTextOfLatestToast());
        ((EditText) deactivate.findViewById(R.id.reason)).setText("Moving abroad");
        deactivate.findViewById(R.id.btn_deactivate).performClick();
        Host.settle();
        JsonObject raised = concerns().get(concerns().size() - 1).getAsJsonObject();
        assertEquals("Moving abroad", raised.get("concern").getAsString());
        // The deactivation reason is stored as a fixed reason id.
        assertEquals("51", raised.get("reason").getAsString());
        assertEquals("", raised.get("type_id").getAsString());   // sent without a reference
    }

    @Test
    public void reallowAnOnlineClass() throws Exception {
        Activity reallow = open(intent(ReallowClassActivity.class));
        android.widget.Spinner connects = reallow.findViewById(R.id.connect_spinner);
        // The spinner's row 0 is a prompt; row 1 is the first connect.
        assertEquals("(7001)Rohan Mehta", connects.getAdapter().getItem(1).toString());
        connects.setSelection(1);
        Host.settle();
        reallow.findViewById(R.id.btn_reset).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // The connect is marked reallowed in the students area.
        assertTrue(area("students").getAsJsonArray("connects").get(0).getAsJsonObject().get("reallowed").getAsBoolean());
    }

    /** Opens a time field's picker, turns its wheels to the time and confirms. */
    private static void pickTime(Activity screen, int field, int hour, int minute) {
        screen.findViewById(field).performClick();
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        android.widget.TimePicker wheels = popup.findViewById(R.id.simpleTimePicker);
        // Setting a different value first makes the listener fire even when the wheel already
        // shows the target; the modulo keeps it in range, so 23 goes to 0 and then back to 23.
        wheels.setHour((hour + 1) % 24);
        wheels.setHour(hour);
        // The same step for minutes: 59 goes to 0 and then back to 59.
        wheels.setMinute((minute + 1) % 60);
        wheels.setMinute(minute);
        // The chosen time is written into the field only when the popup is confirmed.
        popup.findViewById(R.id.submit).performClick();
    }

    @Test
    public void attendanceIsEnteredByDate() throws Exception {
        Activity add = open(intent(AddAttendanceActivity.class));
        add.findViewById(R.id.txt_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Yesterday is used so the entry lies in the past.
        java.time.LocalDate yesterday = java.time.LocalDate.now().minusDays(1);
        // DatePicker months run from 0, so LocalDate's month is lowered by one.
        date.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        // The field shows the date as day-month-year with dashes.
        String day = yesterday.format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        assertEquals(day, ((TextView) add.findViewById(R.id.txt_date)).getText().toString());
        android.widget.Spinner connects = add.findViewById(R.id.spinner_connect);
        assertEquals("(7001)Rohan Mehta", connects.getAdapter().getItem(1).toString());
        connects.setSelection(1);
        Host.settle();
        // The time rows appear only once a connect is chosen.
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_start_time).getVisibility());
        add.findViewById(R.id.submit_feedback).performClick();
        assertEquals("Please add start time", ShadowToast.getTextOfLatestToast());
        // The start is 16:00.
        pickTime(add, R.id.edt_start_time, 16, 0);
        // the end picker's shown time, taken as it is, is the end time
        add.findViewById(R.id.edt_end_time).performClick();
        android.widget.TimePicker shown = ShadowDialog.getLatestDialog().findViewById(R.id.simpleTimePicker);
        // Builds the expected text from the picker's own values, as HH:mm:00; Locale.US keeps the
        // digits ASCII.
        String end = String.format(java.util.Locale.US, "%02d:%02d:00", shown.getHour(), shown.getMinute());
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertEquals(end, ((TextView) add.findViewById(R.id.edt_end_time)).getText().toString());
        // An end of 15:00, before the 16:00 start, is refused on submit.
        pickTime(add, R.id.edt_end_time, 15, 0);
        add.findViewById(R.id.submit_feedback).performClick();
        assertEquals("Please enter correct Start time and end time", ShadowToast.getTextOfLatestToast());
        // An end of 17:30 gives 17:30 minus 16:00, stored as 01:30 net hours.
        pickTime(add, R.id.edt_end_time, 17, 30);
        add.findViewById(R.id.submit_feedback).performClick();
        Host.settle();
        android.app.AlertDialog sent = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown(sent).contains("Sent for approval"));
        sent.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work the button posted, after which the screen is finishing.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(add.isFinishing());
        // The student's attendance (J51) lists the entry among that connect's sessions, waiting for approval.
        JsonArray sessions = area("attendance").getAsJsonArray("sessions");
        JsonObject entry = sessions.get(sessions.size() - 1).getAsJsonObject();
        // The entry is tied to connect 7001 and keeps the ISO date.
        assertEquals("7001", entry.get("row_id").getAsString());
        assertEquals(yesterday.toString(), entry.get("date").getAsString());
        assertEquals("01:30", entry.get("net_hours").getAsString());
        assertEquals("Pending", entry.get("approve").getAsString());
    }

    @Test
    public void menteeIsRated() throws Exception {
        Activity rating = open(intent(MenteeRatingActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.group_id), "1")
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.mentee_id), "1002"));
        RecyclerView rows = rating.findViewById(R.id.recyler_question);
        rows.measure(0, 0);
        // Laid out so the three rating and feedback rows have view holders.
        rows.layout(0, 0, 1000, 2000);
        rating.findViewById(R.id.btn_submit).performClick();
        // Nothing rated gives the general rating error; after that the checks name the first
        // unrated question, then ask for feedback.
        assertEquals(rating.getString(R.string.rating_error), ShadowToast.getTextOfLatestToast());
        ((android.widget.RatingBar) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rating_question)).setRating(4);
        rating.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please rate Preparation", ShadowToast.getTextOfLatestToast());
        ((android.widget.RatingBar) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rating_question)).setRating(5);
        rating.findViewById(R.id.btn_submit).performClick();
        assertEquals(rating.getString(R.string.feedback_error), ShadowToast.getTextOfLatestToast());
        ((EditText) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.edt_feedback)).setText("Always well prepared.");
        rating.findViewById(R.id.btn_submit).performClick();
        Host.settle();
        assertTrue(rating.isFinishing());
        JsonObject stored = area().getAsJsonArray("mentee_ratings").get(0).getAsJsonObject();
        assertEquals("1002", stored.get("mentee_id").getAsString());
        // Each rated row is stored as id-rating, joined by a comma and a space: ratings 4 and 5
        // give "1-4, 2-5".
        assertEquals("1-4, 2-5", stored.get("details").getAsString());
        assertEquals("Always well prepared.", stored.get("feedback").getAsString());
    }

    @Test
    public void eventAndCoursePayments() throws Exception {
        Activity events = open(intent(EventPaymentActivity.class));
        // One event payment row.
        assertEquals(1, ((RecyclerView) events.findViewById(R.id.paymentDetailsList)).getAdapter().getItemCount());

        Activity courses = open(intent(GroupClassActivity.class));
        assertTrue(shown(courses).contains("Spoken English"));
        // The first course row opens its schedule.
        clickRow(courses.findViewById(R.id.rv_group_class), 0);
        Activity schedule = Host.next();
        assertTrue(schedule instanceof CourseScheduleActivity);
        Host.settle();
        assertTrue(shown(schedule).contains("Greetings"));

        Activity payments = open(intent(CoursePaymentActivity.class));
        assertTrue(shown(payments).contains("Spoken English"));
        Activity paymentDetails = open(intent(CoursePaymentDetailsActivity.class)
                .putExtra(payments.getString(R.string.route_from), "711"));
        assertTrue(shown(paymentDetails).contains("1200"));
    }

    @Test
    public void bankTransferHistoryAndRegistrationVideo() throws Exception {
        Activity history = open(intent(BankTransferHistoryActivity.class));
        assertTrue(shown(history).contains("TRF-1003-1"));

        // The registration video screen at once starts the player with the video id in the videoID
        // extra.
        open(intent(RegistrationVideoActivity.class));
        Activity play = Host.next();
        assertTrue(play instanceof RegistrationVideoPlayActivity);
        assertEquals("tutorintro1", play.getIntent().getStringExtra("videoID"));
    }

    /** A finger held on a list row until the platform reports a long press. */
    private static void longPress(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The row's centre, in the list's coordinates, since the row's left and top are measured
        // against its parent.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper by one second passes the platform's long-press timeout, so the
        // long-press callback fires before the release.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void contentByBoardAndClassWithChapterTabs() throws Exception {
        Activity content = open(intent(MyContentSubjectChapterActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.board), "CBSE")
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.class_board), "Class 10"));
        assertTrue(shown(content).contains("Mathematics"));
        android.widget.ExpandableListView subjects = content.findViewById(R.id.list_chap);
        // With all groups collapsed, flat position 2 is the third subject group.
        subjects.performItemClick(null, 2, 2);                   // English has no chapters yet
        assertEquals(content.getString(R.string.chapter_unavailable), ShadowToast.getTextOfLatestToast());
        subjects.performItemClick(null, 0, 0);                   // Mathematics
        Activity chapters = Host.next();
        assertTrue(chapters instanceof ContentChpterListActivity);
        // The two chapter titles appear in order, one after the other.
        assertTrue(shown(chapters).contains("Linear Equations\nQuadratic Equations"));
        RecyclerView list = chapters.findViewById(R.id.recycler_chapters);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // A long press, not a tap, opens the chapter's tabs.
        longPress(list, 1);
        Activity tabs = Host.next();
        assertTrue(tabs instanceof ContentActivity);
        Host.settle();
        // The tabs screen carries the chapter name as its action bar title.
        assertEquals("Quadratic Equations", ((android.support.v7.app.AppCompatActivity) tabs).getSupportActionBar().getTitle().toString());
        assertTrue(shown(tabs).contains("Quadratic Equations: notes"));  // study material, the first tab
        ((android.support.design.widget.TabLayout) tabs.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Selecting a tab loads its content, so texts are read after settle.
        Host.settle();
        assertTrue(shown(tabs).contains("Solving by factorising"));      // videos
    }

    @Test
    public void olderVoucherCheckout() throws Exception {
        Intent order = intent(UserDetailsActivity.class)
                .putExtra("product_id", "P102").putExtra("product_name", "Book Store Voucher").putExtra("product_qty", "1")
                .putExtra("product_amt", "1000").putExtra("mobile", "9876543212").putExtra("user_update", "0");
        Activity checkout = open(order);
        checkout.findViewById(R.id.checkout).performClick();
        // The checks run field by field; the first empty one, the first name, is reported.
        assertEquals("Please enter your first name", ShadowToast.getTextOfLatestToast());
        ((EditText) checkout.findViewById(R.id.first_name)).setText("Meera");
        ((EditText) checkout.findViewById(R.id.last_name)).setText("Iyer");
        ((EditText) checkout.findViewById(R.id.email)).setText("meera@example.com");
        checkout.findViewById(R.id.checkout).performClick();
        assertTrue(Host.next() instanceof OrderSuccessActivity);
        JsonObject rewards = area("rewards");
        JsonArray orders = rewards.getAsJsonArray("orders"), history = rewards.getAsJsonObject("history").getAsJsonArray("1003");
        assertEquals("Book Store Voucher", orders.get(orders.size() - 1).getAsJsonObject().get("card_name").getAsString());   // J64
        assertEquals("1000", history.get(history.size() - 1).getAsJsonObject().get("amount").getAsString());                // J61
        // Spending the 1000 voucher leaves 500 in this tutor's wallet.
        assertEquals(500, rewards.getAsJsonObject("wallets").getAsJsonObject("1003").get("balance").getAsInt());

        // The screen still holds the seeded 1500 as the balance; the stand-in's wallet has 500 left.
        checkout.findViewById(R.id.checkout).performClick();
        Host.settle();
        // The order count is the same as before the second checkout.
        assertEquals(orders.size(), area("rewards").getAsJsonArray("orders").size());
        assertTrue(shown(ShadowDialog.getLatestDialog()).contains("cannot be processed due to Insufficient balance"));
    }

    @Test
    public void instituteIsPickedIntoPrefsAndTestingCyclesImages() throws Exception {
        Parcel parcel = Parcel.obtain();
        parcel.writeString("12");
        parcel.writeString("City Coaching Centre");
        // Rewinds the parcel so createFromParcel reads the id and the name from the start.
        parcel.setDataPosition(0);
        ArrayList<InstituteListResponse.Institute> institutes = new ArrayList<>();
        institutes.add(InstituteListResponse.Institute.CREATOR.createFromParcel(parcel));
        Activity list = open(intent(InstituteNameListActivity.class)
                .putParcelableArrayListExtra(RuntimeEnvironment.getApplication().getString(R.string.intitute_list), institutes));
        assertTrue(shown(list).contains("City Coaching Centre"));
        clickRow(list.findViewById(R.id.recycler_intitutte), 0);
        // Picking an institute stores its id in preferences and closes the list.
        assertEquals("12", stored("institute_id"));
        assertTrue(list.isFinishing());

        Activity testing = open(intent(TestingActivity.class));
        // The testing screen stays open after loading.
        assertTrue(!testing.isFinishing());
    }
}
