/*
 * Starts NormalActivity with a title and a param. The title view must show the title, and the web
 * view must load the bundled index page with the param and the AppStore uuid after the hash.
 */
package com.brilavia.android.base.webview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brilavia.android.base.AppStore;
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
public class NormalActivityTest {

    @Test
    public void showsTheTitleAndLoadsTheIndexPageWithItsParams() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalActivity.class);
        intent.putExtra("title", "活动");
        intent.putExtra("param", "id=10");
        // setup runs the lifecycle through resume, so the page has been loaded before the checks.
        NormalActivity activity = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();

        assertEquals("活动", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        // startsWith allows more parameters after the uuid. The url itself is passed as the
        // failure message.
        assertTrue(url, url.startsWith("file:///android_asset/main/androidIndex.html#!&id=10&uuid=" + AppStore.getUuid()));
    }
}
