/*
 * Hosts a fragment chosen by intent extras, with an optional toolbar, on top of the inherited
 * activity. Before the parent's onCreate runs it registers itself with viewNotifier and copies the
 * title, fragmentClassName and isHave extras into inherited fields, then inflates
 * activity_fragment. Any setContentView call notifies viewNotifier, which calls onViewChanged;
 * that binds the toolbar container, then runs initToolbar and showFragment in that order. A later
 * setIntent refreshes the fields from the new extras only.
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

public final class FragmentActivity_
    extends FragmentActivity
    implements HasViews, OnViewChangedListener
{


    /**
     * Per-activity AndroidAnnotations notifier that links content changes to onViewChanged.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored right after the parent's onCreate, so only
        // registrations made during injection and the parent's setup attach to this activity's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_fragment);
    }

    private void initInjection(Bundle savedInstanceState) {

        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView lets onViewChanged find views in the new hierarchy.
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
        // On platforms older than API level 5 a first, non-repeated back press calls onBackPressed
        // directly, and the key still goes on to the superclass.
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
        // Order matters: the toolbar container is bound first, initToolbar can then use it, and
        // showFragment runs with the extras already loaded.
        toolbarContainer = (ViewGroup) hasViews.findViewById(R.id.toolbar);
        initToolbar();
        showFragment();
    }

    private void readIntentExtras() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // Missing extras leave every field unchanged; each key below is copied only if the bundle
        // contains it.
        if (extras_ == null) {
            return;
        }
        if (extras_.containsKey("title")) {
            title = extras_.getString("title");
        }
        if (extras_.containsKey("fragmentClassName")) {
            fragmentClassName = extras_.getString("fragmentClassName");
        }
        // The boolean stored under "isHave" goes into showToolbar; if the key is absent,
        // showToolbar keeps whatever value it already had.
        if (extras_.containsKey("isHave")) {
            showToolbar = extras_.getBoolean("isHave");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }
}
