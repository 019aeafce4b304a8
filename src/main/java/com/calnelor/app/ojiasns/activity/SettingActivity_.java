/*
 * Subclass that binds the settings layout's views and clicks to the parent's fields and methods.
 * In onCreate it puts its own notifier in place around the parent's onCreate, then sets the
 * layout. Each setContentView variant calls onViewChanged, which finds the four view fields, wires
 * the six clickable rows, and runs initToolbar, initProtect and refreshCache in that order. All of
 * this happens inside onCreate, so aboutTv is bound before onResume calls updateVersionHint.
 */
package com.calnelor.app.ojiasns.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 设置
 */
public final class SettingActivity_
        extends SettingActivity
        implements HasViews, OnViewChangedListener {

    
    /**
     * Gets this activity as its listener in initInjections and calls onViewChanged on each
     * notifyViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the registration from initInjections in this instance's notifier while the
        // parent's onCreate runs, then restores whichever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, which binds the fields that the parent's methods use.
        setContentView(R.layout.activity_setting);
    }
    
    private void initInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        // Below SDK level 5, a first Back press is routed to onBackPressed; the key still goes on
        // to the parent.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        protectWrapper = ((LinearLayout) hasViews.findViewById(R.id.protectWrapper));
        protectTv = ((TextView) hasViews.findViewById(R.id.protect));
        cacheSizeTv = ((TextView) hasViews.findViewById(R.id.cache_size));
        // aboutTv serves both as the version-hint label and as the click target of the about row.
        aboutTv = ((TextView) hasViews.findViewById(R.id.about));

        // Rows without a field are looked up only to attach a click, and each listener is added
        // only if its view exists.
        View view_feedback = hasViews.findViewById(R.id.feedback);
        if (view_feedback!= null) {
            view_feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_. this.feedback(view);
                }
            });
        }

        View view_cache = hasViews.findViewById(R.id.cache);
        if (view_cache!= null) {
            view_cache.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_. this.cache(view);
                }
            });
        }

        View view_message = hasViews.findViewById(R.id.message);
        if (view_message!= null) {
            view_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_. this.message(view);
                }
            });
        }

        View view_logout = hasViews.findViewById(R.id.logout);
        if (view_logout!= null) {
            view_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_. this.logout(view);
                }
            });
        }

        if (aboutTv!= null) {
            aboutTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_. this.about(view);
                }
            });
        }

        View view_account = hasViews.findViewById(R.id.account);
        if (view_account!= null) {
            view_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_. this.account(view);
                }
            });
        }

        // initProtect and refreshCache dereference protectWrapper, protectTv and cacheSizeTv, so
        // they must run after the lookups above.
        initToolbar();
        initProtect();
        refreshCache();
    }
}
