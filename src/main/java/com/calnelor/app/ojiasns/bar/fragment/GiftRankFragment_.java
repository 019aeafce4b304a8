/*
 * Connects GiftRankFragment to its layout, arguments and saved state, and runs its setupPager on
 * the main thread. onCreate reads authorId and giftId and restores tabId. onCreateView inflates
 * the main rank layout when the base class gives no view. onViewCreated binds the pager, the radio
 * group and the base class's list views, then calls setupRecyclerView. setupPager is always posted
 * to a main-looper handler, so it runs on a later pass of the loop even when called from the main
 * thread.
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

public final class GiftRankFragment_ extends com.calnelor.app.ojiasns.bar.fragment.GiftRankFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Created in the constructor on the main looper, so posts from any thread land on the UI
     * thread.
     */
    private Handler mainHandler;
    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GiftRankFragment_() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setupPager() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Calls the parent's body directly, because calling setupPager here would post
                // again without end.
                GiftRankFragment_.super.setupPager();
            }

        }

        );
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
        restoreTabId(savedInstanceState);
    }

    /**
     * tabId is not an argument. It comes only from saved state.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("authorId")) {
                authorId = ((long) args.getLong("authorId"));
            }
            if (args.containsKey("giftId")) {
                giftId = ((long) args.getLong("giftId"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gift_rank_main, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes init_'s registration attach to it. The
        // earlier notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views exist only after onCreateView, so binding waits for this point.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under tabId and read back by restoreTabId when the fragment is recreated.
        outState.putInt("tabId", tabId);
    }

    private void restoreTabId(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            tabId = ((int) savedInstanceState.getInt("tabId"));
        }
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public View findViewById(int id) {
        // Returns null once onDestroyView has cleared rootView.
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = ((FrameLayout) hasViews.findViewById(R.id.flContent));
        refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.frame));
        footerContainer = hasViews.findViewById(R.id.v_load_fail);
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        emptyView = hasViews.findViewById(R.id.progress_loading);
        viewPager = ((ViewPager) hasViews.findViewById(R.id.rankViewPager));
        tabGroup = ((RadioGroup) hasViews.findViewById(R.id.radioGroup));
        setupRecyclerView();
    }

}
