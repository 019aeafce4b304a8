/*
 * Sends a call through the KLNative bridge that the web view registers. The named plugin's method
 * must get the JSON array as its arguments. Its result must go back as a success callback keyed by
 * the call id. The view's onPause must reach the plugin.
 */
package com.brilavia.android.base.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilavia.android.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PluginManagerTest {

    public static class EchoPlugin extends JsPlugin {
        int pauses;

        public EchoPlugin(KLWebView view) {
            super(view);
        }

        public String echo(String text, String mark) {
            return text + mark;
        }

        public void onPause() {
            pauses++;
        }
    }

    @Test
    public void aJsCallReachesThePluginAndItsResultGoesBackToThePage() {
        KLWebView webView = new KLWebView(RuntimeEnvironment.getApplication());
        JsPlugin bridge = (JsPlugin) shadowOf(webView).getJavascriptInterface("KLNative");

        // The arguments are call id 3, the plugin's class name, the method name, and the method's
        // arguments as a JSON array; here that is two strings that echo joins.
        bridge.exec("3", EchoPlugin.class.getName(), "echo", "[\"你好\",\"!\"]");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("javascript:KLPlugin.succCallback[3] && KLPlugin.succCallback[3](\"你好!\"); ",
                shadowOf(webView).getLastLoadedUrl());
        webView.onPause();
        assertEquals(1, ((EchoPlugin) webView.getPlugin(EchoPlugin.class.getName())).pauses);
    }
}
