/*
 * Subclass of StackClassifiedFragment built on the AndroidAnnotations view API. It inflates
 * fragment_bookstack when the parent returns no view, binds the refresh layout, container,
 * recycler view, empty view and footer container by id once the view exists, and then calls
 * setupRecyclerView. During onCreate it installs its own OnViewChangedNotifier, so the
 * registration in injectState attaches to this fragment. It also restores rawItems and
 * displayItems from the saved Bundle before the parent's onCreate runs, and saves both lists under
 * oDataList and dataList.
 */
package com.calnelor.app.ojiasns.bookstack.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class StackClassifiedFragment_ extends StackClassifiedFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the previous notifier back, so later registrations no longer reach this fragment's
        // helper.
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bookstack, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before calling super, so lookups during and after teardown return null.
        contentView_ = null;
        super.onDestroyView();
    }

    private void injectState(Bundle state) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        restoreLists(state);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged now that contentView_ is set and the lookups can find views.
        annotationHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = (RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        container = (FrameLayout) hasViews.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.recyclerView);
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        setupRecyclerView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("oDataList", rawItems);
        outState.putSerializable("dataList", displayItems);
    }

    private void restoreLists(Bundle state) {
        if (state != null) {
            // These casts are unchecked, and a missing key leaves the field null, which
            // getItemCount handles.
            rawItems = (ArrayList<Object>) state.getSerializable("oDataList");
            displayItems = (ArrayList<Object>) state.getSerializable("dataList");
        }
    }

}
