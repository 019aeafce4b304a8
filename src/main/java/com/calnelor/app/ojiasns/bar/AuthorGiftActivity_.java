/*
 * Supplies AuthorGiftActivity with its authorId from the launch extras and shows the gift fragment
 * once the layout is set. onCreate reads the extras before super.onCreate. Setting the content
 * view then notifies onViewChanged, which binds the toolbar container, calls initToolbar and then
 * calls showGiftFragment.
 */
package com.calnelor.app.ojiasns.bar;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthorGiftActivity_ extends AuthorGiftActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier viewHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        // Extras are read before the layout is set, so authorId is in place when showGiftFragment
        // uses it.
        initData(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(viewHelper);
        setContentView(R.layout.activity_fragment);
    }

    private void initData(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below platform level 5, a first press of key code 4 goes to onBackPressed before the
        // parent also handles the key.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == 4 && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        toolbarContainer = (ViewGroup) finder.findViewById(R.id.toolbar);
        initToolbar();
        // Each setContentView call reaches here, so each one builds a new fragment that replaces
        // the current one.
        showGiftFragment();
    }

    private void loadIntentExtras() {
        Bundle bundle_ = this.getIntent().getExtras();
        if (bundle_ != null) {
            // Without the authorId extra the field keeps its default of 0, and the fragment is
            // built for that value.
            if (bundle_.containsKey("authorId")) {
                this.authorId = bundle_.getLong("authorId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads authorId from the replacing intent; the fragment already shown is not rebuilt
        // here.
        super.setIntent(newIntent);
        loadIntentExtras();
    }
}
