/*
 * Subclass that wires LandscapeActivity to the AndroidAnnotations view-change hooks. onCreate
 * first copies url and title from the intent, then sets activity_landscape. Each setContentView
 * overload notifies this activity, and onViewChanged then finds the player view and calls
 * initPlayer, so playback starts only once both the extras and the layout are in place. setIntent
 * copies the extras again but does not restart playback.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.MNViderPlayer;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LandscapeActivity_
    extends LandscapeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance. Every setContentView overload fires it, so onViewChanged runs after
     * each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so that registerOnViewChangedListener in init_
        // attaches to it. The previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is swapped back, but the overridden setContentView uses the
        // instance notifier directly, so onViewChanged still fires.
        setContentView(R.layout.activity_landscape);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate and before the layout is set, so url and title are ready when
        // initPlayer runs.
        configurePlayer();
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
        // Only below SDK 5 is Back forwarded to onBackPressed by hand, so the full-screen exit
        // applies there too. The key still goes to super afterwards.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looked up again on every content change, and initPlayer then starts playback with the
        // current url and title.
        this.player = ((MNViderPlayer) hasViews.findViewById(R.id.mn_videoplayer));
        initPlayer();
    }

    private void configurePlayer() {
        // Each key is copied only if present, so a missing key leaves the earlier value, which is
        // null on the first call.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("url")) {
                this.url = extras_.getString("url");
            }
            if (extras_.containsKey("title")) {
                this.title = extras_.getString("title");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Updates url and title only. A video that is already playing keeps its source until
        // initPlayer runs again.
        super.setIntent(newIntent);
        configurePlayer();
    }

}
