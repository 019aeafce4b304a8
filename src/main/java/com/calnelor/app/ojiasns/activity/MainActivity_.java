/*
 * Wires MainActivity to its layout in the AndroidAnnotations way. While super.onCreate runs, this
 * activity's own notifier is installed, so this activity registers as its view listener. Saved
 * fields are read before super.onCreate. Every setContentView overload then notifies the listener.
 * onViewChanged binds the views and calls initToolbar and then setupViews. messageCount, taskFlag
 * and tabId are saved and restored under fixed keys.
 */
package com.calnelor.app.ojiasns.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.viewpager.NonMotionViewPager;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the shared current notifier, so the registration in restoreState
        // lands on this activity's notifier. The earlier notifier is put back once super.onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so tabId and the badge fields are restored before any view
        // setup reads them.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Loading the layout goes through the overridden setContentView, which fires onViewChanged
        // and binds the views.
        setContentView(R.layout.activity_main);
    }

    private void restoreState(Bundle savedInstanceState_) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readSavedState(savedInstanceState_);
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
        // Only on SDK versions below 5 is a first, non-repeated back key routed to onBackPressed
        // by hand. On later versions this branch is skipped.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All views are assigned before initToolbar and setupViews, which use toolbarContainer,
        // tab_group and viewpager.
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        tab_group = ((RadioGroup) hasViews.findViewById(R.id.tab_group));
        viewpager = ((NonMotionViewPager) hasViews.findViewById(R.id.viewpager));
        tab_mine = ((RadioButton) hasViews.findViewById(R.id.tab_mine));
        divider = hasViews.findViewById(R.id.divider);
        initToolbar();
        setupViews();
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones readSavedState reads.
        bundle.putLong("messageCount", messageCount);
        bundle.putLong("taskFlag", taskFlag);
        bundle.putInt("tabId", tabId);
    }

    private void readSavedState(Bundle savedInstanceState) {
        // A fresh start has no bundle, so the fields stay 0. selectTab then turns a tabId of 0
        // into tab_ojia.
        if (savedInstanceState != null) {
            messageCount = savedInstanceState.getLong("messageCount");
            taskFlag = savedInstanceState.getLong("taskFlag");
            tabId = savedInstanceState.getInt("tabId");
        }
    }
}
