/*
 * Tests cover how the app starts and logs in. Launching shows the splash screen, which then opens
 * the login screen, a step screen for a stored user, or an update notice when the backend's
 * minimum version is above the app's. The login tests type into LoginActivity through startLogin,
 * then check the next screen and the stored user id. @After sets the minimum version back because
 * one test raises it.
 */
package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.backend.Backend;
import com.evrara.host.Host;
import com.evrara.model.Lesson;
import com.evrara.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J01 start, J02 forced update, J03 log in: the app against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Host.backend();
    }

    @After
    public void restoreVersion() {
        // The minimum version is reset to 1.0 after every test, undoing the raise made in
        // outdatedAppOpensTheUpdateNotice.
        backend.setMinimumVersion("1.0");
    }

    @Test
    public void freshStartOpensLogin() throws Exception {
        Activity splash = Host.launch();
        assertTrue(splash instanceof SplashScreenActivity);
        assertTrue(Host.next() instanceof LoginActivity);
    }

    @Test
    public void storedTutorOpensTheScreenOfTheStep() throws Exception {
        // A stored user id, with no login, is enough for the start to skip the login screen.
        new AppPreferences(RuntimeEnvironment.getApplication()).setUserId("1001");
        Host.launch();
        assertTrue(Host.next() instanceof StepAboutActivity);
    }

    @Test
    public void outdatedAppOpensTheUpdateNotice() throws Exception {
        backend.setMinimumVersion("9.0");
        Host.launch();
        Activity notice = Host.next();
        assertTrue(notice instanceof UpdateBlockActivity);
        Host.settle();
        ListView notes = notice.findViewById(R.id.update_list);
        assertEquals(2, notes.getAdapter().getCount());
        // The first note's text must mention that this version is no longer supported.
        assertTrue(((Lesson.LessonStep) notes.getAdapter().getItem(0)).getSteps().contains("no longer supported"));
    }

    @Test
    public void loginOpensTheScreenOfTheStep() throws Exception {
        Activity login = startLogin("9876543210", "tutor@123");
        assertTrue(Host.next() instanceof StepAboutActivity);
        assertEquals("1001", new AppPreferences(login).getUserId());
    }

    @Test
    public void wrongPasswordAndShortNumberAreRefused() throws Exception {
        Activity login = startLogin("98765", "tutor@123");
        // A short number is refused locally with a toast, before any alert.
        assertEquals(login.getString(R.string.number_val), ShadowToast.getTextOfLatestToast());

        startLogin("9876543210", "wrong");
        Host.settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid mobile number or password", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // A refused login opens no screen, and the stored user id stays an empty string.
        assertNull(Host.next());
        assertEquals("", new AppPreferences(login).getUserId());
    }

    private Activity startLogin(String mobile, String password) {
        // The login screen is started fresh on each call and returned right after the tap, so
        // callers settle when they need the reply.
        Activity login = Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.number)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }
}
