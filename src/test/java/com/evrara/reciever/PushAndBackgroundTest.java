package com.evrara.reciever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.evrara.R;
import com.evrara.activities.AlarmEventActivity;
import com.evrara.activities.AlarmNotifyActivity;
import com.evrara.activities.MainActivity;
import com.evrara.host.Host;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Push messages, token refresh, the background job and the alarm test screen, for the active tutor 1003. */
@RunWith(RobolectricTestRunner.class)
public class PushAndBackgroundTest {
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void startBackend() throws Exception {
        Host.backend();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // the routing state lives in statics, which outlive a test in this JVM
        MyFirebaseMessagingService.isGeneralMessage = false;
        MyFirebaseMessagingService.isMoEngageMessage = false;
    }

    /** Hands a push message to the service the way the platform does: an intent that starts it, the data as extras. */
    private static void deliver(String... data) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "YOUR_FCM_SENDER_ID");
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    /** Waits for the dashboard that a tap opened and returns the student list it went on to. */
    private static ListView attendanceListOf(Activity screen) throws Exception {
        assertTrue(screen instanceof MainActivity);
        Host.settle();
        return screen.findViewById(R.id.student_list);
    }

    @Test
    public void pushMessageNotifiesRunsTheJobAndItsTapOpensTheAttendanceList() throws Exception {
        Host.logIn("9876543212", "tutor@123");
        Host.settle();
        // a message without a screen name posts nothing
        deliver("screen_name", "x", "title", "Hello", "message", "Nothing to open");
        assertEquals(0, notifications.size());

        deliver("screen_name", "attendance_list", "id", "", "title", "Attendance", "message", "Mark today's session with Rohan");
        Notification notification = notifications.getNotification(106);
        assertNotNull(notification);
        assertEquals("Attendance", title(notification));
        assertEquals("Mark today's session with Rohan", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(4, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra(app.getString(R.string.screen), 0));

        // each data message scheduled the background job; the dispatcher started its service, which runs it and finishes
        for (int i = 0; i < 2; i++) {
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(MyJobService.class.getName(), started.getComponent().getClassName());
            ServiceController<MyJobService> job = Robolectric.buildService(MyJobService.class, started).create().startCommand(0, 1);
            assertTrue(shadowOf(job.get()).isStoppedBySelf());
        }
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(2, ShadowLog.getLogsForTag("MyJobService").size());
        // a second screen's message keeps its own extras, and a qualification message is posted too
        deliver("screen_name", "student_list", "title", "Students", "message", "A new student");
        assertEquals(5, shadowOf(notifications.getNotification(108).contentIntent).getSavedIntent().getIntExtra(app.getString(R.string.screen), 0));
        deliver("screen_name", "qualification", "title", "Profile", "message", "Add your degree");
        assertNotNull(notifications.getNotification(135));

        notification.contentIntent.send();
        ListView students = attendanceListOf(Host.next());
        assertNotNull(students);
        assertEquals(2, students.getAdapter().getCount());
    }

    @Test
    public void moEngageMessageIsHandedOnAndItsTapOpensTheScreen() throws Exception {
        Host.logIn("9876543212", "tutor@123");
        Host.settle();
        deliver("push_from", "moengage", "gcm_activityName", "com.evrara.activities.MainActivity", "screen", "4",
                "gcm_title", "Attendance", "gcm_alert", "Your sessions this week", "gcm_campaign_id", "c42");
        // handed to MoEngage: no job, no notification of the app's own, MoEngage's notification instead
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(notifications.getNotification(106));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Attendance", title(notification));

        notification.contentIntent.send();
        ListView students = attendanceListOf(Host.next());
        assertEquals(2, students.getAdapter().getCount());
        assertFalse(MyFirebaseMessagingService.isMoEngageMessage);
    }

    @Test
    public void newTokenIsStored() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(FirebaseIDService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token)).create().startCommand(0, 1);
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString("tokenId", null));
    }

    @Test
    public void alarmEventScreenSchedulesTheAlarmThatOpensTheAlarmScreen() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Activity screen = Host.start(new Intent(app, AlarmEventActivity.class));
        assertNull(alarms.peekNextScheduledAlarm());
        screen.findViewById(R.id.setAlarm).performClick();
        assertEquals("Alarm set in 10 seconds", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(10_000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 1_000);
        alarms.fireAlarm(alarm);
        assertTrue(Host.next() instanceof AlarmNotifyActivity);
    }
}
