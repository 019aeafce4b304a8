/*
 * Adds view handling to ReplyFragment: it registers with its own OnViewChangedNotifier during
 * onCreate, inflates fragment_bar_list when the superclass returns no view, and in onViewCreated
 * binds the container, footer, empty view, RecyclerView and pull-to-refresh layout before calling
 * setupRecyclerView.
 */
package com.calnelor.app.ojiasns.fragment;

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

public final class ReplyFragment_ extends com.calnelor.app.ojiasns.fragment.ReplyFragment implements  HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public View findViewById(int id) {
        // Returns null while no view exists, so lookups before onCreateView or after onDestroyView
        // find nothing.
        return (rootView == null)? null: rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around injectAnnotations and super.onCreate so the
        // registration targets this fragment's notifier, then the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bar_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void injectAnnotations(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = (FrameLayout) hasViews.findViewById(R.id.refresh_layout);
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.recyclerView);
        refreshLayout = (RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);

        // Called only after every field above has been assigned.
        setupRecyclerView();
    }
}
