/*
 * Starts UrlActivity with a url and a title and checks that both are shown and the url is loaded.
 * It then gives the WebViewClient an apk link and expects the link to be taken out of the web view
 * and sent on as an ACTION_VIEW intent.
 */
package com.brilavia.android.base.webview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brilavia.android.base.BaseApplication;
import com.calnelor.app.ojiasns.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UrlActivityTest {

    @Test
    public void loadsTheUrlAndHandsApkLinksToTheSystem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UrlActivity.class);
        intent.putExtra("url", "http://127.0.0.1/help.html");
        intent.putExtra("title", "帮助");
        UrlActivity activity = Robolectric.buildActivity(UrlActivity.class, intent).setup().get();

        assertEquals("帮助", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("http://127.0.0.1/help.html", shadowOf(activity.webView).getLastLoadedUrl());

        // A true result means the web view does not load the link itself; the view intent below is
        // what the activity starts instead.
        assertTrue(shadowOf(activity.webView).getWebViewClient()
                .shouldOverrideUrlLoading(activity.webView, "http://127.0.0.1/ojia.apk"));
        // getNextStartedActivity also removes the intent from the shadow's queue.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/ojia.apk", view.getDataString());
    }
}
