/*
 * Runs RequestBuilder against a local ApiServer that is started for the app before each test and
 * stopped after it. A GET's params must reach the server's store. A POST to an unknown path must
 * end in onError with a ServerError and still call onFinish. Recorder keeps what the callbacks
 * saw. waitFor drains the main looper until onFinish runs or ten seconds pass, so callbacks posted
 * there get delivered.
 */
package com.brilavia.android.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.BaseApplication;
import com.brilavia.android.base.http.callback.RequestBuilder;
import com.brilavia.android.base.http.callback.ResponseCallback;
import com.calnelor.app.ojiasns.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VolleyHttpTest {

    private final ApiServer server = new ApiServer();

    /**
     * The callbacks only record what they get. finished is what waitFor polls, so onFinish must be
     * called on both outcomes, or the wait runs to its deadline.
     */
    static class Recorder extends ResponseCallback {
        String body;
        VolleyError error;
        boolean finished;

        @Override
        public void onSuccess(String response) {
            body = response;
        }

        @Override
        public void onError(VolleyError error) {
            this.error = error;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    @Before
    public void start() throws Exception {
        server.startForApp();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void waitFor(Recorder recorder) throws InterruptedException {
        // The wait returns quietly at the deadline, so a missing callback shows up as a failed
        // assertion afterwards, not in the wait itself.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!recorder.finished && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void getSendsItsParamsInTheQueryAndDeliversTheAnswer() throws Exception {
        RequestBuilder request = new RequestBuilder(Request.Method.GET, ApiHost.getBaseUrl() + "/push/bind");
        // The value holds a space and non-ASCII text, so the query encoding must round-trip to the
        // stored device unchanged.
        request.addParam("pushId", "设备 1");
        request.addParam("appId", "ojia");
        Recorder recorder = new Recorder();
        request.execute(recorder);
        waitFor(recorder);

        assertTrue(recorder.body, recorder.body.contains("\"status\":\"0\""));
        // The server keeps the bind in its pushDevices table. The row found by pushId must carry
        // the appId that was sent.
        assertEquals("ojia", server.store.one("pushDevices", d -> "设备 1".equals(d.get("pushId"))).get("appId"));
    }

    @Test
    public void aFailedRequestReachesOnErrorAndStillFinishes() throws Exception {
        Recorder recorder = new Recorder();
        new RequestBuilder(Request.Method.POST, ApiHost.getBaseUrl() + "/no/such/path").execute(recorder);
        waitFor(recorder);

        assertTrue(recorder.finished);
        assertNull(recorder.body);
        assertTrue(recorder.error instanceof ServerError);
    }
}
