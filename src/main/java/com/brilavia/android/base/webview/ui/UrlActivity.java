/*
 * Shows an arbitrary URL from the "url" extra in a KLWebView with zoom, a load progress bar and an
 * optional native top bar. onCreate runs initViews, which reads the extras, installs a chrome
 * client that drives the progress bar and a web view client that sends .apk links to other apps,
 * then loads the URL. Resume and pause are forwarded to the web view, and onDestroy destroys it.
 * The top-bar back button finishes the activity rather than stepping back through web history.
 */
package com.brilavia.android.base.webview.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilavia.android.base.R;
import com.brilavia.android.base.utils.ui.BaseActivity;
import com.brilavia.android.base.utils.ui.DialogHelper;
import com.brilavia.android.base.webview.BaseChromeClient;
import com.brilavia.android.base.webview.KLWebView;

public class UrlActivity extends BaseActivity {
    public static boolean enableDebug = false;

    protected String url;
    protected String title;
    protected boolean needAndroidTopBar = true;

    KLWebView webView;
    long lastClickTime = 0L;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initViews();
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

    /**
     * progressBar and both clients must be set before loadUrl. Otherwise the first load's progress
     * callbacks would reach an unassigned bar, and its links would bypass the .apk handling.
     */
    public void initViews() {
        setContentView(R.layout.common_activity_url);
        readIntentExtras();
        this.webView = (KLWebView) findViewById(R.id.kalagame_webview);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        this.progressBar = (ProgressBar) this.findViewById(R.id.web_progressbar);
        this.loadingHelper = new DialogHelper(this);
        setupListeners();
        webView.loadUrl(url);
    }

    /**
     * Only extras that are present overwrite fields. Without a "url" extra, url keeps its previous
     * value.
     */
    protected void readIntentExtras() {
        Intent it = this.getIntent();
        if (it.hasExtra("url")) {
            url = it.getStringExtra("url");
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
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new UrlWebViewClient());

        if (needAndroidTopBar) {
            findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlActivity.this.finish();
                }
            });

            findViewById(R.id.main_top_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.main_top_bar).setVisibility(View.GONE);
        }
        // The account button is hidden in every case, regardless of needAndroidTopBar.
        findViewById(R.id.accountBtn).setVisibility(View.GONE);
    }

    /**
     * Hands .apk links to the system instead of loading them in the web view.
     */
    public class UrlWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The match is case-sensitive and on the whole string, so a link with a query after
            // ".apk" loads in the web view.
            if (url.endsWith(".apk")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                UrlActivity.this.startActivity(intent);
                // Returning true stops the web view from loading the link itself, once another app
                // has been asked to open it.
                return true;
            } else {

                // The default WebViewClient returns false here, so the web view loads the link
                // normally.
                return super.shouldOverrideUrlLoading(view, url);
            }

        }

    }

    private void showTitle(String title) {
        TextView textview = (TextView) this.findViewById(R.id.title);
        if (textview != null) {
            textview.setText(title);
        }
    }

    /**
     * chrome client
     */
    public class ProgressChromeClient extends BaseChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Each new load below 100 shows the bar again, so it reappears on every navigation.
            if (newProgress == 100) {// loading finished
                UrlActivity.this.progressBar.setVisibility(View.GONE);
            } else {
                UrlActivity.this.progressBar.setVisibility(View.VISIBLE);
                UrlActivity.this.progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * Assigned in initViews and written by ProgressChromeClient on each progress update.
     */
    ProgressBar progressBar;
    DialogHelper loadingHelper;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
    }
}
