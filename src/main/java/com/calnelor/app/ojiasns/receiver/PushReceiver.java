/*
 * Supplies the start and stop hooks of PushServiceReceiver by sending explicit intents to
 * OjiaService. Both requests go through startService, so only the action string tells the service
 * which one it received.
 */
package com.calnelor.app.ojiasns.receiver;

import android.content.Context;
import android.content.Intent;

import com.calnelor.app.ojiasns.service.OjiaService;
import com.calnelor.push.PushServiceReceiver;

public class PushReceiver extends PushServiceReceiver {
    @Override
    protected void sendStartIntent(Context context) {
        Intent intent = new Intent(context, OjiaService.class);
        intent.setAction("com.calnelor.push.PushService.start");
        context.startService(intent);
    }

    @Override
    protected void sendStopIntent(Context context) {
        Intent intent = new Intent(context, OjiaService.class);
        intent.setAction("com.calnelor.push.PushService.stop");
        context.startService(intent);
    }
}
