package com.calnelor.app.ojiasns.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.viewpager.NonMotionViewPager;

import org.androidannotations.api.b.c;
import org.androidannotations.api.b_2;

/**
 * Runs field restore and view binding around the base lifecycle of MainActivity.
 */
public final class MainActivity_ extends MainActivity implements org.androidannotations.api.b.a, org.androidannotations.api.b.b {

    private final c onViewChangedNotifier_ = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c previousNotifier = c.a(onViewChangedNotifier_);
        // Saved fields are restored before super.onCreate and before the layout is set, so
        // selectTab later sees the saved tabId.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        setContentView(R.layout.activity_main);
    }

    private void restoreState(Bundle savedInstanceState_) {
        c.a((org.androidannotations.api.b.b) this);
        readSavedState(savedInstanceState_);
    }

    @Override
    public void setContentView(int layoutResID) {
        // onViewChangedNotifier_ is passed this only after the layout is attached, so the lookups
        // by id in a(...) can find the views.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (b_2.a() < 5) {
            // Only the first key-down of a back press (repeat count 0) calls onBackPressed, and
            // the key is still passed on to super.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void a(org.androidannotations.api.b.a hasViews) {
        // All views are assigned before initToolbar and setupViews, which use toolbar_container,
        // tab_group and viewpager.
        toolbar_container = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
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
        // These keys must match the ones read in readSavedState.
        bundle.putLong("messageCount", messageCount);
        bundle.putLong("taskFlag", taskFlag);
        bundle.putInt("tabId", tabId);
    }

    private void readSavedState(Bundle savedInstanceState) {
        // A null bundle means a fresh start: fields stay 0, and selectTab then picks the default
        // tab.
        if (savedInstanceState != null) {
            messageCount = savedInstanceState.getLong("messageCount");
            taskFlag = savedInstanceState.getLong("taskFlag");
            tabId = savedInstanceState.getInt("tabId");
        }
    }
}
