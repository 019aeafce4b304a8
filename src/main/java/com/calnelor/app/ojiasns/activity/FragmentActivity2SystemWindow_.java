/*
 * Runs a screen whose fragment class and title come from intent extras, on top of the inherited
 * activity. In onCreate it registers itself as a view listener and copies the fragmentClassName
 * and title extras into inherited fields before the parent's onCreate runs, then inflates
 * activity_fragment_system_window. Every setContentView overload pushes a change through
 * viewNotifier to onViewChanged, which binds the toolbar container and calls initToolbar and
 * showFragment, so both extras are set before the fragment is shown. setIntent re-reads the extras
 * but does not call showFragment again.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentActivity2SystemWindow_
        extends FragmentActivity2SystemWindow
        implements HasViews, OnViewChangedListener {


    /**
     * Notifier owned by this activity; onCreate makes it the current notifier so the listener
     * registered in initInjection is attached to this instance.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // viewNotifier is current only while injection and the parent's onCreate run, and the
        // previous notifier is put back afterwards; the layout is set after the restore and still
        // reaches onViewChanged through the viewNotifier field.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_fragment_system_window);
    }

    private void initInjection(Bundle savedInstanceState) {

        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content is replaced, so onViewChanged always looks up
        // views in the layout that was just set.
        viewNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the first press of back, with a repeat count of 0, is sent to
        // onBackPressed by hand; the event is still passed on to the superclass in every case.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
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
        // The toolbar container must be bound before initToolbar; showFragment runs last, using
        // extras read in onCreate.
        toolbarContainer = (ViewGroup) hasViews.findViewById(R.id.toolbar);
        initToolbar();
        showFragment();
    }

    private void readIntentExtras() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // With no extras both fields keep their current values, and each key is copied only when
        // present, so a missing key never clears a field.
        if (extras_ == null) {
            return;
        }
        if (extras_.containsKey("fragmentClassName")) {
            fragmentClassName = extras_.getString("fragmentClassName");
        }
        if (extras_.containsKey("title")) {
            title = extras_.getString("title");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }
}
