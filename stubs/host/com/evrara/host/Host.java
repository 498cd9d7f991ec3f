/*
 * Host side of the start and the tests: Robolectric plays Android. It starts the backend stand-in,
 * launches the activity the manifest names as launcher, follows each screen the app opens and
 * prints what it shows. It does the host's part and no more.
 */
package com.evrara.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.backend.Backend;
import com.evrara.backend.HostRouting;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    /** Steps the main looper one task at a time until the condition holds, for screens whose timers never let it idle. */
    public static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100000 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
            if (i % 100 == 0) {
                Thread.sleep(5);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the screen never got there");
        }
    }

    /** A finger's tap on a row of a list: down and up at the row's middle. */
    public static void tap(ViewGroup list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The text that the view with the id shows. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** A list's row at a position, as its adapter makes it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The message an alert shows. */
    public static String dialogText(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The message of the latest alert shown. */
    public static String latestAlert() {
        return dialogText(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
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
