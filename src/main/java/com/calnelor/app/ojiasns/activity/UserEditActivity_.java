/*
 * Adds view binding and intent-extra reading to UserEditActivity. onCreate registers this activity
 * for view callbacks and copies the title and profile extras into fields before the parent's
 * onCreate, then inflates activity_fragment. Inflation fires onViewChanged, which binds the
 * toolbar container and calls initToolbar and then showEditFragment. This way the fragment choice
 * sees the extras already read.
 */
package com.calnelor.app.ojiasns.activity;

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

public final class UserEditActivity_ extends UserEditActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to the notifier installed here; the previous one is restored
        // once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_fragment);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readIntentExtras();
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
        // For the back key (4) on SDK levels below 5, a non-repeated press calls onBackPressed,
        // and the event still reaches the parent.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == 4) && ((event.getRepeatCount() ==0))) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.toolbarContainer = ((ViewGroup) finder.findViewById(R.id.toolbar));
        initToolbar();
        showEditFragment();
    }

    private void readIntentExtras() {
        // Fields change only for keys that are present: "profile" fills editType, and a missing
        // key leaves the field null.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("title")) {
                this.title = extras_.getString("title");
            }
            if (extras_.containsKey("profile")) {
                this.editType = extras_.getString("profile");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Refreshes title and editType from the new intent; the fragment already shown is not
        // replaced here.
        super.setIntent(newIntent);
        readIntentExtras();
    }

}
