package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.fragments.EventsFragment;
import com.evrara.host.Host;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J28 dashboard, J29 notification centre, J30 badges, J08 log out: from the login of a seed tutor. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Before
    public void startBackend() throws Exception {
        Host.backend();
    }

    /** The active tutor 9876543212 (1003) logs in and is at the dashboard once its reply is in. */
    private MainActivity dashboard() throws Exception {
        Activity main = Host.logIn("9876543212", "tutor@123");
        assertTrue(main instanceof MainActivity);
        Host.settle();
        return (MainActivity) main;
    }

    @Test
    public void dashboardShowsScoresStatusListsAndWallet() throws Exception {
        MainActivity main = dashboard();
        // greeting once a day
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(AppUtils.getCurrentDate(), new AppPreferences(main).getGreetingDate());
        ShadowDialog.getLatestDialog().dismiss();

        View scores = main.findViewById(R.id.old_user_layout);
        // the meters' figures: 9 of 10 profile sections (no photo yet), teaching score 42 of 100
        assertEquals("56/100", ((TextView) scores.findViewById(R.id.genext_score)).getText().toString());
        assertEquals("29/70", ((TextView) scores.findViewById(R.id.teaching_score)).getText().toString());
        assertEquals("27/30", ((TextView) scores.findViewById(R.id.profile_score)).getText().toString());
        assertEquals("56", ((TextView) main.findViewById(R.id.old_circle_score)).getText().toString());
        assertEquals("meera.iyer@mail.example", Host.text(header(main), R.id.tutor_email));
        // the wallet is the rewards area's balance
        assertEquals("1500", ((TextView) main.findViewById(R.id.view_alert_count_textview)).getText().toString());
        assertEquals("1500", new AppPreferences(main).getWalletBalance());
        TextView status = main.findViewById(R.id.txt_tutor_status);
        assertEquals("Active", status.getText().toString());

        status.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Verified tutor", ((TextView) sheet.findViewById(R.id.txt_substatus)).getText().toString());
        sheet.dismiss();

        // the queries area's open queries not yet applied for, and its demos not yet ended
        ListView queries = main.findViewById(R.id.top_queries_list);
        assertEquals(2, queries.getAdapter().getCount());

        // a query with its places: the sheet asks the stand-in for the distance
        queries.performItemClick(queries.getChildAt(0), 0, 0);
        sheet = shownWith(R.id.board_query_id);
        assertEquals("CBSE - 5101", ((TextView) sheet.findViewById(R.id.board_query_id)).getText().toString());
        Host.settle();
        assertTrue(((TextView) sheet.findViewById(R.id.distance)).getText().toString().matches("[0-9.]+ km\\([0-9]+ mins\\)"));
        sheet.dismiss();
        // a query without places shows no map row and asks nothing
        queries.performItemClick(queries.getChildAt(1), 1, 1);
        sheet = shownWith(R.id.board_query_id);
        assertEquals("ICSE - 5102", ((TextView) sheet.findViewById(R.id.board_query_id)).getText().toString());
        assertEquals(View.GONE, sheet.findViewById(R.id.map_layout).getVisibility());
        sheet.dismiss();

        // a security deposit still owed (the demos area's): the demos wait, the demo area opens the demo list
        assertEquals(main.getString(R.string.payment_pending), ((TextView) main.findViewById(R.id.no_demos)).getText().toString());
        main.findViewById(R.id.demo_layout).performClick();
        Host.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof com.evrara.fragments.DemoListFragment);

        // step 1 edited from the profile: the dashboard shows the new email next time
        new AppPreferences(main).setEditBasic(true);
        Activity basic = Host.start(new Intent(main, StepBasicDetailsActivity.class));
        Host.settle();
        ((EditText) basic.findViewById(R.id.email_id)).setText("meera@new-mail.example");
        basic.findViewById(R.id.imgcontinue).performClick();
        Host.settle();
        assertTrue(basic.isFinishing());
        MainActivity again = (MainActivity) Host.start(new Intent(main, MainActivity.class));
        Host.settle();
        assertEquals("meera@new-mail.example", Host.text(header(again), R.id.tutor_email));
    }

    private static View header(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    @Test
    public void tutorInOrientationIsSentToOrientation() throws Exception {
        Activity main = Host.logIn("9876543211", "tutor@123");
        assertTrue(main instanceof MainActivity);
        assertTrue(Host.next() instanceof OrientationActivity);
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationsJumpToTheirTargets() throws Exception {
        MainActivity main = dashboard();
        Shadows.shadowOf(main).clickMenuItem(R.id.notification);
        Activity centre = Host.next();
        assertTrue(centre instanceof NotificationCentreActivity);
        Host.settle();
        RecyclerView list = centre.findViewById(R.id.notification_recyclerView);
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(new AppPreferences(centre).isNotificationViewed());

        // newest first: EventFeedback, TutorAdv, Reward, NetHours, Connect, Demo, Query
        tap(list, 6);
        assertTrue(Host.next() instanceof QueryDetailsActivity);
        assertEquals("5101", new AppPreferences(centre).getQueryId());
        // a security deposit is still owed: the demo notice leads to the deposit and stores no demo id
        tap(list, 5);
        assertTrue(Host.next() instanceof SecurityDepositActivity);
        assertEquals("", new AppPreferences(centre).getDemoId());
        tap(list, 4);
        assertTrue(Host.next() instanceof NewStudentDetailActivity);
        assertEquals("7001", new AppPreferences(centre).getRowId());
        tap(list, 2);
        assertTrue(Host.next() instanceof RewardHistoryActivity);
        tap(list, 0);
        Host.settle();
        assertTrue(((NotificationCentreActivity) centre).getSupportFragmentManager().findFragmentById(R.id.frame) instanceof EventsFragment);
    }

    @Test
    public void badgesShowTheTutorsLevel() throws Exception {
        MainActivity main = dashboard();
        main.findViewById(R.id.fab).performClick();
        Activity badges = Host.next();
        assertTrue(badges instanceof BadgesActivity);
        Host.settle();
        TextView name = badges.findViewById(R.id.badge_name);
        TextView unlock = badges.findViewById(R.id.unlock_info);
        // level 2: the recent badge is shown first
        assertEquals("Kids Love", name.getText().toString());
        RecyclerView qualities = badges.findViewById(R.id.recyclerView);
        assertEquals(3, qualities.getAdapter().getItemCount());

        badges.findViewById(R.id.iv_badge4).performClick();
        assertEquals("Genext Achiever", name.getText().toString());
        assertEquals("Reach a teaching score of 60 to unlock", unlock.getText().toString());
        badges.findViewById(R.id.iv_badge1).performClick();
        assertEquals("Unlocked on joining as an active tutor", unlock.getText().toString());
    }

    @Test
    public void logoutFromTheDrawer() throws Exception {
        MainActivity main = dashboard();
        ExpandableListView drawer = main.findViewById(R.id.laptop_list);
        drawer.performItemClick(null, 11, 11);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // "No" keeps the tutor logged in
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertEquals("1003", new AppPreferences(main).getUserId());

        drawer.performItemClick(null, 11, 11);
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        Button ok = confirm.getButton(AlertDialog.BUTTON_NEUTRAL);
        ok.performClick();
        assertTrue(Host.next() instanceof LoginActivity);
        assertTrue(main.isFinishing());
        assertEquals("", new AppPreferences(main).getUserId());
    }

    /** The newest dialog on screen that holds the view, e.g. a bottom sheet under a loading indicator. */
    private static Dialog shownWith(int viewId) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                found = dialog;
            }
        }
        return found;
    }

    /** A finger's tap on the list's row at the position (down, then up), as the touch listener reads it. */
    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        Host.tap(list, list.getLayoutManager().findViewByPosition(position));
    }
}
