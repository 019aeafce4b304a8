/*
 * Supplies SignRankFragment with its arguments, its saved list and its views. onCreate swaps in
 * this fragment's own notifier and registers on it, reads barId and type from the arguments and
 * restores rankList, all before the parent's onCreate runs. onCreateView keeps the root view so
 * findViewById can search it. onViewCreated fires the notifier, and onViewChanged binds the views,
 * including the tips text and the root layout, and then calls setupRecyclerView.
 */
package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.model2.SignRankBean;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignRankFragment_ extends SignRankFragment implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is replaced only for the span of onCreate, so the registration in
        // initInjections lands on this fragment's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        this.initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return this.rootView == null ? null : this.rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        // fragment_sign_rank is inflated only when the parent returns no view.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_sign_rank, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        this.rootView = null;
        super.onDestroyView();
    }

    private void initInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.readArguments();
        this.restoreRanks(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.recyclerView = (RecyclerView) hasViews.findViewById(R.id.recyclerView);
        this.emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        this.footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        this.refreshLayout = (RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        this.container = (FrameLayout) hasViews.findViewById(R.id.refresh_layout);
        this.rankTipsView = (TextView) hasViews.findViewById(R.id.tips);
        // rootLayout has to be bound, because ensureMeasureView inflates its hidden measuring row
        // into it.
        this.rootLayout = (FrameLayout) hasViews.findViewById(R.id.root);
        this.setupRecyclerView();
    }

    private void readArguments() {
        Bundle args_ = this.getArguments();
        // If the arguments or these keys are missing, barId and rankType stay at 0.
        if (args_ != null) {
            if (args_.containsKey("barId")) {
                this.barId = args_.getLong("barId");
            }

            if (args_.containsKey("type")) {
                this.rankType = args_.getInt("type");
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by restoreRanks under the same "rankList" key, which replaces rankItems when
        // the fragment is recreated.
        outState.putSerializable("rankList", rankItems);
    }

    private void restoreRanks(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            rankItems = (ArrayList<SignRankBean>) savedInstanceState.getSerializable("rankList");
        }
    }
}
