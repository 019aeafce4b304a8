package com.calnelor.app.ojiasns.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.b.c;
import org.androidannotations.api.b_2;

/**
 * Hosts MyActivity in the single-fragment layout.
 */
public final class MyActivity_ extends MyActivity implements org.androidannotations.api.b.a, org.androidannotations.api.b.b {

    private final c onViewChangedNotifier_ = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c previousNotifier = c.a(onViewChangedNotifier_);
        restoreState(savedInstanceState);
        // The local notifier is swapped in only around super.onCreate, and the previous one is
        // restored afterwards.
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        // Setting the layout here leads to a(...), which binds the toolbar and adds the fragment.
        setContentView(R.layout.activity_fragment);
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
        // The first back key-down calls onBackPressed, and the event still reaches super.
        if (b_2.a() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void a(org.androidannotations.api.b.a hasViews) {
        // toolbar_container is set before initToolbar and setupFragment, which both touch the
        // toolbar.
        toolbar_container = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        initToolbar();
        setupFragment();
    }
}
