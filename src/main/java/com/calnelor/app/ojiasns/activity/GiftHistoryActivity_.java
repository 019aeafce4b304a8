/*
 * Binds GiftHistoryActivity to its layout and views. onCreate registers this activity with
 * viewNotifier during injection and the parent's onCreate, restores the previous notifier, and
 * then inflates activity_gift_history. Each setContentView overload fires onViewChanged, which
 * binds the toolbar container, the empty view, the list and the refresh layout, then runs
 * initToolbar and setupList. setupList starts the first load, so it must come after the view
 * fields are set.
 */
package com.calnelor.app.ojiasns.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GiftHistoryActivity_
        extends GiftHistoryActivity
        implements HasViews, OnViewChangedListener {


    /**
     * Notifier private to this activity; it delivers content changes to onViewChanged.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is swapped back after the parent's onCreate, so only registrations
        // made during setup attach here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_gift_history);
    }

    private void initInjection(Bundle savedInstanceState) {

        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the content is set lets onViewChanged look up views in the new
        // hierarchy.
        viewNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API level 5 a first, non-repeated back press calls onBackPressed by hand, and the
        // key still reaches the superclass.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four view fields are bound before setupList, which uses recyclerView and
        // refreshLayout right away and whose callbacks use emptyView.
        toolbarContainer = (ViewGroup) hasViews.findViewById(R.id.toolbar);
        emptyView = hasViews.findViewById(R.id.empty);
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
        initToolbar();
        setupList();
    }
}
