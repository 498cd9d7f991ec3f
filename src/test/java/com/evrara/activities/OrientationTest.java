/*
 * Walks the orientation dashboard and its steps (rules, videos, module and proficiency tests,
 * document upload, certificate) for tutors at different stages. Most tests store a user id and
 * open OrientationActivity through openOrientation. They tap a tab and then check either the
 * blocking alert, through alertMessage, or the screen Host.next hands back. Which steps are open
 * depends on the backend data for the chosen user id, so reopening the dashboard reloads that
 * status after an earlier step has changed it. alertMessage is package-visible and DocumentsTest
 * uses it too.
 */
package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J23-J27: the orientation steps of a tutor not yet active, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrientationTest {

    @Before
    public void startBackend() throws Exception {
        // Only the backend is started here; these tests read screens, not backend state.
        Host.backend();
    }

    @Test
    public void tutorInOrientationIsGatedToTheOrientationDashboard() throws Exception {
        // Signs in through the real login screen with a mobile and password; the screen returned
        // is the main screen, and the orientation screen it starts comes from Host.next.
        Activity main = Host.logIn("9876543211", "tutor@123");
        assertTrue(main instanceof MainActivity);
        Activity orientation = Host.next();
        assertTrue(orientation instanceof OrientationActivity);
        Host.settle();

        // videos done, test not yet: the later steps and the dashboard stay shut
        orientation.findViewById(R.id.profile_tab).performClick();
        // Expected alerts are compared with the string resources the app uses, not with copied
        // text.
        assertEquals(orientation.getString(R.string.test_alert), alertMessage());
        orientation.findViewById(R.id.access_to_dashboard).performClick();
        assertEquals(orientation.getString(R.string.access_dashboard), alertMessage());

        // the open query's sheet refuses to apply before the steps are done
        ListView queries = orientation.findViewById(R.id.videos_queries_list);
        // The list holds one open query.
        assertEquals(1, queries.getAdapter().getCount());
        queries.performItemClick(null, 0, 0);
        // The query opens a dialog sheet rather than a screen, so it is found as the latest
        // dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("CBSE - Q501", ((TextView) sheet.findViewById(R.id.board_query_id)).getText().toString());
        sheet.findViewById(R.id.apply_query).performClick();
        assertEquals(orientation.getString(R.string.queries_list_alert), alertMessage());

        orientation.findViewById(R.id.test_tab).performClick();
        // The test tab is not gated for this tutor and opens the proficiency test list.
        assertTrue(Host.next() instanceof ProfTestListActivity);
    }

    @Test
    public void rulesLeadToTheVideosAndAnOpenVideoPlays() throws Exception {
        Activity orientation = openOrientation("1001");
        orientation.findViewById(R.id.videos_tab).performClick();
        Activity rules = Host.next();
        assertTrue(rules instanceof OrientationRulesActivity);
        Host.settle();
        ListView rulesList = rules.findViewById(R.id.rules_list);
        // The rules screen lists four rules before the videos can start.
        assertEquals(4, rulesList.getAdapter().getCount());

        rules.findViewById(R.id.start_test).performClick();
        Activity videos = Host.next();
        assertTrue(videos instanceof OrientationVideoList);
        Host.settle();
        ListView videoList = videos.findViewById(R.id.video_list);
        assertEquals(2, videoList.getAdapter().getCount());

        // the second module stays shut until the first is done
        videoList.performItemClick(null, 1, 1);
        // The refusal for a locked module comes as a toast, not as an alert.
        assertEquals(videos.getString(R.string.video_alert), ShadowToast.getTextOfLatestToast());

        videoList.performItemClick(null, 0, 0);
        Activity player = Host.next();
        assertTrue(player instanceof OrientationVideoPlayActivity);
        Host.settle();
        assertEquals("How tutoring with us works", ((TextView) player.findViewById(R.id.txt_desc)).getText().toString());
        // The video id appears as plain text somewhere in the player's view tree, and shows
        // searches the whole tree for it.
        assertTrue(shows(player.getWindow().getDecorView(), "Video vid-welcome-01"));

        // the module's test, passed, completes the module and opens the next one
        player.findViewById(R.id.btn_take_test).performClick();
        Activity test = Host.next();
        assertTrue(test instanceof OrientationTestActivity);
        Host.settle();
        // Answers B then C across the module's two questions, then finishes; the report screen
        // follows.
        test.findViewById(R.id.radB).performClick();
        test.findViewById(R.id.btnNext).performClick();
        test.findViewById(R.id.radC).performClick();
        test.findViewById(R.id.btnFinish).performClick();
        assertTrue(Host.next() instanceof OrientationReportActivity);
        // A new list screen reloads module status, so the completed first module now unlocks
        // position 1.
        videos = Host.start(new Intent(videos, OrientationVideoList.class));
        Host.settle();
        ((ListView) videos.findViewById(R.id.video_list)).performItemClick(null, 1, 1);
        assertTrue(Host.next() instanceof OrientationVideoPlayActivity);
    }

    @Test
    public void proficiencyTestIsScoredAndOpensTheProfileStep() throws Exception {
        Activity orientation = openOrientation("1002");
        orientation.findViewById(R.id.test_tab).performClick();
        Activity list = Host.next();
        Host.settle();
        ListView tests = list.findViewById(R.id.listproficiencyTest);
        assertEquals(2, tests.getAdapter().getCount());
        // The click goes to the score view inside a row built by getView, not to the list item.
        tests.getAdapter().getView(0, null, tests).findViewById(R.id.txtproficiencyScore).performClick();

        Activity rules = Host.next();
        assertTrue(rules instanceof BenchmarkRulesActivity);
        Host.settle();
        // The proficiency rules list three rules.
        assertEquals(3, ((ListView) rules.findViewById(R.id.rules_list)).getAdapter().getCount());
        rules.findViewById(R.id.start_proficiency).performClick();

        Activity test = Host.next();
        assertTrue(test instanceof BenchmarkTestActivity);
        Host.settle();
        assertEquals("Choose the correct spelling.", ((TextView) test.findViewById(R.id.Question)).getText().toString());
        // no option picked: the question stays
        test.findViewById(R.id.btnNext).performClick();
        assertEquals("Please select the answer!", ShadowToast.getTextOfLatestToast());

        answer(test, R.id.radB, R.id.btnNext);
        answer(test, R.id.radC, R.id.btnNext);
        // After two answers the third question is on screen.
        assertEquals("The opposite of 'ancient' is", ((TextView) test.findViewById(R.id.Question)).getText().toString());
        answer(test, R.id.radD, R.id.btnNext);
        // Finish replaces Next on the last of the four questions.
        answer(test, R.id.radD, R.id.btnFinish);
        assertTrue(Host.next() instanceof ProficiencyResult);

        // the mandatory section taken, the profile step opens
        orientation = openOrientation("1002");
        orientation.findViewById(R.id.profile_tab).performClick();
        assertTrue(Host.next() instanceof OrientationProfileActivity);
    }

    @Test
    public void documentsUploadedAreTickedAndNotAskedAgain() throws Exception {
        DocumentsTest.signIn("1002");
        // pick needs storage read permission granted, as in DocumentsTest.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity documents = Host.start(new Intent(RuntimeEnvironment.getApplication(), OrientationProfileActivity.class));
        Host.settle();
        DocumentsTest.pick(documents, R.id.aadhar_card, 101);
        assertEquals("Uploaded Successfully", alertMessage());

        // A row that is already uploaded answers with an alert and does not open the chooser
        // again.
        documents.findViewById(R.id.aadhar_card).performClick();
        assertEquals("You have already uploaded the document", alertMessage());

        DocumentsTest.pick(documents, R.id.qualification_cert, 103);
        assertEquals("Uploaded Successfully", alertMessage());

        // The photo row on this screen opens the photo ID screen for the signed-in user.
        documents.findViewById(R.id.profile_upload).performClick();
        Activity photoId = Host.next();
        assertTrue(photoId instanceof PhotoIdActivity);
        Host.settle();
        assertEquals("Ravi Kumar", ((TextView) photoId.findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void certificateShowsTheNameAndDateOfAFinishedOrientation() throws Exception {
        Activity unfinished = openOrientation("1002");
        unfinished.findViewById(R.id.congratulations_tab).performClick();
        // User 1002 has not finished the profile step, so the certificate tab only alerts.
        assertEquals(unfinished.getString(R.string.profile_alert), alertMessage());

        Activity orientation = openOrientation("1003");
        orientation.findViewById(R.id.congratulations_tab).performClick();
        Activity certificate = Host.next();
        assertTrue(certificate instanceof TutorCertificateActivity);
        Host.settle();
        assertEquals("Meera Iyer", ((TextView) certificate.findViewById(R.id.tutorName)).getText().toString());
        // The certificate shows the finishing date as day-month-year with dashes.
        assertEquals("15-01-2024", ((TextView) certificate.findViewById(R.id.tutorDate)).getText().toString());
    }

    /**
     * Checks the option before clicking the button, so the screen reads a selected answer.
     */
    private static void answer(Activity test, int option, int button) {
        ((RadioButton) test.findViewById(option)).setChecked(true);
        test.findViewById(button).performClick();
    }

    /** The orientation dashboard as the app opens it for a signed-in tutor, its status loaded. */
    private static Activity openOrientation(String userId) throws InterruptedException {
        DocumentsTest.signIn(userId);
        Activity orientation = Host.start(new Intent(RuntimeEnvironment.getApplication(), OrientationActivity.class));
        Host.settle();
        return orientation;
    }

    /** The message of the last alert the screen showed (a loading indicator shown after it is passed over). */
    static String alertMessage() {
        // Robolectric keeps every dialog shown since the test started, oldest first, so the loop
        // walks back from the end.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // ProgressDialog is a subclass of AlertDialog, so it is excluded by name to pass over
            // a loading indicator shown after the alert.
            if (shown.get(i) instanceof android.app.AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog)) {
                // Reads the platform's message view of the alert; a dialog with no such view would
                // throw here.
                return ((TextView) shown.get(i).findViewById(android.R.id.message)).getText().toString();
            }
        }
        // null when no alert has been shown.
        return null;
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly; visibility is
     * not checked.
     */
    static boolean shows(android.view.View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // Any other view that is not a group ends the search along that branch.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
