/*
 * Receives Firebase Cloud Messaging pushes and sends each one down one of two paths. A payload
 * that MoEngage recognises goes to MoEngage's push handler, and its target activity or screen name
 * and id are copied into public static fields, which keep their values after the call returns. Any
 * other payload schedules MyJobService when it has data and goes to routeNotification.
 * routeNotification uses "screen_name" to pick the launch activity, a screen-code extra, any id to
 * save in AppPreferences, and a per-screen notification id, then posts through showNotification.
 * Exceptions raised while handling a message are caught and printed, so one bad payload does not
 * end the service.
 */
package com.evrara.reciever;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.evrara.R;
import com.evrara.activities.MainActivity;
import com.evrara.activities.SplashScreenActivity;
import com.evrara.utils.AppPreferences;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.moengage.push.PushManager;
import com.moengage.pushbase.push.MoEngageNotificationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Assigned inside routeNotification just before the notification switch and then passed to
     * showNotification; it is null until the first non-MoEngage message reaches that point.
     */
    private NotificationManager notificationManager;
    /**
     * Written only on the MoEngage path: the "screen" value for in-app targets, or the raw
     * "gcm_activityName" otherwise. A message without "gcm_activityName" leaves it unchanged, so
     * it can still hold an earlier message's value.
     */
    public static String targetScreen="";
    /**
     * Written only when the target is outside com.evrara; an in-app MoEngage message leaves the
     * previous id in place.
     */
    public static String targetId="";
    /**
     * Set true on each MoEngage message and never reset in this class, so once true it stays true
     * for the life of the process.
     */
    public static boolean isMoEngageMessage=false;
    /**
     * Set true on each non-MoEngage message and never reset here; after a mix of messages both
     * flags can be true at once.
     */
    public static boolean isGeneralMessage=false;
    /**
     * True when the MoEngage "gcm_activityName" names something outside com.evrara; the raw
     * activity name and "id" are then kept for routing.
     */
    public static boolean fromOtherApp=false;
    /**
     * Recreated at the start of every message; the detail cases in routeNotification write their
     * ids through it, so it must be set before routing.
     */
    AppPreferences preferenceStore;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
     try {
         // Must run before routeNotification, because the detail-screen cases save their ids
         // through this instance.
         preferenceStore=new AppPreferences(getApplicationContext());
         Log.d("FCM Service", "From: " + remoteMessage.getFrom());
         // Logs every data key with its value, one log line per entry.
         for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
             Log.d("FCM Service", "key, " + entry.getKey() + " value " + entry.getValue());
         }

         if (remoteMessage != null) {
             Map<String, String> messageMap = remoteMessage.getData();
             // The two branches exclude each other: a MoEngage payload is never passed to
             // routeNotification, and a general payload is never passed to MoEngage.
             if (MoEngageNotificationUtils.isFromMoEngagePlatform(messageMap)) {
                 // The whole data map goes to MoEngage before any routing fields are read here;
                 // the static targets are filled in afterwards.
                 PushManager.getInstance().getPushHandler().handlePushPayload(this.getApplicationContext(), messageMap);
                 Log.e("Notification Moengage", messageMap.toString());
                 isMoEngageMessage = true;
                 if (messageMap.get("gcm_activityName") != null) {
                     // The test is a substring match, so any name containing "com.evrara" counts
                     // as in-app. Example: "com.evrara.activities.MainActivity" sets targetScreen
                     // from "screen", while "other.app.HomeActivity" sets fromOtherApp, stores
                     // that name and reads "id".
                     if (messageMap.get("gcm_activityName").contains("com.evrara")) {
                         fromOtherApp = false;
                         targetScreen = messageMap.get("screen");
                     } else {
                         fromOtherApp = true;
                         targetScreen = messageMap.get("gcm_activityName");
                         targetId = messageMap.get("id");
                     }
                 }
                 // Logs a fixed placeholder instead of the target when targetScreen is null.
                 Log.e(" Moengage data ", targetScreen == null ? "Exception is null" : targetScreen + " " + targetId);


             } else
             {
                 Log.e("Notification Moengage", "false");
                 Log.e("FCM Service", "From: " + remoteMessage.getFrom());
                 isGeneralMessage = true;

                 // Check if message contains a data payload.
                 if (remoteMessage.getData().size() > 0) {
                     Log.e("FCM Service", "Message data payload: " + remoteMessage.getData());
                     // Scheduling depends only on the data map being non-empty and happens before
                     // routing. An empty map skips the job but still calls routeNotification.
                     scheduleJob();
                 }

                 // The "message" value becomes the notification body; "screen_name", "id" and
                 // "title" are read inside routeNotification from the same data map.
                 routeNotification(remoteMessage.getData().get("message"), remoteMessage);
             }
         }

     }catch (Exception ex){
         // Any exception from either path ends handling here: the stack trace is printed, nothing
         // is rethrown, and no notification is shown for that message.
         ex.printStackTrace();
     }

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void routeNotification(String messageBody, RemoteMessage remoteMessage) {

        // Screens that are opened through the splash screen
        String[] dummy={"personal_details","about","address_details","subjects","availability","qualification","orientation_dashboard","orientation_video",
                "proficiency_test","documents","certificate"};

        // These eleven names open SplashScreenActivity and every other name opens MainActivity.
        // The array is copied into a list so contains can be used.
        ArrayList<String> screenList=new ArrayList<>();

        screenList.addAll(Arrays.asList(dummy));

        String screen=remoteMessage.getData().get("screen_name");
        String id=remoteMessage.getData().get("id");
        // A missing id becomes empty, so the detail cases below take their fallback list code
        // instead of failing on id.length().
        if (id == null) id = "";
        // May be null; it is passed unchanged to setContentTitle.
        String title=remoteMessage.getData().get("title");

        Intent intent;

        // Exact, case-sensitive match. A null screen is not contained, so it selects MainActivity
        // before the length check below.
        if(screenList.contains(screen)){
            intent = new Intent(this, SplashScreenActivity.class);
        }else {
            intent = new Intent(this, MainActivity.class);
        }

        Log.e("message data : screen:",screen+"id : "+id);

        // Needs more than one character; an empty or one-letter name adds no extra and posts
        // nothing. With no "screen_name" key, screen is null and this call throws, so the catch in
        // onMessageReceived ends handling.
        if(screen.length()>1) {

            // Adds only the screen-code extra, under the key read from R.string.screen. A name
            // with no case here, such as "how_it_works", builds an intent without that extra.
            switch (screen) {
                case "queries": {
                    intent.putExtra(getResources().getString(R.string.screen), 1);
                    break;
                }

                // Detail cases share one rule: with an id they put a 2xx code and save the id in
                // AppPreferences, otherwise they fall back to the list code. Example:
                // "query_detail" with id "42" gives 202 and setQueryId("42"); with no id it gives
                // 1.
                case "query_detail": {
                    if (id.length() > 0) {
                        intent.putExtra(getResources().getString(R.string.screen), 202);
                        preferenceStore.setQueryId(id);
                    }else{
                        intent.putExtra(getResources().getString(R.string.screen), 1);
                    }
                    break;
                }

                case "demos": {
                    intent.putExtra(getResources().getString(R.string.screen), 2);
                    break;
                }

                case "demo_detail": {
                    if (id.length() > 0) {
                        intent.putExtra(getResources().getString(R.string.screen), 203);
                        preferenceStore.setDemoId(id);
                    }else{
                        intent.putExtra(getResources().getString(R.string.screen), 2);
                    }
                    break;
                }

                case "digital_id": {
                    intent.putExtra(getResources().getString(R.string.screen), 3);
                    break;
                }

                case "attendance_list": {
                    intent.putExtra(getResources().getString(R.string.screen), 4);
                    break;
                }

                case "mark_attendance": {
                    if (id.length() > 0) {
                        intent.putExtra(getResources().getString(R.string.screen), 201);
                        // mark_attendance and student_details both save through setRowId, so
                        // whichever message arrives later overwrites the stored row id.
                        preferenceStore.setRowId(id);
                    }else{
                        intent.putExtra(getResources().getString(R.string.screen), 4);
                    }
                    break;
                }

                case "student_list": {
                    intent.putExtra(getResources().getString(R.string.screen), 5);
                    break;
                }

                case "student_details": {
                    if (id.length() > 0) {
                        intent.putExtra(getResources().getString(R.string.screen), 204);
                        preferenceStore.setRowId(id);
                    }else{
                        intent.putExtra(getResources().getString(R.string.screen), 5);
                    }
                    break;
                }

                case "leaderboard": {
                    intent.putExtra(getResources().getString(R.string.screen), 6);
                    break;
                }

                // No id is read here. The name is also in the splash list, so the intent targets
                // SplashScreenActivity with code 214.
                case "proficiency_test": {
                    intent.putExtra(getResources().getString(R.string.screen), 214);
                    break;
                }

                case "demo_payments": {
                    intent.putExtra(getResources().getString(R.string.screen), 30);
                    break;
                }

                case "connect_payments": {
                    intent.putExtra(getResources().getString(R.string.screen), 31);
                    break;
                }

                case "raise_concern": {
                    intent.putExtra(getResources().getString(R.string.screen), 34);
                    break;
                }

                case "concern_list": {
                    intent.putExtra(getResources().getString(R.string.screen), 35);
                    break;
                }

                case "concern_detail": {
                    if (id.length() > 0) {
                        intent.putExtra(getResources().getString(R.string.screen), 205);
                        preferenceStore.setConcernId(id);
                    }else{
                        intent.putExtra(getResources().getString(R.string.screen), 35);
                    }
                    break;
                }

                case "reward_points": {
                    intent.putExtra(getResources().getString(R.string.screen), 10);
                    break;
                }

                case "refer_n_earn": {
                    intent.putExtra(getResources().getString(R.string.screen), 12);
                    break;
                }

                // Also a splash-list name, so code 215 is carried to SplashScreenActivity rather
                // than MainActivity.
                case "documents": {
                    intent.putExtra(getResources().getString(R.string.screen), 215);
                    break;
                }

                case "blog": {
                    intent.putExtra(getResources().getString(R.string.screen), 15);
                    break;
                }

                case "change_password": {
                    intent.putExtra(getResources().getString(R.string.screen), 32);
                    break;
                }

                case "change_username": {
                    intent.putExtra(getResources().getString(R.string.screen), 33);
                    break;
                }

                case "subscription": {
                    intent.putExtra(getResources().getString(R.string.screen), 17);
                    break;
                }

                // Like the other fixed codes, this adds no id to preferences; only the detail
                // cases above save ids.
                case "certificate": {
                    intent.putExtra(getResources().getString(R.string.screen), 206);
                    break;
                }

                case "orientation_dashboard": {
                    intent.putExtra(getResources().getString(R.string.screen), 11);
                    break;
                }

                case "orientation_video": {
                    intent.putExtra(getResources().getString(R.string.screen), 207);
                    break;
                }

                case "main_profile": {
                    intent.putExtra(getResources().getString(R.string.screen), 50);
                    break;
                }

                case "personal_details": {
                    intent.putExtra(getResources().getString(R.string.screen), 208);
                    break;
                }

                case "about": {
                    intent.putExtra(getResources().getString(R.string.screen), 209);
                    break;
                }

                case "address_details": {
                    intent.putExtra(getResources().getString(R.string.screen), 210);
                    break;
                }

                case "subjects": {
                    intent.putExtra(getResources().getString(R.string.screen), 211);
                    break;
                }


                case "availability": {
                    intent.putExtra(getResources().getString(R.string.screen), 212);
                    break;
                }

                case "qualification": {
                    intent.putExtra(getResources().getString(R.string.screen), 213);
                    break;
                }

                case "badge": {
                    intent.putExtra(getResources().getString(R.string.screen), 216);
                    break;
                }

                case "earnpoints": {
                    intent.putExtra(getResources().getString(R.string.screen), 217);
                    break;
                }

            }



            // Saved in the field and then handed to every showNotification call in the switch
            // below.
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Each notification gets its own request code so its extras are kept, and FLAG_ONE_SHOT
            // lets the pending intent fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);


        // Each screen gets a fixed notification id from 101 to 135. A second message for the same
        // screen replaces the earlier notification instead of adding another.
        if(screen.length()>1) {

            // A name that no case below matches gets no notification, even though the intent and
            // pending intent were already built. A screen added to the first switch needs a
            // matching case here.
            switch (screen) {

                case "queries": {
                    showNotification(notificationManager, 101, messageBody, pendingIntent, title);
                    break;
                }

                case "query_detail": {
                    showNotification(notificationManager, 102, messageBody, pendingIntent, title);
                    break;
                }

                case "demos": {
                    showNotification(notificationManager, 103, messageBody, pendingIntent, title);
                    break;
                }

                case "demo_detail": {
                    showNotification(notificationManager, 104, messageBody, pendingIntent, title);
                    break;
                }

                case "digital_id": {
                    showNotification(notificationManager, 105, messageBody, pendingIntent, title);
                    break;
                }

                case "attendance_list": {
                    showNotification(notificationManager, 106, messageBody, pendingIntent, title);
                    break;
                }

                case "mark_attendance": {
                    showNotification(notificationManager, 107, messageBody, pendingIntent, title);
                    break;
                }

                case "student_list": {
                    showNotification(notificationManager, 108, messageBody, pendingIntent, title);
                    break;
                }

                case "student_details": {
                    showNotification(notificationManager, 109, messageBody, pendingIntent, title);
                    break;
                }

                case "leaderboard": {
                    showNotification(notificationManager, 110, messageBody, pendingIntent, title);
                    break;
                }

                case "proficiency_test": {
                    // Ids are not in case order: proficiency_test is 124, documents 125,
                    // certificate 126 and qualification 135. A new id must be checked against
                    // every case, because two screens sharing an id would replace each other's
                    // notifications.
                    showNotification(notificationManager, 124, messageBody, pendingIntent, title);
                    break;
                }

                case "demo_payments": {
                    showNotification(notificationManager, 111, messageBody, pendingIntent, title);
                    break;
                }

                case "connect_payments": {
                    showNotification(notificationManager, 112, messageBody, pendingIntent, title);
                    break;
                }

                case "raise_concern": {
                    showNotification(notificationManager, 113, messageBody, pendingIntent, title);
                    break;
                }

                case "concern_list": {
                    showNotification(notificationManager, 114, messageBody, pendingIntent, title);
                    break;
                }

                case "concern_detail": {
                    showNotification(notificationManager, 115, messageBody, pendingIntent, title);
                    break;
                }

                case "reward_points": {
                    showNotification(notificationManager, 116, messageBody, pendingIntent, title);
                    break;
                }

                case "refer_n_earn": {
                    showNotification(notificationManager, 117, messageBody, pendingIntent, title);
                    break;
                }

                // how_it_works has a notification id but no screen extra, so its tap opens
                // MainActivity without a screen code. blog, which the first switch gives screen
                // 15, posts under the same id.
                case "blog":
                case "how_it_works": {
                    showNotification(notificationManager, 118, messageBody, pendingIntent, title);
                    break;
                }

                case "documents": {
                    // Uses 125, between the 124 above and certificate's 126 further down.
                    showNotification(notificationManager, 125, messageBody, pendingIntent, title);
                    break;
                }

                case "change_password": {
                    showNotification(notificationManager, 119, messageBody, pendingIntent, title);
                    break;
                }

                case "change_username": {
                    showNotification(notificationManager, 120, messageBody, pendingIntent, title);
                    break;
                }

                case "subscription": {
                    showNotification(notificationManager, 121, messageBody, pendingIntent, title);
                    break;
                }

                case "certificate": {
                    showNotification(notificationManager, 126, messageBody, pendingIntent, title);
                    break;
                }

                case "orientation_dashboard": {
                    showNotification(notificationManager, 122, messageBody, pendingIntent, title);
                    break;
                }

                case "orientation_video": {
                    showNotification(notificationManager, 123, messageBody, pendingIntent, title);
                    break;
                }

                case "main_profile": {
                    showNotification(notificationManager, 127, messageBody, pendingIntent, title);
                    break;
                }

                case "personal_details": {
                    showNotification(notificationManager, 128, messageBody, pendingIntent, title);
                    break;
                }

                case "about": {
                    showNotification(notificationManager, 129, messageBody, pendingIntent, title);
                    break;
                }

                case "address_details": {
                    showNotification(notificationManager, 130, messageBody, pendingIntent, title);
                    break;
                }

                case "subjects": {
                    showNotification(notificationManager, 131, messageBody, pendingIntent, title);
                    break;
                }

                case "availability": {
                    showNotification(notificationManager, 132, messageBody, pendingIntent, title);
                    break;
                }

                case "qualification": {
                    // Uses 135 while badge and earnpoints below use 133 and 134, so the highest id
                    // in this switch is here.
                    showNotification(notificationManager, 135, messageBody, pendingIntent, title);
                    break;
                }

                case "badge": {
                    showNotification(notificationManager, 133, messageBody, pendingIntent, title);
                    break;
                }

                case "earnpoints": {
                    showNotification(notificationManager, 134, messageBody, pendingIntent, title);
                    break;
                }
            }

        }

        }

    }

    /**
     * Builds one notification from the title, body and pending intent and posts it with code as
     * its notify id. Every notification gets the same two icons and the same defaults.
     */
    private void showNotification(NotificationManager notificationManager,int code,String messageBody,PendingIntent pendingIntent,String title) {
        Notification notification;
        // The body is set both as the collapsed content text and as BigTextStyle text, so the
        // expanded view can show the full message. Both icons are decoded from resources on each
        // call.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon))
                .setContentTitle(title)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(messageBody))
                .setContentText(messageBody)
                .setDefaults(3);

        // Tapping the notification fires this pendingIntent. setAutoCancel(true) above removes the
        // notification from the shade on tap.
        notificationBuilder.setContentIntent(pendingIntent);
        notification = notificationBuilder.build();

        // The notify id comes from the caller's per-screen table, so the same screen always reuses
        // the same slot.
        notificationManager.notify(code /* ID of notification */, notification);
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        // A new dispatcher is built on every call, using the Google Play driver with this service
        // as the context.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        // Only the service class and tag are set, so the dispatcher's defaults decide the triggers
        // and retry behaviour.
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        // Runs once for every general message with a non-empty data map, each time with the same
        // tag.
        dispatcher.schedule(myJob);
    }
}
