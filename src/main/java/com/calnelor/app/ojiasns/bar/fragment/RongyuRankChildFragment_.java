/*
 * Binds views, arguments and saved state for RongyuRankChildFragment. In onCreate it registers as
 * a view-change listener and reads the "type" and "authorId" arguments into rankType and authorId.
 * It also restores rankList from saved state. Once the view exists, onViewCreated fires
 * onViewChanged, which binds the list, root and tips views and calls setupRecyclerView.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.RongyuRank;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RongyuRankChildFragment_ extends RongyuRankChildFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier for the duration of injectAndInit, so the listener
        // registration lands on it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectAndInit(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView; otherwise it searches only
        // this fragment's content view.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ =
                super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The child-page layout is used only when the superclass supplies no view of its own.
            contentView_ = inflater.inflate(R.layout.fragment_main_rank_rongyu_child, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The view reference is dropped before the parent's teardown, so findViewById returns null
        // from then on.
        contentView_ = null;
        super.onDestroyView();
    }

    private void injectAndInit(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
        restoreState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the view source.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        container = (FrameLayout) hasViews.findViewById(R.id.refresh_layout);
        refreshLayout = (RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.recyclerView);
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        // rootLayout and tipsView are the views ensureHeaderView and the load callback rely on.
        rootLayout = (FrameLayout) hasViews.findViewById(R.id.root);
        tipsView = (TextView) hasViews.findViewById(R.id.tips);
        // Called only after every view field above is assigned.
        setupRecyclerView();
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Missing keys leave the defaults at 0; rankType 0 makes loadData send type 0.
        if (args != null) {
            if (args.containsKey("type")) {
                rankType = args.getInt("type");
            }
            if (args.containsKey("authorId")) {
                authorId = args.getLong("authorId");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Saves the current rows under "rankList" so restoreState can put them back.
        out.putSerializable("rankList", rankList);
    }

    private void restoreState(Bundle savedInstanceState) {
        // On recreation, the saved list replaces the empty list the field starts with.
        if (savedInstanceState != null)
            rankList = (ArrayList<RongyuRank>) savedInstanceState.getSerializable("rankList");
    }
}
