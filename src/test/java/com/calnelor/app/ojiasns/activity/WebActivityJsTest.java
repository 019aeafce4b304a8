/*
 * Robolectric tests of the JavaScript bridge that WebActivity registers under "Ouj": which pages
 * may drive it, and how its aliPay call answers the page. Each test sets the page URL through
 * open() and then calls the bridge methods directly from the test.
 */
package com.calnelor.app.ojiasns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brilavia.android.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WebActivityJsTest {
    private WebActivity_ activity;
    private WebActivity.AppJavascriptInterface page;

    /**
     * The activity is built with an empty intent. currentUrl is set afterwards, so the bridge
     * judges its caller by pageUrl and not by what the screen loaded.
     */
    private void open(String pageUrl) {
        activity = Robolectric.buildActivity(WebActivity_.class, new Intent()).setup().get();
        page = (WebActivity.AppJavascriptInterface) shadowOf(activity.webView).getJavascriptInterface("Ouj");
        activity.currentUrl = pageUrl;
    }

    @Test
    public void onlyOwnPagesMayUseTheBridge() {
        // From a page on a local address, both calls are refused: nothing starts and the activity
        // keeps running.
        open("http://127.0.0.1/page");
        page.openUrl("http://127.0.0.1/next", "下一页", true);
        page.closeWebview();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // From the second page's host, openUrl starts a new WebActivity_ with the URL and with its
        // third argument as needTopBar, and closeWebview finishes the activity with RESULT_OK.
        open("https://m.ouj.com/page");
        page.openUrl("http://127.0.0.1/next", "下一页", false);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/next", next.getStringExtra("url"));
        assertFalse(next.getBooleanExtra("needTopBar", true));
        page.closeWebview();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aliPayFromPageAnswersUnpaid() throws Exception {
        open("https://m.ouj.com/pay");
        page.aliPay("order=1", "payDone");
        String last = null;
        // The answer comes back asynchronously. For up to 10 s, the main looper is idled every 10
        // ms until the web view loads the payDone callback.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            last = shadowOf(activity.webView).getLastLoadedUrl();
            if (last != null && last.startsWith("javascript:payDone")) break;
        }
        assertEquals("javascript:payDone(false, '已取消支付')", last);
    }
}
