package com.calnelor.app.ojiasns.bar;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.brilavia.android.base.webview.KLWebView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BarRankWebActivity_
        extends BarRankWebActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current while init_ and the parent onCreate register
        // listeners, then puts the previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate means the web view and tabs are set up only once
        // the activity is created.
        setContentView(R.layout.activity_web_bar);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        isOujUrl();
        // Restoring before super.onCreate means the parent's onCreate already sees the saved menu
        // flags, URL and callback name.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5, a first back press (repeat count 0) goes to onBackPressed; super still
        // receives the event.
        if ((SdkVersionHelper.getSdkInt() < 5)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progress));
        copyrightView = ((TextView) hasViews.findViewById(R.id.provide));
        webView = ((KLWebView) hasViews.findViewById(R.id.webview));
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        tabGroup = ((RadioGroup) hasViews.findViewById(R.id.tab_group));
        // showMenuPopup runs last because it uses webView, progressBar and tabGroup, which are
        // bound just above.
        initWebView();
        initToolbar();
        showMenuPopup();
    }

    private void isOujUrl() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("url")) {
                // Each extra is read only when present; an intent from start carries url and
                // barId, so title and showBackIcon keep their current values.
                url = extras_.getString("url");
            }
            if (extras_.containsKey("title")) {
                title = extras_.getString("title");
            }
            if (extras_.containsKey("needTopBar")) {
                // The needTopBar extra is stored in showBackIcon.
                showBackIcon = extras_.getBoolean("needTopBar");
            }
            if (extras_.containsKey("barId")) {
                barId = extras_.getLong("barId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        isOujUrl();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key pairs with a field in restoreSavedInstanceState_: hideMenuShare with hideShare,
        // tempUrl with currentUrl, tempCallbakName with payCallback and needOnResume with
        // reloadOnResume, so both methods must change together.
        outState.putBoolean("hideMenuButton", hideMenuButton);
        outState.putBoolean("hideMenuShare", hideShare);
        outState.putString("tempUrl", currentUrl);
        outState.putString("tempCallbakName", payCallback);
        outState.putBoolean("needOnResume", reloadOnResume);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Runs only on recreation; missing keys give false or null.
        if (savedInstanceState != null) {
            hideMenuButton = savedInstanceState.getBoolean("hideMenuButton");
            hideShare = savedInstanceState.getBoolean("hideMenuShare");
            currentUrl = savedInstanceState.getString("tempUrl");
            payCallback = savedInstanceState.getString("tempCallbakName");
            reloadOnResume = savedInstanceState.getBoolean("needOnResume");
        }
    }

}
