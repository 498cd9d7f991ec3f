package com.evrara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Issue 21: the login screen, drawn, shows a word on each image button and tells them apart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaceholderArtTest {

    @Test
    public void loginButtonsShowTheirWordAndColourAndTakeTapsThroughTheWord() {
        Activity login = Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View root = login.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));

        Rect logIn = bounds(login.findViewById(R.id.login_btn));
        Rect showPassword = bounds(login.findViewById(R.id.see_pass));
        assertNotEquals(shot.getPixel(logIn.left + 1, logIn.top + 1), shot.getPixel(showPassword.left + 1, showPassword.top + 1));
        TextView word = wordOver(login.findViewById(R.id.login_btn));
        assertEquals("Log in", word.getText().toString());
        assertEquals("Show password", wordOver(login.findViewById(R.id.see_pass)).getText().toString());
        Rect wordBounds = bounds(word);
        assertTrue(logIn.contains(wordBounds));
        assertNotEquals(shot.getPixel(logIn.left + 1, logIn.top + 1), shot.getPixel(wordBounds.centerX(), wordBounds.top + 1));

        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wordBounds.centerX(), wordBounds.centerY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, wordBounds.centerX(), wordBounds.centerY(), 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.number_val), ShadowToast.getTextOfLatestToast());
    }

    private static TextView wordOver(View button) {
        return (TextView) ((ViewGroup) button.getParent()).getChildAt(1);
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
