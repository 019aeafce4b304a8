package com.calnelor.app.ojiasns.service;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 会话通知: 每个会话一个通知 id.
 */
public class NotificationHelper {

    public static int notificationId(String key) {
        return key.hashCode();
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
    }
}
