/*
 * Runs ApiServer and writes its address and the app id "ojia" into the "OJIA_PUSH" preferences
 * that PushClient reads. It queues one message for this device's push id and one for another id,
 * and registers a Receiver for both broadcast actions. After PushClient.start, it idles the main
 * looper for up to 10 seconds until two callbacks arrive. The expected order is the bind first,
 * then only this device's message.
 */
package com.calnelor.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.server.ApiServer;
import com.calnelor.app.ojiasns.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PushClientTest {

    /**
     * Records bind and message callbacks as strings in the order they are called; the unbind and
     * notification-click callbacks are left empty.
     */
    static class Receiver extends AbstractPushMessageReceiver {
        final List<String> got = new ArrayList<>();

        public void onBind(Context context, int status, String os, String appId, String userId, String data, String extra) {
            got.add("bind " + appId + " " + userId);
        }

        public void onUnbind(Context context, int status, String os, String appId, String userId, String extra) {
        }

        public void onMessage(Context context, String content, String custom) {
            got.add(content + " " + custom);
        }

        public void onNotificationClicked(Context context, String title, String content, String custom) {
        }
    }

    private final ApiServer server = new ApiServer();
    private final PushClient client = new PushClient();

    @After
    public void stop() {
        // The client is stopped before the server it talks to.
        client.stop(RuntimeEnvironment.getApplication());
        server.stop();
    }

    @Test
    public void bindsThenDeliversTheMessagesQueuedForThisDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes the preferences before client.start reads them further down.
        context.getSharedPreferences("OJIA_PUSH", Context.MODE_PRIVATE).edit()
                .putString("server", server.start()).putString("appId", "ojia").commit();
        // This is the id the client binds with, as the bind string in the final assertion shows.
        String pushId = PushPrefs.getPushId(context);
        server.store.insert("push", Store.row("pushId", pushId, "content", "你有一条新回复", "custom", "post=7"));
        server.store.insert("push", Store.row("pushId", "another device", "content", "不是你的", "custom", ""));
        Receiver receiver = new Receiver();
        // The receiver listens for both actions, so the bind and the message callbacks can both
        // reach it.
        IntentFilter filter = new IntentFilter("com.calnelor.push.AbstractPushMessageReceiver.RECEIVE");
        filter.addAction("com.calnelor.push.AbstractPushMessageReceiver.MESSAGE");
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        client.start(context);
        long deadline = System.currentTimeMillis() + 10_000;
        // Broadcasts reach the receiver only when the main looper is idled, and the short sleep
        // gives the client's own work time to move on; the loop stops after two callbacks or 10
        // seconds.
        while (receiver.got.size() < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The list must hold exactly these two entries, so the message queued for "another device"
        // must not have arrived.
        assertEquals(Arrays.asList("bind ojia " + pushId, "你有一条新回复 post=7"), receiver.got);
    }
}
