/*
 * Hosts one web page in a KLWebView, choosing what to load from the intent extras "page" and
 * "param". onCreate runs initActivity, which can run initViews: inflate the layout, read the
 * extras, wire the top bar and keyboard listener, look up the page's config to set visibility and
 * the top bar, then load the URL from buildPageUrl and restore saved web view state. Lifecycle
 * callbacks forward resume, pause, start and stop to the web view while it is non-null, and
 * onDestroy releases it. The back key and the top-bar back button both become JavaScript history
 * calls inside the page.
 */
package com.brilavia.android.base.webview.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilavia.android.base.R;
import com.brilavia.android.base.ActivityCounter;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.utils.Logger;
import com.brilavia.android.base.util.NetworkUtil;
import com.brilavia.android.base.utils.ui.BaseActivity;
import com.brilavia.android.base.webview.KLWebView;
import com.brilavia.android.base.webview.PageLoader;
import com.brilavia.android.base.webview.TopBarController;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class NormalActivity extends BaseActivity {
    public static boolean enableDebug = false;

    /**
     * Query text appended after the page name in the URL. When no "page" extra is given, the page
     * name is extracted from it.
     */
    protected String param;
    protected String title;
    protected String pageName;
    /**
     * Defaults to true and is overridden only by the intent extra. The keyboard listener reads it
     * again to decide what to restore when the keyboard closes.
     */
    protected boolean needAndroidTopBar = true;

    KLWebView webView;

    private View topBar;
    private View refreshLayout;
    /**
     * Stored so that initViews can restore web view state after loading the URL, even when a
     * subclass calls initViews later itself. It is null on a fresh start.
     */
    private Bundle savedState;

    @Override
    public void onCreate(Bundle bundle) {
        initActivity(bundle, true);
    }

    /**
     * With initViews false, only the base activity is created and the bundle is kept. The caller
     * must then run initViews itself, because no layout or web view exists until then.
     */
    public void initActivity(Bundle bundle, boolean initViews) {
        super.onCreate(bundle);
        this.savedState = bundle;
        if (initViews) {
            initViews();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (webView != null) {
            webView.onActivityStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null) {
            webView.onActivityStop();
        }
    }

    /**
     * Back is consumed only when the web view reports a non-empty current page. In that case the
     * page's own script module handles it. Otherwise the default key handling runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String curPage = webView.getCurPage();
            if (curPage != null && curPage.length() > 0) {
                // Example: a current page "game-list" becomes "../game/js/list.js". seajs loads
                // that module and calls its historyBack, or BDY.historyBack when the module has
                // none.
                String url = "../" + curPage.replace("-", "/js/") + ".js";
                String js = "javascript:seajs.use('"
                        + url
                        + "', function(page) { if (page && page.historyBack) { page.historyBack(); } else { BDY.historyBack(); } });";
                Log.d(AppStore.logTag, js);
                webView.loadUrl(js);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The layout must be inflated before readIntentExtras, since showTitle looks up the title
     * view. setupListeners needs both the views and the needAndroidTopBar value read from the
     * extras.
     */
    public void initViews() {
        setContentView(R.layout.common_activity_normal);
        readIntentExtras();

        this.webView = (KLWebView) findViewById(R.id.kalagame_webview);
        this.topBar = findViewById(R.id.main_top_bar);
        this.refreshLayout = findViewById(R.id.kalagame_refreshable_layout);
        setupListeners();
        // An explicit "page" extra wins. Otherwise PageLoader derives the page from param.
        if (TextUtils.isEmpty(pageName)) {
            pageName = PageLoader.extractPage(param);
        }

        if (!TextUtils.isEmpty(pageName)) {
            JSONObject config = new PageLoader(this).getConfig(pageName);
            new TopBarController(this).updateTopBar(pageName, config);

            // A null config, or one without "visible", counts as visible. Only an explicit false
            // hands the web view to initLoading instead.
            boolean defaultVisible = config == null || config.optBoolean("visible", true);
            if (defaultVisible) {
                webView.setVisibility(View.VISIBLE);
            } else {
                initLoading(webView);
            }
        }

        // This runs even when pageName is still empty. The URL then has no "page=" part.
        String url = buildPageUrl(pageName, param);
        webView.loadUrl(url);
        webView.restoreInstanceState(savedState);
    }

    /**
     * A field is overwritten only when its extra is present, so field defaults survive missing
     * extras.
     */
    protected void readIntentExtras() {
        Intent it = this.getIntent();
        if (it.hasExtra("param")) {
            param = it.getStringExtra("param");
        }
        if (it.hasExtra("page")) {
            pageName = it.getStringExtra("page");
        }
        if (it.hasExtra("title")) {
            this.title = it.getStringExtra("title");
            this.showTitle(title);
        }
        if (it.hasExtra("needAndroidTopBar")) {
            this.needAndroidTopBar = it.getBooleanExtra("needAndroidTopBar", this.needAndroidTopBar);
        }
    }

    private void setupListeners() {
        webView.setOnPageListener(new KLWebView.PageListener() {
            @Override
            public void onPageStarted(WebView view, String url) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        if (needAndroidTopBar) {
            findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks within 300 ms of the last accepted click are dropped, and only
                    // accepted clicks move lastClickTime. Example: accepted at 1000, a click at
                    // 1200 (span 200) is ignored, and a click at 1350 (span 350, still measured
                    // from 1000) is accepted.
                    long now = new Date().getTime();
                    long span = now - NormalActivity.this.lastClickTime;
                    // ignore clicks that come too quickly after the previous one
                    if (span < 300) {
                        Logger.logDebug("webview is busy. span:" + span);
                    } else {
                        NormalActivity.this.lastClickTime = now;
                        // Uses the page's BDY object when it exists and falls back to plain
                        // browser history otherwise.
                        NormalActivity.this.webView.loadUrl("javascript:window.BDY ? BDY.historyBack() : "
                                + "history.back()");

                    }
                }
            });
            topBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.GONE);
        }
        listenKeyboard(refreshLayout, webView);
    }

    /**
     * Builds the trailing query pairs: uuid, network type and SDK level, then every entry of the
     * "global_data" preferences. Each pair is added only if the URL does not already contain
     * "&key=". Values are inserted as their toString form without encoding. Example: a URL that
     * already has "&uuid=abc" gets only the network, sdkInt and preference pairs.
     */
    private static String buildExtraParams(String url) {
        String sessionName = "global_data";
        SharedPreferences global = AppStore.application.getSharedPreferences(sessionName,
                Context.MODE_PRIVATE);
        Map<String, ?> all = global.getAll();
        Iterator<String> iterator = all.keySet().iterator();
        StringBuilder params = new StringBuilder();
        if (!url.contains("&uuid=")) {
            params.append(String.format("&uuid=%s", AppStore.getUuid()));
        }
        if (!url.contains("&network=")) {
            params.append(String.format("&network=%s", NetworkUtil.getNetworkType()));
        }
        if (!url.contains("&sdkInt=")) {
            params.append(String.format("&sdkInt=%s", Build.VERSION.SDK_INT));
        }

        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = all.get(key).toString();
            String prefix = "&" + key + "=";
            if (!url.contains(prefix)) {
                params.append(String.format("&%s=%s", key, value));
            }
        }
        return params.toString();
    }

    /**
     * Builds the URL of a page: the index page (or its cached copy), then
     * "#!page=...", the given params and the global extra params.
     */
    public static String buildPageUrl(String page, String param) {
        // A cached copy of the page, when PageLoader returns one, replaces the bundled index path.
        String uri = ActivityCounter.getBasePath() + "main/androidIndex.html";
        String cachedFolder = PageLoader.cachePage(page);
        if (cachedFolder != null) {
            uri = cachedFolder;
        }
        uri += "#!";
        if (!TextUtils.isEmpty(page)) {
            uri += "page=" + page;
        }
        // Example: page "home" and param "id=5" give base +
        // "main/androidIndex.html#!page=home&id=5", then the extra params.
        if (param != null && !param.startsWith("&")) {
            param = "&" + param;
        }
        uri += (param != null ? param : "");
        // The URL built so far is passed in, so a key already supplied in param is not appended
        // again.
        uri += buildExtraParams(uri);
        return uri;
    }

    private void showTitle(String title) {
        ((TextView) this.findViewById(R.id.title)).setText(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {
            this.webView.release();
            this.webView = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        webView.saveInstanceState(bundle);
    }

    /**
     * Time in milliseconds of the last accepted back-button click. Starting at 0 makes the first
     * click's span huge, so it is always accepted.
     */
    long lastClickTime = 0;

    /**
     * Runs on every global layout pass. The keyboard counts as open when the root view's height
     * exceeds the visible frame's bottom by more than 100 px. Example: root 1920 and bottom 1100
     * give 820, so it is open. The top bar is hidden only in landscape; portrait keeps it while
     * typing.
     */
    private void listenKeyboard(final View layout, View webView) {
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                layout.getWindowVisibleDisplayFrame(r);
                int screenHeight = layout.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > 100) {
                    // keyboard is opened
                    if (isLandscape()) {
                        NormalActivity.this.topBar.setVisibility(View.GONE);
                    }
                } else {
                    // keyboard is closed
                    NormalActivity.this.topBar.setVisibility(needAndroidTopBar ? View.VISIBLE : View.GONE);
                }
            }

        });
    }

    /**
     * Only ORIENTATION_LANDSCAPE counts. Square and undefined are treated like portrait.
     */
    private boolean isLandscape() {
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
            return true;
        case Configuration.ORIENTATION_PORTRAIT:
            return false;
        case Configuration.ORIENTATION_SQUARE:
        case Configuration.ORIENTATION_UNDEFINED:
        default:
            return false;
        }
    }
}
