package com.calnelor.app.ojiasns.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.androidannotations.api.b.c;
import org.androidannotations.api.b_2;

/**
 * Binds the pager views after the layout is set; no instance state is saved or read.
 */
public final class MessageActivity_ extends MessageActivity implements org.androidannotations.api.b.a, org.androidannotations.api.b.b {

    private final c onViewChangedNotifier_ = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c previousNotifier = c.a(onViewChangedNotifier_);
        restoreState(savedInstanceState);
        // The local notifier is active only around super.onCreate, and the previous one is put
        // back afterwards.
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        setContentView(R.layout.activity_message);
    }

    private void restoreState(Bundle savedInstanceState_) {
        c.a((org.androidannotations.api.b.b) this);
    }

    @Override
    public void setContentView(int layoutResID) {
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
        // On the first back key-down, onBackPressed is called, and the key is still passed to
        // super.
        if (b_2.a() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void a(org.androidannotations.api.b.a hasViews) {
        // Views are assigned before setupViewPager, which uses both tabLayout and viewPager.
        toolbar_container = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        tabLayout = ((SmartTabLayout) hasViews.findViewById(R.id.viewpagertab));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.viewpager));
        initToolbar();
        setupViewPager();
    }
}
