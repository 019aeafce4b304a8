/*
 * Dialog that shows a web page in an embedded WebView above a single acknowledge button. onCreate
 * builds the view, keeps navigation inside the WebView, hides the progress bar once loading
 * completes and starts loading the URL. onStop pauses the WebView. Detaching from the window
 * destroys it and clears the field, so later calls see null.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calnelor.app.ojiasns.R;

public class WebViewDialog extends CommonDialog {

    private String url;

    private ProgressBar progressBar;
    private WebView webView;

    public WebViewDialog(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent because the view is handed to setCustomView below.
        View layoutView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_webview, null);
        webView = (WebView) layoutView.findViewById(R.id.webview);
        progressBar = (ProgressBar) layoutView.findViewById(R.id.progressBar);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links clicked in the page load into the same WebView, and returning true stops
                // the system from handling the URL itself.
                if (view != null) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Once the bar is hidden at 100 it stays hidden, because nothing here makes it
                // visible again.
                if (newProgress == 100) {

                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        setCustomView(layoutView);
        setConfirmButtonRes(R.string.dialog_btn_know, null);

        // A null or empty URL leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView != null) {
            // The WebView is destroyed and the field nulled, so a later onStop skips the pause
            // call.
            webView.destroy();
        }

        webView = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null) {
            webView.onPause();
        }

    }
}
