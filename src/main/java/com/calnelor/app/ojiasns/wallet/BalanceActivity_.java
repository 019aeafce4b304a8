/*
 * Extends BalanceActivity so that its views and startup are set up at runtime. onCreate installs
 * its own OnViewChangedNotifier while the base onCreate runs, then sets the activity_fragment
 * layout. Each setContentView overload fires that notifier, and the notifier calls onViewChanged
 * to find the toolbar container, set up the toolbar and show the balance fragment. Views therefore
 * exist only after a setContentView call, and each such call repeats that setup.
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

public final class BalanceActivity_
    extends BalanceActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in before init_ so that the listener registration inside
        // init_ attaches to this activity's notifier. The previous notifier is put back after the
        // base onCreate.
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
        // The notifier fires only after the layout is attached, so the findViewById calls in
        // onViewChanged can locate the inflated views.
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
        // Below SDK level 5, the first non-repeated Back press goes to onBackPressed, and the
        // event is still passed on to the base handler.
        if ((SdkVersionHelper.getSdkInt()<5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The toolbar container is bound before initToolbar and showBalanceFragment run, so both
        // of them work against the layout that was just inflated.
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        initToolbar();
        showBalanceFragment();
    }

}
