/*
 * Binds the rank screen for MainRankActivity: it reads the tab and authorId extras and any saved
 * selectedTabId before super.onCreate, then inflates activity_main_rank. Inflation notifies
 * viewBinder, and the resulting onViewChanged call assigns the pager, radio group and toolbar
 * views, wires the back button, then runs initToolbar followed by setupTabs. Only selectedTabId is
 * kept across recreation, under the key tabId.
 */
package com.calnelor.app.ojiasns.bar;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.viewpager.NonMotionViewPager;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainRankActivity_ extends MainRankActivity
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swapping in viewBinder makes the registration inside bindAndRestore attach to this
		// activity's notifier; the previous notifier is restored after super.onCreate.
		OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
		// Fields must be set before setContentView, since onViewChanged then calls setupTabs,
		// which reads tab and authorId.
		bindAndRestore(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousBinder);
		setContentView(R.layout.activity_main_rank);
	}

	private void bindAndRestore(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
		injectExtras();
		restoreState(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		viewBinder.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		viewBinder.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		viewBinder.notifyViewChanged((HasViews) this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Platforms older than API 5 do not route the back key to onBackPressed themselves
		if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && (event.getRepeatCount() == 0)) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// All three fields are assigned before initToolbar and setupTabs run, since setupTabs uses
		// viewPager and tabGroup.
		toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
		viewPager = ((NonMotionViewPager) hasViews.findViewById(R.id.viewpager));
		tabGroup = ((RadioGroup) hasViews.findViewById(R.id.tab_group));
		View toolbarBackView = hasViews.findViewById(R.id.toolbar_back);
		if (toolbarBackView != null) {
			toolbarBackView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MainRankActivity_.this.onToolbarBack(view);
				}
			});
		}
		initToolbar();
		setupTabs();
	}

	private void injectExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("tab")) {
				tab = extras.getInt("tab");
			}
			if (extras.containsKey("authorId")) {
				authorId = extras.getLong("authorId");
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Re-reads tab and authorId for the new intent; setupTabs is not run again, so this call
		// alone does not change the page shown.
		injectExtras();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saved as a radio id under tabId, the key restoreState reads back; a missing key reads as
		// 0, which refreshTab turns into the first tab.
		savedInstanceState.putInt("tabId", this.selectedTabId);
	}

	private void restoreState(Bundle onCreatedSavedInstanceState) {
		if (onCreatedSavedInstanceState != null) {
			this.selectedTabId = onCreatedSavedInstanceState.getInt("tabId");
		}
	}

}
