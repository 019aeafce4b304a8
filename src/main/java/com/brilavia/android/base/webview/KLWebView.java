/*
 * A WebView with JavaScript turned on and a JsPlugin exposed to pages under the name KLNative,
 * plus a PluginManager that receives the host activity's lifecycle events. The hosting activity
 * must forward start, stop, resume, pause, state save and restore to this view. It must finally
 * call release, which tells the plugins first and then destroys the view. Page start and finish
 * events go to an optional PageListener through the view's own WebViewClient.
 */
package com.brilavia.android.base.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view whose pages call native JsPlugins: JS calls KLNative.exec(callbackId, pluginClass,
 * method, argsJson) and the PluginResult comes back through the page's KLPlugin callbacks.
 */
public class KLWebView extends WebView {

    public interface PageListener {
        void onPageStarted(WebView view, String url);

        void onPageFinished(WebView view, String url);
    }

    private final PluginManager pluginManager = new PluginManager(this);
    private PageListener pageListener;
    private boolean destroyed = false;

    public KLWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public KLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsPlugin(this), "KLNative");
        // Setting a different WebViewClient later replaces this one, and the PageListener
        // callbacks then stop.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (pageListener != null) {
                    pageListener.onPageStarted(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageListener != null) {
                    pageListener.onPageFinished(view, url);
                }
            }
        });
    }

    public void setOnPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    public JsPlugin getPlugin(String plugin) {
        return pluginManager.getPlugin(plugin);
    }

    /**
     * The page named by the url's "page=" parameter, or null.
     */
    public String getCurPage() {
        return PageLoader.extractPage(getUrl());
    }

    public void onActivityStart() {
        pluginManager.onStart();
    }

    public void onActivityStop() {
        pluginManager.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        pluginManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        pluginManager.onPause();
    }

    public void restoreInstanceState(Bundle state) {
        if (state != null) {
            // restoreState runs only when there is a saved bundle, but the plugins get onCreate
            // even when state is null, so this call also serves a first creation.
            restoreState(state);
        }
        pluginManager.onCreate(state);
    }

    public void saveInstanceState(Bundle state) {
        saveState(state);
        pluginManager.onSaveInstanceState(state);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void release() {
        // The plugins are told before destroyed is set and the WebView is destroyed, so they can
        // still use the view in onDestroy.
        pluginManager.onDestroy();
        destroyed = true;
        destroy();
    }
}
