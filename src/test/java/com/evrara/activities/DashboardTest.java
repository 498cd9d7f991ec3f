package com.evrara.activities;

import android.app.Activity;

import com.evrara.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Before
    public void startBackend() throws Exception {
        Host.backend();
    }

    @Test
    public void dashboard() throws Exception {
        Activity main = Host.logIn("9876543212", "tutor@123");
        System.out.println("OPENED " + main);
        android.support.v7.widget.Toolbar tb = main.findViewById(com.evrara.R.id.toolbar);
        System.out.println("MENU0 " + tb.getMenu().size());
        for (int i = 0; i < 10; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); System.out.println("MENU" + i + " " + tb.getMenu().size()); }
        Host.settle();
        Host.print(main);
        System.out.println("NEXT " + Host.next());
    }
}
