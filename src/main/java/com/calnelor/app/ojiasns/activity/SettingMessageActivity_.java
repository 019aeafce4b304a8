/*
 * Wraps SettingMessageActivity with its view wiring. onCreate builds the UserPreferences object,
 * registers this activity for view-change callbacks and then inflates activity_setting_message.
 * Every setContentView overload fires the notifier, which calls onViewChanged. That method binds
 * the toolbar container, the four Toggle fields and the wrapper group, and hooks the shield view's
 * click to shieldWrapper. Only then does it run initToolbar and initToggles, so both can rely on
 * the bound fields.
 */
package com.calnelor.app.ojiasns.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.Toggle;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingMessageActivity_ extends SettingMessageActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier as the current one so that the registration in init_
        // lands on it; the previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_setting_message);
    }

    private void init_(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, and well before onViewChanged runs initToggles.
        this.userSettings = new UserPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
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
        // keyCode 4 is KeyEvent.KEYCODE_BACK. On SDK levels below 5 a first, non-repeated back
        // press is routed to onBackPressed, and the key is still passed to the parent afterwards.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == 4) && ((event.getRepeatCount() ==0))) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.toolbarContainer = ((ViewGroup) finder.findViewById(R.id.toolbar));
        this.reciverToggle = ((Toggle) finder.findViewById(R.id.reciver));
        this.mentionToggle = ((Toggle) finder.findViewById(R.id.mentionExt));
        this.allowToggle = ((Toggle) finder.findViewById(R.id.notify_message_voice));
        this.shieldToggle = ((Toggle) finder.findViewById(R.id.notify_message));
        this.shieldWrapper = ((ViewGroup) finder.findViewById(R.id.notify_message_voice_layout));
        {
            // The shield view may be absent from the layout, in which case no click handler is
            // attached.
            View view = finder.findViewById(R.id.shield);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingMessageActivity_.this.shieldWrapper(view);
                    }
                });
            }
        }
        initToolbar();
        initToggles();
    }

}
