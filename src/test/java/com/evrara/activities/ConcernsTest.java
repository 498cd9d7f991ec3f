/*
 * Robolectric tests that drive the tutor's concern screens against a backend set up before each
 * test. One test raises a concern about a demo and then finds it listed; the other opens pending
 * and closed concerns and checks what each detail screen shows. Both tests log in and then reach
 * the concern screens through the navigation drawer with openDrawerItem. Wherever a step waits on
 * a backend reply, Host.settle() runs before any view is read.
 */
package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evrara.host.Host.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.backend.Backend;
import com.evrara.host.Host;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J55 raise a concern, J56 track my concerns: the active tutor at the dashboard, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ConcernsTest {
    /**
     * Kept so a test can edit the backend's seed state before logging in. raiseAConcernAboutADemo
     * empties the students' connects this way.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Reassigned before every test, so each test edits the state returned by this call.
        backend = Host.backend();
    }

    @Test
    public void raiseAConcernAboutADemo() throws Exception {
        // A tutor with demos but no connects.
        backend.state().getAsJsonObject("students").add("connects", new JsonArray());
        Activity main = Host.logIn("9876543212", "tutor@123");
        assertTrue(main instanceof MainActivity);
        // Group 9 of the drawer holds the concern entries. Child 0 shows the concern types inside
        // the dashboard itself, while child 1 starts the concerns screen as a new activity, as the
        // second test shows.
        openDrawerItem(main, 9, 0);
        Host.settle();
        RecyclerView types = main.findViewById(R.id.list);
        // Three concern types are offered. The first one is refused with a toast because the
        // connects list was emptied above; the second opens the feedback screen.
        assertEquals(3, types.getAdapter().getItemCount());
        types.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.payment_layout).performClick();
        assertEquals("You don't have any active Connect", ShadowToast.getTextOfLatestToast());
        types.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.payment_layout).performClick();
        Activity feedback = Host.next();
        assertTrue(feedback instanceof RaiseFeedbackActivity);
        Host.settle();
        Spinner demos = feedback.findViewById(R.id.spinner_connect);
        // The demo spinner's entries show the demo id in brackets and then the student name, and
        // the first demo sits at position 1.
        assertEquals("(7003)Kabir Mehta", demos.getAdapter().getItem(1));

        // Sent before a demo is chosen: the screen asks for one and sends nothing.
        feedback.findViewById(R.id.submit_feedback).performClick();
        assertEquals("Select the respective Demo", Host.latestAlert());

        // Position 1 is picked in both spinners; category 1 shows up later in the list as "Parent
        // behaviour".
        demos.setSelection(1);
        Spinner categories = feedback.findViewById(R.id.spinner_category);
        categories.setSelection(1);
        Host.settle();
        ((EditText) feedback.findViewById(R.id.feed_edit)).setText("The parent asked to move the demo twice.");
        feedback.findViewById(R.id.submit_feedback).performClick();
        Host.settle();
        // The new concern's id comes back in the confirmation text, and the dialog's neutral
        // button leads straight to the concerns list.
        assertTrue(Host.latestAlert().startsWith("Your concern 9003 has been raised"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Activity concerns = Host.next();
        assertTrue(concerns instanceof ConcernActivity);
        Host.settle();
        RecyclerView pending = concerns.findViewById(R.id.raised_tutor_concern);
        // The new concern is the first of three pending rows. Its type text is "DEMO" followed by
        // the demo's id.
        assertEquals(3, pending.getAdapter().getItemCount());
        View row = pending.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("9003", ((TextView) row.findViewById(R.id.concern_id)).getText().toString());
        assertEquals("DEMO 7003", ((TextView) row.findViewById(R.id.type)).getText().toString());
        assertEquals("Parent behaviour", ((TextView) row.findViewById(R.id.category)).getText().toString());
        assertEquals("PENDING", ((TextView) row.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void trackPendingAndClosedConcerns() throws Exception {
        Activity main = Host.logIn("9876543212", "tutor@123");
        openDrawerItem(main, 9, 1);
        Activity concerns = Host.next();
        assertTrue(concerns instanceof ConcernActivity);
        Host.settle();
        RecyclerView pending = concerns.findViewById(R.id.raised_tutor_concern);
        assertEquals(2, pending.getAdapter().getItemCount());   // 9001, and 601 resolved in the help centre
        tap(pending, 0);
        Activity detail = Host.next();
        assertTrue(detail instanceof ConcernDetailActivity);
        assertEquals("9001", text(detail, R.id.concern_id));
        assertEquals("03-05-2024", text(detail, R.id.concern_date));
        assertEquals("Connect 7001", text(detail, R.id.type));
        assertEquals("Attendance", text(detail, R.id.category));
        assertEquals("Sessions of 2 May were not counted.", text(detail, R.id.description));
        assertEquals("ONGOING", text(detail, R.id.status));

        ((TabLayout) concerns.findViewById(R.id.concern_tabLayout)).getTabAt(1).select();
        Host.settle();
        RecyclerView closed = concerns.findViewById(R.id.concern_list);
        assertEquals(1, closed.getAdapter().getItemCount());
        tap(closed, 0);
        detail = Host.next();
        assertEquals("9002", text(detail, R.id.concern_id));
        assertEquals("Fixed in the latest version.", text(detail, R.id.comment));
        assertEquals("CLOSED", text(detail, R.id.status));
    }

    /** A finger's tap on a list row: down and up at the row's middle. */
    static void tap(RecyclerView list, int position) {
        // The row must already be laid out: findViewHolderForAdapterPosition returns null for a
        // row that is not bound, and the call would then throw here.
        Host.tap(list, list.findViewHolderForAdapterPosition(position).itemView);
    }

    static void openDrawerItem(Activity main, int group, int child) {
        // Expanding the group first gives the child a flat position. The packed child position is
        // then turned into the flat index that performItemClick takes, and the click is made with
        // a null view.
        ExpandableListView drawer = main.findViewById(R.id.laptop_list);
        drawer.expandGroup(group);
        int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        drawer.performItemClick(null, flat, 0);
    }
}
