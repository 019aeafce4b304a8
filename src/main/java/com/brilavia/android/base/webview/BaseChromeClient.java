package com.brilavia.android.base.webview;

import android.webkit.WebChromeClient;

/**
 * The chrome client that the app's web screens extend.
 */
public class BaseChromeClient extends WebChromeClient {
}
