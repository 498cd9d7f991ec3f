/*
 * The README's start command: starts the backend stand-in, then the app under Robolectric the way
 * Android does (the Application class, then the launcher activity), and prints each screen the app
 * opens until it waits for the user.
 */
package com.evrara.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        // Spinners tell their listener of a selection as Android does, once it changes (as in the tests).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Result result = new JUnitCore().run(AppLauncher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Robolectric keeps a non-daemon main thread alive: exit explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        System.out.println("[host] backend stand-in on 127.0.0.1:" + Host.backend().port());
        Activity screen = Host.launch();
        while (screen != null) {
            Host.print(screen);
            screen = Host.next();
        }
        System.out.println("[host] the app waits for the user");
    }
}
