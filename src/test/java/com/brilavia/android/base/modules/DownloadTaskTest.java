/*
 * Tests DownloadTask through the broadcasts it sends. A receiver registered before each test
 * collects every update, complete and error intent into states. waitForEnd returns the first
 * intent that is not an update. A served 5000-byte file must end as complete, with its url and a
 * path under Download holding the same bytes, after a first update that reports the total. A
 * missing file must end in an error. The task's status field must be 2 after success and 4 after
 * failure.
 */
package com.brilavia.android.base.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DownloadTaskTest {

    private static final byte[] APK = new byte[5000];

    private final ApiServer server = new ApiServer();
    private final List<Intent> states = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Fills the array with i mod 256, because the byte cast wraps (300 becomes 44). A
        // truncated or reordered copy therefore fails the array comparison.
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) i;
        }
        server.on("/app/ojia.apk", call -> APK);
        server.start();
        IntentFilter filter = new IntentFilter(DownloadTask.ACTION_UPDATE);
        filter.addAction(DownloadTask.ACTION_COMPLETE);
        filter.addAction(DownloadTask.ACTION_ERROR);
        // The receiver is not exported, but it still gets the app's own broadcasts. It runs on the
        // main looper, so states only grows while waitForEnd idles that looper.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void stop() {
        server.stop();
    }

    private Intent waitForEnd() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent state : states) {
                if (!state.getAction().equals(DownloadTask.ACTION_UPDATE)) {
                    return state;
                }
            }
            Thread.sleep(10);
        }
        // Getting here means no complete or error broadcast arrived within ten seconds.
        throw new AssertionError("no end of the download");
    }

    @Test
    public void downloadsTheFileReportingProgressAndThePath() throws Exception {
        String url = server.baseUrl() + "/app/ojia.apk";
        DownloadTask task = DownloadTask.start(url);
        Intent end = waitForEnd();

        assertEquals(DownloadTask.ACTION_COMPLETE, end.getAction());
        assertEquals(url, end.getStringExtra("url"));
        assertTrue(end.getStringExtra("path").endsWith("/Download/ojia.apk"));
        assertArrayEquals(APK, Files.readAllBytes(Paths.get(end.getStringExtra("path"))));
        Intent first = states.get(0);
        assertEquals(DownloadTask.ACTION_UPDATE, first.getAction());
        // The first update must already carry the full length, which is 5000 here.
        assertEquals(APK.length, first.getLongExtra("total", 0));
        assertEquals(2, task.status);
    }

    @Test
    public void aMissingFileEndsInAnError() throws Exception {
        DownloadTask task = DownloadTask.start(server.baseUrl() + "/app/none.apk");

        assertEquals(DownloadTask.ACTION_ERROR, waitForEnd().getAction());
        assertEquals(4, task.status);
    }
}
