/*
 * Tests follow a student's analytics, content chapters and chapter quiz, each entered through
 * StudentsTest.openHub with a student id. One quiz with 1 of 3 right gives the 33% that appears in
 * the bar chart, the chapter list, the progress report, the content dashboard and the quiz report.
 * The quiz test builds the game activity itself and steps it with stepUntil, because the game's
 * timers keep the looper busy. It then clears those timers before reading the report. child,
 * clickChild and great are helpers that read expandable-list rows and the newest "Great!" alert.
 */
package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evrara.host.Host.stepUntil;
import static com.evrara.host.Host.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.fragments.SubjectAnalyticsFragment;
import com.evrara.host.Host;
import com.evrara.utils.AppPreferences;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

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

/** J45 student analytics, J46 teach content, J47 the chapter quiz and its report. */
@RunWith(RobolectricTestRunner.class)
public class StudentContentTest {
    private com.evrara.backend.Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Host.backend();
    }

    @Test
    public void analyticsChartAndReportsComeFromTheQuizzesAndMarks() throws Exception {
        Activity hub = StudentsTest.openHub("7001");
        hub.findViewById(R.id.analytics_layout).performClick();
        StudentAnalyticsActivity analytics = (StudentAnalyticsActivity) Host.next();
        Host.settle();
        android.support.design.widget.TabLayout tabs = analytics.findViewById(R.id.chapter_tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Mathematics", tabs.getTabAt(0).getText().toString());
        Fragment maths = null;
        for (Fragment tab : analytics.getSupportFragmentManager().getFragments()) {
            // Only an added SubjectAnalyticsFragment whose "param2" argument is "31" is kept. If
            // none matches, maths stays null and getView below throws.
            if (tab instanceof SubjectAnalyticsFragment && tab.isAdded() && "31".equals(tab.getArguments().getString("param2"))) {
                maths = tab;
            }
        }
        // Benchmark 7 of 10 right; the one quiz played scored 1 of 3.
        BarDataSet bars = ((BarChart) maths.getView().findViewById(R.id.chart1)).getData().getDataSetByIndex(0);
        // 7 of 10 gives 70. 1 of 3 gives 33 rather than 33.33, so each bar holds a whole percent.
        assertEquals(70f, bars.getYVals().get(0).getVal(), 0f);
        assertEquals(33f, bars.getYVals().get(1).getVal(), 0f);

        maths.getView().findViewById(R.id.chapterWise).performClick();
        Activity chapters = Host.next();
        assertTrue(chapters instanceof ChapterListActivity);
        Host.settle();
        ExpandableListView list = chapters.findViewById(R.id.chapterList);
        // Reading the row through the adapter builds it without expanding the group.
        View linear = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("Linear Equations", text(linear, R.id.child_subject));
        assertEquals("33%", text(linear, R.id.percent));
        // The second group's first chapter has no quiz played, so it shows 0%.
        assertEquals("0%", text(list.getExpandableListAdapter().getChildView(1, 0, true, null, list), R.id.percent));
        // The group is expanded first because clickChild's flat position counts only visible rows.
        list.expandGroup(0);
        clickChild(list, 0, 0);
        Activity chapter = Host.next();
        assertTrue(chapter instanceof ChapterwiseAnalytics);
        Host.settle();
        // The 33% chapter score is graded POOR.
        assertEquals("POOR", text(chapter, R.id.grade));
        ListView levels = chapter.findViewById(R.id.levelwise_progress);
        assertEquals(1, levels.getAdapter().getCount());
        View level = levels.getAdapter().getView(0, null, levels);
        // At the single level played, one answer was correct and one was left unattempted.
        assertEquals("1", text(level, R.id.correct_answer));
        assertEquals("1", text(level, R.id.unattempt_answer));

        maths.getView().findViewById(R.id.progressReport).performClick();
        Activity progress = Host.next();
        Host.settle();
        // The progress ring shows the same 33 as the chart's quiz bar.
        assertEquals(33, ((DonutProgress) progress.findViewById(R.id.progress_score)).getProgress());
        assertEquals(3, ((ListView) progress.findViewById(R.id.chapter_progress)).getAdapter().getCount());

        maths.getView().findViewById(R.id.activityReport).performClick();
        Activity activity = Host.next();
        Host.settle();
        ListView done = activity.findViewById(R.id.activityReportList);
        assertEquals(4, done.getAdapter().getCount());
        // The activity list has entries, so the "unavailable" view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.unavailable).getVisibility());
        assertEquals("Started Exponents and Powers", text(done.getAdapter().getView(0, null, done), R.id.txtActivityName));
    }

    @Test
    public void chaptersAreMarkedStartedAndCompleted() throws Exception {
        // A student without content: the hub says so.
        StudentsTest.openHub("7002").findViewById(R.id.content_layout).performClick();
        // Student 7002 has no content, so the hub shows a toast and opens nothing.
        assertEquals("No Content available", ShadowToast.getTextOfLatestToast());

        Activity hub = StudentsTest.openHub("7001");
        hub.findViewById(R.id.content_layout).performClick();
        Activity subjects = Host.next();
        assertTrue(subjects instanceof ContentSubjActivity);
        Host.settle();
        ListView subjectList = subjects.findViewById(R.id.list_chap);
        assertEquals(2, subjectList.getAdapter().getCount());
        subjectList.performItemClick(subjectList.getAdapter().getView(0, null, subjectList), 0, 0);
        ContentSubSubjActivity chapters = (ContentSubSubjActivity) Host.next();
        Host.settle();
        ExpandableListView list = chapters.findViewById(R.id.list_chap);

        // Exponents and Powers is started: it can be completed. Quadrilaterals is not: it can be started.
        View quadrilaterals = child(list, 1, 0);
        assertEquals(View.VISIBLE, quadrilaterals.findViewById(R.id.start_btn).getVisibility());
        // A chapter not completed opens nothing.
        clickChild(list, 1, 0);
        quadrilaterals.findViewById(R.id.start_btn).performClick();
        Host.settle();
        // great() is used instead of the latest dialog because the loading indicator is shown
        // again after the alert.
        assertEquals("Quadrilaterals is marked as started", great());
        // The row is rebuilt here because a view built before the tap still shows its old state.
        assertEquals(View.VISIBLE, child(list, 1, 0).findViewById(R.id.complete_btn).getVisibility());

        child(list, 0, 1).findViewById(R.id.complete_btn).performClick();
        Host.settle();
        assertEquals("Exponents and Powers is marked as completed", great());
        View exponents = child(list, 0, 1);
        assertEquals(View.VISIBLE, exponents.findViewById(R.id.imgDown_btn).getVisibility());
        // Completing a chapter only updates the row and starts no screen.
        assertNull(Shadows.shadowOf(chapters).getNextStartedActivity());

        // Exponents and Powers is now completed, so clicking it opens the content dashboard.
        clickChild(list, 0, 0);
        Activity dashboard = Host.next();
        assertTrue(dashboard instanceof ContentDashboardActivity);
        Host.settle();
        assertEquals("70%", ((TextView) dashboard.findViewById(R.id.benchmark_percent)).getText().toString());
        assertEquals("33%", ((TextView) dashboard.findViewById(R.id.assessment_percent)).getText().toString());
        assertEquals(2, ((ListView) dashboard.findViewById(R.id.nabu_levels_list)).getAdapter().getCount());
    }

    @Test
    public void aChapterQuizIsPlayedScoredAndReported() throws Exception {
        StudentsTest.openHub("7001");
        // The chapter id is stored before the dashboard starts, because the dashboard is opened by
        // a bare intent.
        new AppPreferences(RuntimeEnvironment.getApplication()).setChapterId("311");
        Activity dashboard = Host.start(new Intent(RuntimeEnvironment.getApplication(), ContentDashboardActivity.class));
        Host.settle();
        ListView levels = dashboard.findViewById(R.id.nabu_levels_list);
        View played = levels.getAdapter().getView(0, null, levels);
        View open = levels.getAdapter().getView(1, null, levels);
        assertEquals(dashboard.getString(R.string.view_report), text(played, R.id.level_status));
        assertEquals(dashboard.getString(R.string.launch), text(open, R.id.level_status));
        open.findViewById(R.id.level_status).performClick();
        // The game's intent is taken from the queue and built by hand below, instead of through
        // Host.next, so the test can step it.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        NabuManiaGameActivity game;
        // The game's timers post themselves again at once, so the looper never idles: the screen is
        // stepped task by task. The questions may come only once the screen is up.
        synchronized (backend) {
            game = Robolectric.buildActivity(NabuManiaGameActivity.class, started).setup().get();
        }
        // Stepping stops once the question total shows 3, meaning the questions have arrived.
        stepUntil(() -> text(game, R.id.txttotalquestionNo).equals("3"));
        assertEquals("Solve 3x + 1 = 10", text(game, R.id.txtQuestion));

        // 50-50 leaves the right answer and one other.
        game.findViewById(R.id.img5050).performClick();
        // The 50-50 use is confirmed with the alert's positive button, and the removal happens in
        // a later task.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Option B is hidden, so 50-50 removed it in this question.
        stepUntil(() -> game.findViewById(R.id.radioB).getVisibility() == View.GONE);
        game.findViewById(R.id.img5050).performClick();
        // A second tap is refused with a toast, so 50-50 counts uses per game, not per question.
        assertEquals("You can use 50-50 only once", ShadowToast.getTextOfLatestToast());
        ((RadioButton) game.findViewById(R.id.radioA)).setChecked(true);
        game.findViewById(R.id.btnNext).performClick();
        assertEquals("Solve x / 2 = 6", text(game, R.id.txtQuestion));
        ((RadioButton) game.findViewById(R.id.radioA)).setChecked(true);
        game.findViewById(R.id.btnNext).performClick();
        // The third question is skipped without an answer. With one of the two checked answers
        // right and one wrong, this gives 1 correct, 1 incorrect and 1 unattempted.
        game.findViewById(R.id.btnNext).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.btnFinish).getVisibility());
        game.findViewById(R.id.btnFinish).performClick();
        // The finished game leaves its timers posted; drop them so the looper can idle again.
        for (String timer : new String[]{"overallTimerHandler", "questionTimerHandler"}) {
            // The private handlers are found by field name, so renaming them in the game makes
            // this throw NoSuchFieldException.
            java.lang.reflect.Field field = NabuManiaGameActivity.class.getDeclaredField(timer);
            field.setAccessible(true);
            ((android.os.Handler) field.get(game)).removeCallbacksAndMessages(null);
        }

        Activity report = Host.next();
        assertTrue(report instanceof NabumaniaReportActivity);
        Host.settle();
        assertEquals("1/3", text(report, R.id.correct_answer));
        assertEquals("1/3", text(report, R.id.incorrect_answer));
        assertEquals("1/3", text(report, R.id.unattempt_answer));
        // the unattempted question's time is what the total leaves after the answered ones' times
        int[] seconds = new int[4];
        int[] times = {R.id.total_time, R.id.correct_time, R.id.incorrect_time, R.id.unattempt_time};
        for (int i = 0; i < 4; i++) {
            // Each time text starts with a number of seconds followed by a space.
            seconds[i] = Integer.parseInt(text(report, times[i]).split(" ")[0]);
        }
        // For example, a total of 40 with 12 correct and 10 incorrect leaves 18 for the
        // unattempted question.
        assertEquals(seconds[0] - seconds[1] - seconds[2], seconds[3]);
        assertEquals(33, ((DonutProgress) report.findViewById(R.id.score)).getProgress());
        assertEquals(3, ((ListView) report.findViewById(R.id.test_report_list)).getAdapter().getCount());
    }

    private static View child(ExpandableListView list, int group, int child) {
        // A new row view is built on every call, so tests read it again after any change instead
        // of reusing an earlier one.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        // The flat position counts group headers and expanded children, so it depends on which
        // groups are open when this is called.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The child index is passed as the item id.
        list.performItemClick(child(list, group, child), position, child);
    }

    /** The message of the latest "Great!" alert (the loading indicator shows again after it). */
    private static String great() {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // The search runs from the newest dialog backwards, so the latest "Great!" alert wins over
        // older ones.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && "Great!".equals(Shadows.shadowOf((AlertDialog) shown.get(i)).getTitle().toString())) {
                return ((TextView) shown.get(i).findViewById(android.R.id.message)).getText().toString();
            }
        }
        // This fails the test when no "Great!" alert was shown at all.
        throw new AssertionError("no alert");
    }
}
