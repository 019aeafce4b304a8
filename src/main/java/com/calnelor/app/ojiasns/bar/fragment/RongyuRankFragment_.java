/*
 * Binds views, arguments and saved state for RongyuRankFragment. It reads "authorId" from the
 * arguments and restores tabId on recreation. After the view is created, it binds the pager, the
 * tab group and the refresh views, then calls setupRecyclerView. setupPager is re-posted to the
 * main-thread handler, so the pager adapter is set only after the current message finishes.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RongyuRankFragment_ extends RongyuRankFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so posted work always runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        // The listener is registered while this fragment's notifier is installed; the previous
        // notifier is restored once super.onCreate returns.
        injectAndInit(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null outside the interval between onCreateView and onDestroyView.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // The pager layout is inflated only when the superclass returns no view.
            rootView = inflater.inflate(R.layout.fragment_main_rank_rongyu, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void injectAndInit(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readArguments();
        restoreState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fires onViewChanged, which assigns viewPager and tabGroup.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        refreshLayout = (RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        container = (FrameLayout) hasViews.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.recyclerView);
        viewPager = (ViewPager) hasViews.findViewById(R.id.rank_viewpager);
        tabGroup = (RadioGroup) hasViews.findViewById(R.id.tab_group);
        // Runs once every view field has been assigned.
        setupRecyclerView();
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Without the argument, authorId stays 0, and that is the value passed to each page.
        if (args != null && args.containsKey("authorId")) {
            authorId = args.getLong("authorId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Saves the selected tab id so restoreState can read it back.
        out.putInt("tabId", tabId);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key reads as 0, which syncTabSelection treats as the week tab.
            tabId = savedInstanceState.getInt("tabId");
        }
    }

    @Override
    public void setupPager() {
        // Posting defers the adapter and page listener until after the current main-thread
        // message, for example after initView has finished wiring the tab clicks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                RongyuRankFragment_.super.setupPager();
            }
        });
    }
}
