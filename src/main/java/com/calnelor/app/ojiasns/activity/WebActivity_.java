package com.calnelor.app.ojiasns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.brilavia.android.base.webview.KLWebView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebActivity_ extends WebActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is active only while init_ and the parent onCreate run, then
        // the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_web);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
        // Runs before the parent onCreate, so saved state is back before any parent setup.
        restoreState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5, a first, non-repeated back key press goes to onBackPressed before the
        // default handling.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                this.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are bound before initToolbar and initWebView are called below.
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progress));
        copyrightView = ((TextView) hasViews.findViewById(R.id.provide));
        webView = ((KLWebView) hasViews.findViewById(R.id.webview));
        initToolbar();
        initWebView();
    }

    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // needTopBar sets showBackIcon; each field is set only when its key is present.
            if (extras_.containsKey("title")) {
                title = extras_.getString("title");
            }
            if (extras_.containsKey("needTopBar")) {
                showBackIcon = extras_.getBoolean("needTopBar");
            }
            if (extras_.containsKey("url")) {
                url = extras_.getString("url");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent refreshes title, showBackIcon and url but does not call initWebView again.
        readIntentExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key written here must match the one read back in restoreState.
        outState.putString("tempCallbakName", payCallback);
        outState.putBoolean("hideMenuShare", hideShare);
        outState.putBoolean("hideMenuButton", hideMenuButton);
        outState.putBoolean("needOnResume", reloadOnResume);
        outState.putString("tempUrl", currentUrl);
    }

    private void restoreState(Bundle bundle) {
        // A null bundle means a fresh start and leaves the fields untouched.
        if (bundle != null) {
            // For a key missing from the bundle, Bundle returns null for strings and false for
            // booleans.
            payCallback = bundle.getString("tempCallbakName");
            hideShare = bundle.getBoolean("hideMenuShare");
            hideMenuButton = bundle.getBoolean("hideMenuButton");
            reloadOnResume = bundle.getBoolean("needOnResume");
            currentUrl = bundle.getString("tempUrl");
        }
    }
}
