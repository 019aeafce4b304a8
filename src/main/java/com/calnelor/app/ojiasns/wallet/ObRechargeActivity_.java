/*
 * Extends ObRechargeActivity so that its views and startup are set up at runtime. While the base
 * onCreate runs, this activity's own OnViewChangedNotifier is the current one, so the registration
 * in init_ lands on it. After that the activity_fragment layout is set. Every setContentView
 * overload then fires onViewChanged, which binds the toolbar container, calls initToolbar and
 * shows the recharge fragment. The fragment is therefore placed only after a layout exists, and
 * again after each later setContentView.
 */
package com.calnelor.app.ojiasns.wallet;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ObRechargeActivity_
    extends ObRechargeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is held and restored after the base onCreate, so the swap is
        // limited to this activity's setup.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_fragment);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification follows the layout change, so onViewChanged only ever looks up views
        // that are already attached.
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
        // Below SDK level 5, a first, non-repeated Back press also triggers onBackPressed. The
        // base handler still receives the event.
        if ((SdkVersionHelper.getSdkInt()<5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The toolbar container is bound before initToolbar and showRechargeFragment so both run
        // against the inflated layout.
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        initToolbar();
        showRechargeFragment();
    }

}
