/*
 * Adds view binding, intent-extra reading and tab-state saving to SignRankActivity. During
 * onCreate, init_ registers for view callbacks, copies the barId, authorId and tab extras into
 * fields, and restores selectedTabId from a saved bundle, all before activity_sign_rank is
 * inflated. Inflating triggers onViewChanged, which binds the pager and tab group, wires the back
 * button and calls setupViews. As a result, setupViews finds the extras and the restored id
 * already in place.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.Intent;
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

public final class SignRankActivity_ extends SignRankActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ attaches to whichever notifier is current, so
        // this one is swapped in first and the earlier one is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_sign_rank);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readIntentExtras();
        restoreTabId(savedInstanceState);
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
        if (SdkVersionHelper.getSdkInt() < 5) {
            // For the back key (keyCode 4) on SDK levels below 5, a first press calls
            // onBackPressed, and the event still goes to the parent.
            if ((keyCode == 4) && ((event.getRepeatCount() ==0))) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.viewPager = ((ViewPager) finder.findViewById(R.id.viewpager));
        this.tabGroup = ((RadioGroup) finder.findViewById(R.id.tab_group));
        {
            View view = finder.findViewById(R.id.toolbar_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SignRankActivity_.this.onBackClick(view);
                    }
                });
            }
        }
        setupViews();
    }

    /**
     * Only keys present in the extras overwrite fields; absent ones keep their Java default of 0.
     */
    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("barId")) {
                this.barId = extras_.getLong("barId");
            }
            if (extras_.containsKey("authorId")) {
                this.authorId = extras_.getLong("authorId");
            }
            if (extras_.containsKey("tab")) {
                this.initialTab = extras_.getInt("tab");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent refreshes the fields only; setupViews is not rerun here.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the checked tab's view id, which restoreTabId reads back on the next creation.
        savedInstanceState.putInt("tabId", selectedTabId);
    }

    private void restoreTabId(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // getInt returns 0 when the key is absent, the same value as no selection.
            selectedTabId = savedInstanceState.getInt("tabId");
        }
    }

}
