/*
 * Wires CategoryActivity at runtime. onCreate registers this activity for view-change callbacks
 * and reads the intent extra into categoryType. setContentView then inflates activity_category and
 * fires onViewChanged, which binds the toolbar and calls showCategory. Because the extras are read
 * before the layout is set, showCategory in this path sees the category from the launching intent.
 */
package com.calnelor.app.ojiasns.news.head.category;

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

public final class CategoryActivity_
    extends CategoryActivity
    implements HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this activity's own while init_ registers the
        // listener, so the registration lands on onViewChangedNotifier_. The previous notifier is
        // put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the notifier is restored. Every setContentView overload calls
        // notifyViewChanged, so each later layout change reruns onViewChanged and replaces the
        // fragment again.
        setContentView(R.layout.activity_category);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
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
        // Only below SDK level 5 does a first, non-repeated back press call onBackPressed here;
        // the event is still passed to super.onKeyDown afterwards.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        initToolbar();
        showCategory();
    }

    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no "categoryType" key, categoryType keeps its current value.
        if (extras_!= null) {
            if (extras_.containsKey("categoryType")) {
                categoryType = extras_.getInt("categoryType");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extra for a new intent but does not call showCategory, so the title and
        // fragment stay as they are until the layout is set again.
        super.setIntent(newIntent);
        readIntentExtras();
    }

}
