/*
 * Extends ListDetailActivity to bind its views, restore the selected tab and start the screen.
 * onCreate installs its own view-change notifier for the duration of the base onCreate, and init_
 * reads back any saved tabId during that time. It then sets the activity_consume_record layout.
 * Each setContentView overload triggers onViewChanged, which finds the toolbar, pager and tab
 * group and then calls initToolbar and initTabs. restoreTabId runs before any view exists, so the
 * restored tab is already in tabId when initTabs selects a page.
 */
package com.calnelor.app.ojiasns.wallet;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListDetailActivity_
    extends ListDetailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in first routes the registration inside init_ to this activity.
        // The previous notifier is restored once the base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_consume_record);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // If there is no saved bundle, tabId stays 0, and updateTabSelection later turns that into
        // the first tab.
        restoreTabId(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the layout is attached, so the view lookups in
        // onViewChanged succeed.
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
        // Below SDK level 5, the first non-repeated Back press is sent to onBackPressed before the
        // base key handling.
        if ((SdkVersionHelper.getSdkInt()<5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        // The pager and tab group must be bound before initTabs, because initTabs and
        // updateTabSelection call methods on both.
        viewPager = ((ViewPager) hasViews.findViewById(R.id.viewpager));
        tabGroup = ((RadioGroup) hasViews.findViewById(R.id.tab_group));
        initToolbar();
        initTabs();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving tabId lets restoreTabId reopen the same tab after recreation. A bundle without
        // this key reads back as 0, which means the first tab.
        outState.putInt("tabId", tabId);
    }

    private void restoreTabId(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            tabId = savedInstanceState.getInt("tabId");
        }
    }

}
