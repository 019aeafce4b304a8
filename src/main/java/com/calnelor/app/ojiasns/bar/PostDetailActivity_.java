/*
 * Hosts a post's detail screen. onCreate reads the launching intent's extras into the inherited
 * fields and then sets the activity_fragment layout. Setting the layout fires the view-change
 * callback, which finds the toolbar, sets it up and shows the detail fragment. The notifier swap
 * around init_ and super.onCreate puts the listener registered in init_ on this activity's own
 * notifier, and every setContentView overload fires that notifier.
 */
package com.calnelor.app.ojiasns.bar;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PostDetailActivity_
    extends PostDetailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ has to run while this activity's notifier is current, so that its listener
        // registration is attached here. The previous notifier is put back right after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_fragment);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        inputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.annotationHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.annotationHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.annotationHelper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the platform does not call onBackPressed by itself, so a first,
        // non-repeated back press is routed to it by hand. The key event still reaches super
        // either way.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once the layout is in place, so the toolbar from that layout is bound before
        // initToolbar and showDetailFragment run.
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        initToolbar();
        showDetailFragment();
    }

    private void injectExtras_() {
        Bundle args = getIntent().getExtras();
        // Each key is read only if it is present, and a missing key leaves its field at its
        // current value. For example, an intent with only postId keeps floor, toComment and
        // position unchanged.
        if (args!= null) {
            if (args.containsKey("floor")) {
                floor = args.getBoolean("floor");
            }
            if (args.containsKey("toComment")) {
                toComment = args.getBoolean("toComment");
            }
            if (args.containsKey("position")) {
                position = args.getInt("position");
            }
            if (args.containsKey("postId")) {
                postId = args.getLong("postId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

}
