// Stand-in for MoEngage's PushManager (com.moengage.push.PushManager): a push payload becomes a notification (gcm_title,
// gcm_alert) whose tap opens the payload's gcm_activityName with the payload as extras, as the SDK does; the push token is
// kept in MoEngage's own preferences ("moengage", key "push_token"), as the SDK keeps it to register the device.
package com.moengage.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private final PushHandler pushHandler = PushManager::showNotification;

    public static PushManager getInstance() {
        return instance;
    }

    public void refreshToken(Context context, String token) {
        Log.d("PushManager", token == null ? "no push token" : "push token refreshed");
        context.getSharedPreferences("moengage", Context.MODE_PRIVATE).edit().putString("push_token", token).apply();
    }

    private static void showNotification(Context context, Map<String, String> payload) {
        Log.d("PushManager", "push payload " + payload);
        Intent open = new Intent().setClassName(context, payload.getOrDefault("gcm_activityName", ""));
        if (context.getPackageManager().resolveActivity(open, 0) == null) {
            open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        for (Map.Entry<String, String> entry : payload.entrySet()) {
            open.putExtra(entry.getKey(), entry.getValue());
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(payload.get("gcm_title"))
                .setContentText(payload.get("gcm_alert"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(payload.getOrDefault("gcm_campaign_id", "moengage").hashCode(), notification);
    }

    public PushHandler getPushHandler() {
        return pushHandler;
    }
}
