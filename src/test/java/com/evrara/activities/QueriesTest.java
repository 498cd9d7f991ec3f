/*
 * Checks the tutor's queries screens: the list of new queries, the applied tab, a query's details,
 * and applying. Only the first application is free; later ones are refused, or offered for wallet
 * points when applied from the dashboard sheet. Every test logs in with the same mobile, so the
 * backend reset before each test decides what is listed. Within a test the order of steps matters,
 * because the first apply uses up the free application. The shown helper scans shown dialogs
 * newest first, since the latest dialog is not always the one being checked.
 */
package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evrara.host.Host.dialogText;
import static com.evrara.host.Host.row;
import static com.evrara.host.Host.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J31 new queries, J32 applied queries, J33 applying for a query: the app against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QueriesTest {

    @Before
    public void startBackend() throws Exception {
        // Called only for its effect: each test gets the backend reset before it logs in.
        Host.backend();
    }

    /** The active tutor opens Queries from the drawer. */
    private Activity openQueries() throws Exception {
        MainActivity main = (MainActivity) Host.logIn("9876543212", "tutor@123");
        // Drawer position 1 is expected to start QueriesActivity, as the assertion below checks.
        main.openFragmentOrActivity(1);
        Activity queries = Host.next();
        assertTrue(queries instanceof QueriesActivity);
        // Settles so the list is loaded before callers count its rows.
        Host.settle();
        return queries;
    }

    @Test
    public void newQueriesAreListedAndOpenTheirDetails() throws Exception {
        Activity queries = openQueries();
        ListView list = queries.findViewById(R.id.queries_list);
        // Three new queries: row 0 offers apply, while row 2, query 5103, is marked as already
        // applied.
        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("5101", text(first, R.id.query_id));
        assertEquals("Mathematics, Science", text(first, R.id.subjects));
        assertEquals(View.VISIBLE, first.findViewById(R.id.apply).getVisibility());
        View applied = row(list, 2);
        assertEquals("5103", text(applied, R.id.query_id));
        assertEquals(View.VISIBLE, applied.findViewById(R.id.applied).getVisibility());

        list.performItemClick(first, 0, 0);
        Activity details = Host.next();
        assertTrue(details instanceof QueryDetailsActivity);
        Host.settle();
        assertEquals("CBSE - 8", text(details, R.id.board));
        assertEquals("Near Lokhandwala Garden", text(details, R.id.landmark));
        assertEquals("New", text(details, R.id.status));
        assertEquals(View.VISIBLE, details.findViewById(R.id.apply_query).getVisibility());
        // The tutor's and the query's positions give the distance.
        assertEquals("2.6 km", text(details, R.id.distance));
    }

    @Test
    public void appliedQueriesShowTheirStatus() throws Exception {
        Activity queries = openQueries();
        ((TabLayout) queries.findViewById(R.id.queries_tabLayout)).getTabAt(1).select();
        ListView list = queries.findViewById(R.id.accepted_queries);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(text(row(list, 0), R.id.query_id).startsWith("5103"));
        // Status labels come from string resources: row 0 shows the applied label and row 1 the
        // allotted one.
        assertEquals(queries.getString(R.string.applied_queries), text(row(list, 0), R.id.query_status));
        View accepted = row(list, 1);
        assertEquals(queries.getString(R.string.alloted_queries), text(accepted, R.id.query_status));

        list.performItemClick(accepted, 1, 1);
        Activity details = Host.next();
        Host.settle();
        assertEquals("Hindi", text(details, R.id.subject));
        assertEquals("Allotted", text(details, R.id.status));
        // An allotted query hides the apply button, and its info line shows the note after an
        // "info: " prefix.
        assertEquals(View.GONE, details.findViewById(R.id.apply_query).getVisibility());
        assertEquals("info: The parent chose you; a demo is booked", text(details, R.id.info));
    }

    @Test
    public void applyingForAQueryTakesAFreeApplication() throws Exception {
        Activity queries = openQueries();
        ListView list = queries.findViewById(R.id.queries_list);
        list.performItemClick(row(list, 0), 0, 0);
        Activity details = Host.next();
        Host.settle();
        details.findViewById(R.id.apply_query).performClick();
        Host.settle();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogText(done).startsWith("You have applied for query 5101"));
        // The neutral button closes the dialog; idling then lets the details screen finish.
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.isFinishing());

        // Read back: the refreshed list and the details show the query as applied.
        Shadows.shadowOf(queries).clickMenuItem(R.id.refresh);
        queries = Host.next();
        Host.settle();
        list = queries.findViewById(R.id.queries_list);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.applied).getVisibility());
        list.performItemClick(row(list, 0), 0, 0);
        details = Host.next();
        Host.settle();
        assertEquals("Applied", text(details, R.id.status));
        assertEquals(View.GONE, details.findViewById(R.id.apply_query).getVisibility());

        // The free application is used up: applying for the next query shows the stand-in's answer.
        list.performItemClick(row(list, 1), 1, 1);
        details = Host.next();
        Host.settle();
        details.findViewById(R.id.apply_query).performClick();
        Host.settle();
        assertTrue(shown("You have no free applications left.") != null);
    }

    /** The newest dialog shown whose message starts so, if any. */
    private static AlertDialog shown(String start) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog
                    && String.valueOf(Shadows.shadowOf((AlertDialog) dialogs.get(i)).getMessage()).startsWith(start)) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    /**
     * The dashboard's query sheet, as its query list opens it for a row (that list comes with the
     * dashboard's own operation); the tutor taps apply.
     */
    private static void applyFromSheet(MainActivity main, String id, String board, String claim) throws InterruptedException {
        // Only board, id and claim vary; the other arguments are fixed. The sheet's title joins
        // board and id, e.g. "CBSE - 5101".
        main.showQueryBottomSheet(null, board, id, "Subjects", "Area", claim, "8", "", "Evenings", "NA", "NA", "NA", "NA");
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The title view is found on the sheet, then read through its root view with the text
        // helper.
        assertEquals(board + " - " + id, text(sheet.findViewById(R.id.board_query_id).getRootView(), R.id.board_query_id));
        sheet.findViewById(R.id.apply_query).performClick();
        Host.settle();
    }

    @Test
    public void withNoFreeApplicationLeftWalletPointsApply() throws Exception {
        MainActivity main = (MainActivity) Host.logIn("9876543212", "tutor@123");
        // Already applied (claim 1): the sheet just closes.
        applyFromSheet(main, "5103", "CBSE", "1");
        // Confirms that no "You have" message was shown for the already-applied query.
        assertNull(shown("You have"));

        applyFromSheet(main, "5101", "CBSE", "0");
        // The first unapplied query uses the free application and shows the app's own apply
        // message.
        assertTrue(shown(main.getString(R.string.tutor_queries_apply_msg)) != null);

        // The free application is used up: the stand-in offers the rewards wallet's points, OK applies with them.
        applyFromSheet(main, "5102", "ICSE", "0");
        // Worked: the offer is 40 of 1500 points. Its negative button accepts, leaving 1500 − 40 =
        // 1460.
        AlertDialog offer = shown("You have no free applications left. Apply with 40 of your 1500 wallet points?");
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertTrue(shown("You have applied for query 5102 with 40 wallet points. Points left: 1460.") != null);
        // the rewards wallet holds what is left
        Activity wallet = Host.start(new Intent(main, RewardActivity.class));
        Host.settle();
        assertEquals("1460", ((TextView) wallet.findViewById(R.id.wallet_balance)).getText().toString());

        // Read back: both queries are among the tutor's applications.
        main.openFragmentOrActivity(1);
        Activity queries = Host.next();
        Host.settle();
        ((TabLayout) queries.findViewById(R.id.queries_tabLayout)).getTabAt(1).select();
        // Four applications: the two listed at the start plus 5101 and 5102 applied here.
        assertEquals(4, ((ListView) queries.findViewById(R.id.accepted_queries)).getAdapter().getCount());
    }
}
