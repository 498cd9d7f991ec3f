/*
 * Robolectric tests for the dashboard drawer's community screens. Each test logs in as the active
 * tutor, opens a drawer entry by id through MainActivity.openFragmentOrActivity, and then checks
 * the lists, web pages, dialogs, toasts and started activities that result. The row helper lets a
 * test read or click a RecyclerView row whether or not it is laid out, and page finds a
 * leaderboard fragment by its city argument. The leaderboard test adds a session to the backend's
 * JSON state before it opens the screen. PhoneBook serves the contacts chooser two people through
 * the contacts authority.
 */
package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evrara.host.Host.tap;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J67-J72: offers, events, blog, leaderboard, refer and earn, mentorship, from the dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    private MainActivity dashboard;
    /**
     * Only the leaderboard test uses this, to change the backend's state before a screen loads.
     */
    private com.evrara.backend.Backend backend;

    @Before
    public void logInAsActiveTutor() throws Exception {
        backend = Host.backend();
        // The cast holds only because logIn with these credentials lands on the dashboard.
        dashboard = (MainActivity) Host.logIn("9876543212", "tutor@123");
    }

    /** Opens a drawer entry as the drawer does and waits for its replies. */
    private void open(int drawerId) throws InterruptedException {
        // Goes through the same method the drawer calls, so the test needs no flat positions in
        // the drawer list.
        dashboard.openFragmentOrActivity(drawerId);
        Host.settle();
    }

    /** The row at a position, bound as the list binds it when it scrolls there. */
    private static View row(RecyclerView list, int position) {
        // A holder is returned only for a row that is laid out. Past the screen's end it is null,
        // so the fallback below is used.
        RecyclerView.ViewHolder shown = list.findViewHolderForAdapterPosition(position);
        if (shown != null) {
            return shown.itemView;
        }
        // Builds and binds a detached holder with the adapter's own click listeners, so clicks on
        // its views act as they would on a visible row.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void offersListAndOpenOne() throws Exception {
        // Each open call takes a drawer entry id, which the dashboard maps to a screen.
        open(62);
        RecyclerView offers = dashboard.findViewById(R.id.offer_list);
        assertEquals(2, offers.getAdapter().getItemCount());
        assertEquals("20% off on the tutor starter kit at Book Corner", ((TextView) row(offers, 0).findViewById(R.id.description)).getText().toString());
        // A click on the first offer's layout opens OffersActivity, which loads that offer's page
        // in its WebView.
        row(offers, 0).findViewById(R.id.offerlayout).performClick();
        Activity offer = Host.next();
        assertTrue(offer instanceof OffersActivity);
        assertEquals("https://www.learning-portal.example/offers/starter-kit",
                Shadows.shadowOf((WebView) offer.findViewById(R.id.blog)).getLastLoadedUrl());
    }

    @Test
    public void feedbackOnACompletedEvent() throws Exception {
        open(63);
        RecyclerView events = dashboard.findViewById(R.id.event_recycler);
        assertEquals(2, events.getAdapter().getItemCount());
        // The first event shows no feedback button; the second does.
        assertEquals(View.GONE, row(events, 0).findViewById(R.id.submit_feedback).getVisibility());
        row(events, 1).findViewById(R.id.submit_feedback).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        // An empty text is refused with a toast, and no dialog follows.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("Please provide feedback", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.edt_feedback)).setText("Very useful session");
        feedback.findViewById(R.id.submit).performClick();
        Host.settle();
        assertEquals("Thank you for your feedback on Board Exam Workshop",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Reopening reloads the events, and the feedback button is gone for the event that already
        // has feedback.
        open(63);
        events = dashboard.findViewById(R.id.event_recycler);
        assertEquals(View.GONE, row(events, 1).findViewById(R.id.submit_feedback).getVisibility());
    }

    @Test
    public void markTheAttendeesOfTodaysMeet() throws Exception {
        open(63);
        RecyclerView events = dashboard.findViewById(R.id.event_recycler);
        // The first event opens its detail screen.
        row(events, 0).performClick();
        Activity detail = Host.next();
        assertEquals("Monthly Mentor Meet", ((TextView) detail.findViewById(R.id.event_name)).getText().toString());
        detail.findViewById(R.id.mark_attendance).performClick();
        Activity attendees = Host.next();
        // Marking with nobody selected only shows a toast.
        attendees.findViewById(R.id.mark_attendance).performClick();
        assertEquals("Kindly select the mentees list", ShadowToast.getTextOfLatestToast());

        RecyclerView list = attendees.findViewById(R.id.attendees_list);
        // Selecting one attendee makes the count in the confirmation 1.
        tap(list, row(list, 0));
        attendees.findViewById(R.id.mark_attendance).performClick();
        Host.settle();
        assertEquals("Attendance marked for 1 attendee(s)",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        open(63);
        events = dashboard.findViewById(R.id.event_recycler);
        // Once attendance is marked, the first event offers feedback.
        assertEquals(View.VISIBLE, row(events, 0).findViewById(R.id.submit_feedback).getVisibility());
    }

    @Test
    public void blogWordLookUp() throws Exception {
        open(64);
        WebView blog = dashboard.findViewById(R.id.work_how);
        assertEquals("https://learning-portal.example/blog", Shadows.shadowOf(blog).getLastLoadedUrl());
        // A long press on the page: the WebView engine hands the press to the listener, then the selection back.
        Shadows.shadowOf(blog).getOnLongClickListener().onLongClick(blog);
        Shadows.shadowOf(blog).getLastEvaluatedJavascriptCallback().onReceiveValue("\"diligent\"");
        Host.settle();
        Dialog meaning = ShadowDialog.getLatestDialog();
        // The word is shown with a capital first letter, and its meaning follows the "Meaning:"
        // prefix.
        assertEquals("Diligent", ((TextView) meaning.findViewById(R.id.word)).getText().toString());
        assertEquals("Meaning:careful and hard-working", ((TextView) meaning.findViewById(R.id.word_meaning)).getText().toString());

        meaning.dismiss();
        Shadows.shadowOf(blog).getOnLongClickListener().onLongClick(blog);
        Shadows.shadowOf(blog).getLastEvaluatedJavascriptCallback().onReceiveValue("\"zzyzx\"");
        Host.settle();
        // For a word that has no meaning nothing new is shown; the latest dialog is still the one
        // dismissed above.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leaderboardPerCity() throws Exception {
        // the hours are the marked sessions': one of 2:15 today for Meera's student
        backend.state().getAsJsonObject("attendance").getAsJsonArray("sessions").add(new com.google.gson.JsonParser().parse(
                "{\"row_id\": \"7001\", \"date\": \"" + java.time.LocalDate.now() + "\", \"net_hours\": \"02:15\", \"status\": \"P\"}"));
        open(65);
        ViewPager pager = dashboard.findViewById(R.id.viewPager);
        // Three pages: all cities and two single cities.
        assertEquals(3, pager.getAdapter().getCount());
        Host.settle();
        View all = page("");
        assertEquals("MEERA IYER", ((TextView) all.findViewById(R.id.name)).getText().toString());
        // 02:15 is shown as "02 Hrs 15 Min", followed by the city in brackets.
        assertEquals("02 Hrs 15 Min (Pune)", ((TextView) all.findViewById(R.id.city_attendance)).getText().toString());
        assertEquals(2, ((RecyclerView) all.findViewById(R.id.tutor_list)).getAdapter().getItemCount());
        // City id "2" has no hours, so its leader shows zero.
        View mumbai = page("2");
        assertEquals("RAVI KUMAR", ((TextView) mumbai.findViewById(R.id.name)).getText().toString());
        assertEquals("Net hours - 00 Hrs 00 Min", ((TextView) mumbai.findViewById(R.id.net_hours)).getText().toString());
    }

    /** The pager's page of a city, by the city id it was made for. */
    private View page(String cityId) {
        for (Fragment page : dashboard.getSupportFragmentManager().getFragments()) {
            // Pages are matched by the "param1" argument; "" selects the page for all cities.
            if (page instanceof com.evrara.fragments.LeaderboardFragment && cityId.equals(page.getArguments().getString("param1"))) {
                return page.getView();
            }
        }
        // Fails the test when the pager has built no fragment for that city id.
        throw new AssertionError("no page for city " + cityId);
    }

    @Test
    public void referralCodeCopyAndInviteContacts() throws Exception {
        open(8);
        TextView code = dashboard.findViewById(R.id.share_marks);
        assertEquals("MEERA1003", code.getText().toString());
        dashboard.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) dashboard.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Copy places the referral code in the primary clip.
        assertEquals("MEERA1003", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Registers PhoneBook under the contacts authority, so the chooser's contact queries reach
        // it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        dashboard.findViewById(R.id.message).performClick();
        Activity contacts = Host.next();
        Host.settle();
        ListView list = contacts.findViewById(R.id.lst_contacts_chooser);
        assertEquals(2, list.getAdapter().getCount());
        ((Button) contacts.findViewById(R.id.btn_done)).performClick();
        assertTrue(contacts.isFinishing());

        dashboard.findViewById(R.id.message).performClick();
        contacts = Host.next();
        Host.settle();
        list = contacts.findViewById(R.id.lst_contacts_chooser);
        ((CheckBox) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).setChecked(true);
        contacts.findViewById(R.id.btn_done).performClick();
        Host.settle();
        assertEquals("Shared the Message Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(contacts.isFinishing());
    }

    @Test
    public void mentorsMenteesAndAMenteesReport() throws Exception {
        open(51);
        RecyclerView mentors = dashboard.findViewById(R.id.mentor_recycler);
        // The tutor has one mentor.
        assertEquals(1, mentors.getAdapter().getItemCount());

        open(52);
        ExpandableListView mentees = dashboard.findViewById(R.id.list_chap);
        // One group of mentees with two children.
        assertEquals(1, mentees.getExpandableListAdapter().getGroupCount());
        assertEquals(2, mentees.getExpandableListAdapter().getChildrenCount(0));
        // Flat position 1 is the first child of group 0 when that group is expanded, and clicking
        // it opens the mentee's report.
        mentees.performItemClick(null, 1, 0);
        Activity report = Host.next();
        assertEquals("Asha Verma", ((TextView) report.findViewById(R.id.mentee_name)).getText().toString());
        assertEquals("01-02-2024", ((TextView) report.findViewById(R.id.date_of_joining)).getText().toString());
        // Three entries in the report grid.
        assertEquals(3, ((GridView) report.findViewById(R.id.report_info_grid)).getAdapter().getCount());
    }

    /** The device's phone book: two people with one number each. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Phone lookups go to paths under /data/phones; any other path returns the people
            // list.
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.NUMBER});
                // Builds one phone from the contact id in selectionArgs[0], so the array must hold
                // at least one value. For id "11" this gives row id "511" and number "9822000011".
                phones.addRow(new Object[]{"5" + selectionArgs[0], null, 2, "98220000" + selectionArgs[0]});
                return phones;
            }
            // Both people are marked as having a phone number, so the chooser looks up a number
            // for each.
            MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            people.addRow(new Object[]{"11", "Kiran Rao", "1"});
            people.addRow(new Object[]{"12", "Nisha Patel", "1"});
            return people;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
