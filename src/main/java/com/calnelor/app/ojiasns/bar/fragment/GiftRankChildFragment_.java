/*
 * Connects GiftRankChildFragment to its views, arguments and saved state. onCreate reads the type,
 * authorId and giftId arguments and restores rankList. onCreateView inflates the gift rank layout
 * when the base class returns no view. onViewCreated then binds the container, recycler list,
 * refresh layout, empty view and footer, and calls setupRecyclerView. Lookups go through rootView,
 * so they return null once onDestroyView has run.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.bar.model.GiftRank;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class GiftRankChildFragment_ extends GiftRankChildFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Set between onCreateView and onDestroyView, and findViewById depends on it.
     */
    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
        restoreRankList(savedInstanceState);
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("type")) {
                rankType = ((int) args.getInt("type"));
            }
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
            rootView = inflater.inflate(R.layout.fragment_gift_rank, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier for the span of init_ and super.onCreate makes the
        // listener registration land on it. The old notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits for onViewCreated, because the views exist only after onCreateView
        // returns.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole list is saved as a Serializable under rankList, which needs every GiftRank in
        // it to be serializable.
        outState.putSerializable("rankList", rankList);
    }

    private void restoreRankList(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Replaces the list object rather than filling it, and runs inside onCreate before
            // super.onCreate.
            rankList = ((ArrayList<GiftRank> ) savedInstanceState.getSerializable("rankList"));
        }
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public View findViewById(int id) {
        // Searches only this fragment's own view tree.
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = ((FrameLayout) hasViews.findViewById(R.id.flContent));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.frame));
        emptyView = hasViews.findViewById(R.id.progress_loading);
        footerContainer = hasViews.findViewById(R.id.v_load_fail);
        setupRecyclerView();
    }

}
