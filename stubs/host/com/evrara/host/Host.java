/*
 * Host side of the start and the tests: Robolectric plays Android. It starts the backend stand-in,
 * launches the activity the manifest names as launcher, follows each screen the app opens and
 * prints what it shows. It does the host's part and no more.
 */
package com.evrara.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.backend.Backend;
import com.evrara.backend.HostRouting;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public final class Host {
    /** How long the app may stay quiet (no new screen) before it is taken to wait for the user. */
    private static final long QUIET_MS = 2000;
    private static Backend backend;

    private Host() {
    }

    /** The stand-in, started once per JVM on a free loopback port, with https routed to it; its state the seed's. */
    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = new Backend(0).start();
            HostRouting.routeTo(backend.port());
        }
        backend.reset();
        return backend;
    }

    /** Starts the app as the launcher does and logs in on its login screen; returns the screen the app opens then. */
    public static Activity logIn(String mobile, String password) throws InterruptedException {
        launch();
        Activity login = next();
        ((EditText) login.findViewById(R.id.number)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return next();
    }

    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (backend == null) {
                return Robolectric.buildActivity(screen, intent).setup().get();
            }
            // The stand-in answers only once the screen is up (menu too), as a device's network is
            // never faster than its first frame.
            synchronized (backend) {
                return Robolectric.buildActivity(screen, intent).setup().get();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper (its clock included) and the network until the app starts another
     * screen, which is then started; null when the app stays quiet, i.e. waits for the user.
     */
    public static Activity next() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < QUIET_MS) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = Shadows.shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                return start(started);
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Runs the main looper and the network for a while, e.g. until a reply has come. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), 1);
    }

    private static void print(View view, int depth) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  ".repeat(depth) + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }
}
