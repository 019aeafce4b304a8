/*
 * Deprecated push receiver whose binding, unbinding, message and notification-click callbacks all
 * have empty bodies. Every such event from AbstractPushMessageReceiver is accepted and ignored,
 * and the error codes and content strings passed in are never inspected.
 */
package com.calnelor.app.ojiasns.receiver;

import android.content.Context;

import com.calnelor.push.AbstractPushMessageReceiver;

@Deprecated
public class PushMessageReceiver extends AbstractPushMessageReceiver {
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId, String responseString) {

    }

    @Override
    public void onUnbind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {

    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {

    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {

    }
}
