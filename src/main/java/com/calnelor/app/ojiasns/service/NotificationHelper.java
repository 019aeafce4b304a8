/*
 * Maps a string key to a notification id and shows or cancels notifications under that id through
 * NotificationManager. On API 26 and later, each notification is posted to a single "message"
 * channel that is created on demand. A tap opens the Activity in the given Intent and dismisses
 * the notification.
 */
package com.calnelor.app.ojiasns.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.calnelor.app.ojiasns.R;

/**
 * 会话通知: 每个会话一个通知 id.
 */
public class NotificationHelper {

    public static int notificationId(String key) {
        // The same key always gives the same id, so a new notification for one conversation
        // replaces the previous one.
        return key.hashCode();
    }

    /**
     * 显示 (或替换) 该 id 的通知, 点开即启动 intent 的界面.
     */
    public static void showNotification(Context context, int id, String title, String text, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager, the call silently does nothing.
        if (nm == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // Called every time; re-creating an existing channel with the same values has no
            // effect.
            nm.createNotificationChannel(new NotificationChannel("message", "私信", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Starting an Activity from a non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id doubles as the request code, so each conversation keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extras when the same id is shown again.
        PendingIntent tap = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        nm.notify(id, new NotificationCompat.Builder(context, "message")
                .setSmallIcon(R.drawable.ojia_logo)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(tap)
                .build());
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Cancelling an id that is not showing does nothing.
            nm.cancel(id);
        }
    }
}
