/*
 * Runs one CallbackRequest for author 1's books against a local ApiServer, with the wait dialog
 * enabled. It checks the lifecycle listener's order (prepare, start, stop), the parsed answer, and
 * that the dialog shows on execute and is gone after the answer.
 */
package com.calnelor.app.ojiasns.common.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.news.bean.BarBookV3;
import com.calnelor.app.ojiasns.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CallbackRequestTest {

    private final ApiServer server = new ApiServer();

    @Before
    public void start() throws Exception {
        server.startForApp();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theListenerAndTheEnabledDialogFollowTheRequestFromStartToAnswer() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> events = new ArrayList<>();
        RequestLifecycleListener listener = new RequestLifecycleListener() {
            public void onRequestStart() {
                events.add("start");
            }

            public void onRequestStop() {
                events.add("stop");
            }

            public void onPrepare(String url, int type, int firstKeyPos, int secondKeyPos) {
                // secondKeyPos is recorded so the test can check that it equals the layout id
                // given to the constructor.
                events.add("prepare " + secondKeyPos);
            }
        };
        CallbackRequest request = new CallbackRequest(listener, null, R.layout.layout_recycler_footer,
                ApiHost.getBaseUrl() + "/book/booklist");
        request.addParam("authorId", 1);
        // Enabled before execute, so the dialog is already showing when execute returns.
        request.enableDialogWithTheme(activity, R.string.dialog_wait);
        final BarBookV3[] answer = new BarBookV3[1];
        request.execute(new BaseJsonListener<BarBookV3>() {
            @Override
            public void onResult(int status, BarBookV3 result) {
                answer[0] = result;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        long deadline = System.currentTimeMillis() + 10_000;
        // Polls for up to 10 seconds, idling the main looper so the request's callbacks run, until
        // stop has been reported.
        while (!events.contains("stop") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("[prepare " + R.layout.layout_recycler_footer + ", start, stop]", events.toString());
        // The server's data lists 青山遗梦 first among author 1's books.
        assertEquals("青山遗梦", answer[0].books.get(0).name);
        assertFalse(dialog.isShowing());
    }
}
