/*
 * Checks the push broadcast receiver: START or STOP carrying the app id stored under "appId" in
 * the OJIA_PUSH preferences starts OjiaService with the matching PushService action, while a
 * broadcast for another app id, or a connectivity change after push is disabled, starts nothing.
 * broadcast sends the intent, drains the main looper so the receiver runs, and returns the next
 * started service or null.
 */
package com.calnelor.app.ojiasns.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.calnelor.app.ojiasns.service.OjiaService;
import com.calnelor.push.PushPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent broadcast(String action, String appId) {
        app.sendBroadcast(new Intent(action).putExtra("appId", appId));
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the next started service consumes it, so each call sees only what its own
        // broadcast started.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void pushBroadcastsStartAndStopOjiaService() {
        // commit writes synchronously, so the receiver already sees the stored app id.
        app.getSharedPreferences("OJIA_PUSH", Context.MODE_PRIVATE).edit().putString("appId", "ojia").commit();

        Intent start = broadcast("com.calnelor.push.PushServiceReceiver.START", "ojia");
        assertEquals(OjiaService.class.getName(), start.getComponent().getClassName());
        assertEquals("com.calnelor.push.PushService.start", start.getAction());
        Intent stop = broadcast("com.calnelor.push.PushServiceReceiver.STOP", "ojia");
        assertEquals(OjiaService.class.getName(), stop.getComponent().getClassName());
        assertEquals("com.calnelor.push.PushService.stop", stop.getAction());

        // another app's broadcast, and any start while push is off, reach no service
        assertNull(broadcast("com.calnelor.push.PushServiceReceiver.START", "other"));
        // Once push is off, a connectivity broadcast without an app id must not start the service.
        PushPrefs.setEnabled(app, false);
        assertNull(broadcast(ConnectivityManager.CONNECTIVITY_ACTION, null));
    }
}
