/*
 * Connects GiftRankMainActivity to its layout and state. It reads the authorId and giftId extras,
 * restores tabId from saved state, then sets the content view. That change notice binds the
 * toolbar container, pager, radio group and back button before initToolbar and setupPager run.
 * Views are bound only once setContentView is called, so anything that needs them must come after
 * it.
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

public final class GiftRankMainActivity_ extends GiftRankMainActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
        restoreTabId(savedInstanceState);
    }

    private void injectExtras() {
        Bundle _extras_ = getIntent().getExtras();
        if (_extras_ != null) {
            if (_extras_.containsKey("authorId")) {
                authorId = ((long) _extras_.getLong("authorId"));
            }
            if (_extras_.containsKey("giftId")) {
                giftId = ((long) _extras_.getLong("giftId"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The library keeps one current notifier in static state. Swapping in this instance's
        // notifier makes the registration in init_ attach to it, and the previous one is put back
        // once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored. The override below notifies this instance's own
        // notifier field directly, so binding still reaches onViewChanged.
        setContentView(R.layout.activity_gift_rank_main);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so onViewChanged rebinds the fields whenever the
        // content view is replaced.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads its extras. A key absent from it leaves the earlier value in
        // place.
        injectExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tabId", tabId);
    }

    private void restoreTabId(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            tabId = savedInstanceState.getInt("tabId");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5, a first, non-repeated Back press is routed to onBackPressed. The default
        // key handling still runs afterwards.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.root));
        viewPager = ((NonMotionViewPager) hasViews.findViewById(R.id.viewPager));
        radioGroup = ((RadioGroup) hasViews.findViewById(R.id.radioGroup));
        View view_back = hasViews.findViewById(R.id.back);
        // The layout may lack a back view, in which case no click handler is set.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackClicked(view);
                }
            }

            );
        }
        initToolbar();
        setupPager();
    }

}
