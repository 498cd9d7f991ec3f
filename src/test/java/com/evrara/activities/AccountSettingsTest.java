/*
 * Drives the tutor account screens through their UI under Robolectric, starting from a logged-in
 * dashboard. It covers the profile hub and its editors, teaching areas, password and username
 * changes by OTP, subscription and deactivation. Each test taps views and checks toasts, alerts,
 * the fragment in the main frame and the next screen opened. OTPs are not typed from an SMS:
 * System.out is copied into a buffer during each test, and lastOtp pulls the newest code for a
 * number from it. Helpers idle the main looper so clicks and fragment commits take effect before
 * assertions.
 */
package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evrara.host.Host.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.fragments.ChangePasswordFragment;
import com.evrara.fragments.ChangeUsernameFragment;
import com.evrara.fragments.DeactivateAccountFragment;
import com.evrara.fragments.OtpFragment;
import com.evrara.fragments.OtpFragment2;
import com.evrara.fragments.ProfileEditFragment;
import com.evrara.fragments.SubscriptionFragment;
import com.evrara.host.Host;
import com.evrara.utils.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J17 profile hub, J18 teaching areas, J06 password, J07 username, J73 subscription, J74 deactivation. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void startBackend() throws Exception {
        Host.backend();
        // the stand-in shows each OTP on its console, as the SMS would
        out = System.out;
        // Output still reaches the real console as well as the buffer, and autoflush pushes each
        // println through at once. JUnit makes a new instance per test method, so the buffer holds
        // only this test's output.
        System.setOut(new PrintStream(new TeeStream(out, console), true));
    }

    @After
    public void restoreConsole() {
        // Restoring the saved stream stops later tests from writing into this buffer.
        System.setOut(out);
    }

    @Test
    public void profileShowsTheTutorAndOpensEachSection() throws Exception {
        MainActivity main = dashboard("9876543212");
        ProfileEditFragment profile = openProfile(main);
        View view = profile.getView();
        assertEquals("Meera Iyer", text(view, R.id.profile_name));
        assertEquals("meera.iyer@mail.example", text(view, R.id.profile_email));
        assertEquals("02-11-1988", text(view, R.id.profile_dob));
        assertEquals("FEMALE", text(view, R.id.profile_gender));

        // sections and editors are paired by index, so both arrays must keep the same length and
        // order. If a click opens nothing, getNextStartedActivity returns null and the test fails.
        int[] sections = {R.id.step1_header, R.id.about_edit, R.id.address_edit, R.id.subject_edit, R.id.availability_edit,
                R.id.qualification_edit, R.id.areas_edit, R.id.fees_edit, R.id.bank_edit, R.id.orientation, R.id.digital_id};
        Class<?>[] editors = {StepBasicDetailsActivity.class, StepAboutActivity.class, StepResidenceDetailsActivity.class,
                StepSubjectSelectActivity.class, StepAvailabilityActivity.class, StepQualificationActivity.class,
                EditStepAreaActivity.class, EditStepExpectedFeesActivity.class, BankDetailsActivity.class,
                OrientationActivity.class, PhotoIdActivity.class};
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < sections.length; i++) {
            view.findViewById(sections[i]).performClick();
            Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals(editors[i].getName(), opened.getComponent().getClassName());
        }
        // The test expects the section clicks above to have set these four edit flags.
        AppPreferences prefs = new AppPreferences(main);
        assertTrue(prefs.isEditBasic() && prefs.isEditAbout() && prefs.isEditAddress() && prefs.isEditSubject());
    }

    @Test
    public void teachingAreasAreSavedAndReadBack() throws Exception {
        MainActivity main = dashboard("9876543212");
        openProfile(main).getView().findViewById(R.id.areas_edit).performClick();
        Activity editor = Host.next();
        assertTrue(editor instanceof EditStepAreaActivity);
        Host.settle();
        ListView areas = editor.findViewById(R.id.listAreas);
        assertEquals(5, areas.getCount());
        // seed: Andheri West (11) and Juhu (14)
        assertEquals("[0, 3]", checked(areas));

        // nothing ticked is refused
        click(areas, 0);
        // Clicking the two seeded rows unticks them and leaves nothing checked, so save must be
        // refused.
        click(areas, 3);
        editor.findViewById(R.id.save).performClick();
        assertEquals("Please Select Location for Teaching", ShadowToast.getTextOfLatestToast());

        click(areas, 1);
        click(areas, 2);
        editor.findViewById(R.id.save).performClick();
        Host.settle();
        assertEquals("Details Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());

        // A fresh editor loads the saved selection, so [1, 2] here shows the save was stored and
        // not just kept in the closed screen.
        Activity again = Host.start(new Intent(main, EditStepAreaActivity.class));
        Host.settle();
        assertEquals("[1, 2]", checked(again.findViewById(R.id.listAreas)));
    }

    @Test
    public void passwordIsChangedWithTheOtp() throws Exception {
        MainActivity main = dashboard("9876543212");
        // In drawer group 10, child 0 is the password change, 1 the username change, 2
        // subscription and 3 deactivation, as the casts in these tests require.
        ChangePasswordFragment change = (ChangePasswordFragment) drawer(main, 10, 0);
        EditText number = change.getView().findViewById(R.id.edtMobileNumber);
        assertEquals("9876543212", number.getText().toString());
        change.getView().findViewById(R.id.btnVerifyOtp).performClick();
        Host.settle();
        OtpFragment2 otpScreen = (OtpFragment2) shown(main);
        EditText otp = otpScreen.getView().findViewById(R.id.edt_otp);

        otpScreen.getView().findViewById(R.id.btn_submit_otp).performClick();
        assertEquals("Please enter the OTP", ShadowToast.getTextOfLatestToast());
        String sent = lastOtp("9876543212");
        // Picks a code that can never equal the sent one: 0000, unless 0000 was sent, then 1111.
        otp.setText(sent.equals("0000") ? "1111" : "0000");
        otpScreen.getView().findViewById(R.id.btn_submit_otp).performClick();
        Host.settle();
        assertEquals("Invalid OTP. Please try again", ShadowToast.getTextOfLatestToast());

        otp.setText(sent);
        otpScreen.getView().findViewById(R.id.btn_submit_otp).performClick();
        // The correct OTP opens the new-password screen, which refuses a mismatched pair before
        // accepting the matching one.
        Activity enter = Host.next();
        assertTrue(enter instanceof EnterPasswordActivity);
        ((EditText) enter.findViewById(R.id.edtPassword)).setText("new@456");
        ((EditText) enter.findViewById(R.id.edtPassConfirm)).setText("new@457");
        enter.findViewById(R.id.create_pass).performClick();
        assertEquals("The passwords do not match. Please try again", ShadowToast.getTextOfLatestToast());
        ((EditText) enter.findViewById(R.id.edtPassConfirm)).setText("new@456");
        enter.findViewById(R.id.create_pass).performClick();
        assertTrue(Host.next() instanceof MainActivity);

        // Reaching the dashboard with the new password shows the change was stored.
        assertTrue(logInAgain("9876543212", "new@456") instanceof MainActivity);
    }

    @Test
    public void usernameIsChangedWithTheOtpOfTheNewNumber() throws Exception {
        MainActivity main = dashboard("9876543212");
        ChangeUsernameFragment change = (ChangeUsernameFragment) drawer(main, 10, 1);
        change.getView().findViewById(R.id.btnVerifyOtp).performClick();
        assertEquals("Please enter a valid Mobile Number", ShadowToast.getTextOfLatestToast());

        ((EditText) change.getView().findViewById(R.id.edtMobileNumber)).setText("9876500099");
        change.getView().findViewById(R.id.btnVerifyOtp).performClick();
        Host.settle();
        OtpFragment otpScreen = (OtpFragment) shown(main);
        assertTrue(text(otpScreen.getView(), R.id.txt_enter_otp).endsWith("9876500099"));
        // The code is looked up under the new number, which is where this flow sends it.
        String sent = lastOtp("9876500099");
        EditText otp = otpScreen.getView().findViewById(R.id.edt_otp);
        otp.setText(sent.equals("0000") ? "1111" : "0000");
        otpScreen.getView().findViewById(R.id.btn_submit_otp).performClick();
        Host.settle();
        // Unlike the password flow, a wrong code here comes back in an alert, not a toast.
        assertEquals("The OTP you entered is not correct", Host.latestAlert());

        otp.setText(sent);
        otpScreen.getView().findViewById(R.id.btn_submit_otp).performClick();
        Host.settle();
        assertEquals("Your username is now 9876500099", Host.latestAlert());
        // The new username must already be stored before the alert is dismissed.
        assertEquals("9876500099", new AppPreferences(main).getUsername());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(Host.next() instanceof MainActivity);

        assertTrue(logInAgain("9876500099", "tutor@123") instanceof MainActivity);
    }

    @Test
    public void unsubscribeIsKeptAndSubscribeUndoesIt() throws Exception {
        MainActivity main = dashboard("9876543212");
        SubscriptionFragment subscription = (SubscriptionFragment) drawer(main, 10, 2);
        TextView submit = subscription.getView().findViewById(R.id.submit);
        assertEquals(main.getString(R.string.unsubscribe), submit.getText().toString());

        // "Cancel" sends nothing
        submit.performClick();
        // The label staying the same after BUTTON_POSITIVE shows that this button backs out;
        // BUTTON_NEGATIVE is the one that confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.unsubscribe), submit.getText().toString());

        submit.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertEquals("You will no longer get our messages", Host.latestAlert());
        assertEquals(main.getString(R.string.subscribe), submit.getText().toString());

        // the next start reads the stored choice back
        Host.launch();
        // After Host.launch, the next screen is taken as the new dashboard, and its label must
        // come from the stored choice.
        main = (MainActivity) Host.next();
        Host.settle();
        subscription = (SubscriptionFragment) drawer(main, 10, 2);
        submit = subscription.getView().findViewById(R.id.submit);
        assertEquals(main.getString(R.string.subscribe), submit.getText().toString());
        submit.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertEquals("You will get our messages again", Host.latestAlert());
    }

    @Test
    public void deactivationRaisesAConcern() throws Exception {
        MainActivity main = dashboard("9876543212");
        DeactivateAccountFragment deactivate = (DeactivateAccountFragment) drawer(main, 10, 3);
        View view = deactivate.getView();
        view.findViewById(R.id.yes).performClick();
        // Answering yes reveals the reason card; the deactivate button then refuses an empty
        // reason.
        assertEquals(View.VISIBLE, view.findViewById(R.id.card_reason).getVisibility());
        view.findViewById(R.id.btn_deactivate).performClick();
        assertEquals("Please describe the reason of deactivation", ShadowToast.getTextOfLatestToast());

        ((EditText) view.findViewById(R.id.reason)).setText("Moving abroad");
        view.findViewById(R.id.btn_deactivate).performClick();
        Host.settle();
        AlertDialog raised = ShadowAlertDialog.getLatestAlertDialog();
        // The alert's title confirms the concern was raised, and its neutral button returns to the
        // dashboard.
        assertEquals("Deactivation Concern Raised", Shadows.shadowOf(raised).getTitle().toString());
        raised.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(Host.next() instanceof MainActivity);
    }

    /**
     * Logs in with the shared test password and fails unless the dashboard opens.
     */
    private MainActivity dashboard(String mobile) throws Exception {
        Activity main = Host.logIn(mobile, "tutor@123");
        assertTrue(main instanceof MainActivity);
        Host.settle();
        return (MainActivity) main;
    }

    /** The login screen, as after a log out, with the mobile and password typed; returns the screen it opens. */
    private static Activity logInAgain(String mobile, String password) throws Exception {
        Activity login = Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.number)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return Host.next();
    }

    /** The drawer header opens the profile hub. */
    private ProfileEditFragment openProfile(MainActivity main) throws Exception {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        navigation.getHeaderView(0).performClick();
        Host.settle();
        return (ProfileEditFragment) shown(main);
    }

    /** Taps a drawer group, then the item under it. */
    private Fragment drawer(MainActivity main, int group, int child) throws Exception {
        ExpandableListView drawer = main.findViewById(R.id.laptop_list);
        // ExpandableListView positions are flat. The group is clicked at its own index, which
        // holds while the groups before it are collapsed, and its children follow it once it
        // expands. For example, group 10 and child 2 land on positions 10 and 13.
        drawer.performItemClick(null, group, group);
        drawer.performItemClick(null, group + 1 + child, child);
        // Idling lets the fragment transaction started by the click commit before the frame is
        // read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return shown(main);
    }

    private static Fragment shown(MainActivity main) {
        // Idles first so any pending commit has run, then returns the fragment in R.id.frame, or
        // null if there is none.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static void click(ListView list, int position) {
        // getChildAt counts laid-out rows, so the index matches the position only while the first
        // row is on screen, as with the five areas here.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Gives checked positions in ascending order as "[a, b]", or "[]" when none are checked,
     * matching the assertion strings.
     */
    private static String checked(ListView list) {
        StringBuilder positions = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.isItemChecked(i)) {
                positions.append(positions.length() == 0 ? "" : ", ").append(i);
            }
        }
        return "[" + positions + "]";
    }

    /** The last OTP the stand-in showed for the number. */
    private String lastOtp(String mobile) {
        // Matches "OTP for <number>: <code>", with an optional bracketed note before the colon and
        // a code of 4 to 6 digits; the mobile goes into the pattern as is, which suits digit-only
        // numbers.
        Matcher matcher = Pattern.compile("OTP for " + mobile + "(?: \\(.*\\))?: ([0-9]{4,6})").matcher(console.toString());
        String otp = null;
        // Keeps the last match so a resent code wins: lines with 4821 and then 7730 for the same
        // number give 7730.
        while (matcher.find()) {
            otp = matcher.group(1);
        }
        // Fails the test when no code was printed for the number.
        assertFalse(otp == null);
        return otp;
    }

    /** Writes to the console and keeps a copy. */
    private static final class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream first, second;

        TeeStream(java.io.OutputStream first, java.io.OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws java.io.IOException {
            first.write(b);
            second.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws java.io.IOException {
            // The real console is written first and the copy second; this overload passes a whole
            // block on at once instead of byte by byte.
            first.write(b, off, len);
            second.write(b, off, len);
        }
    }
}
