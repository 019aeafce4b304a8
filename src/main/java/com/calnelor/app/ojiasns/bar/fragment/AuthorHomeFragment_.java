/*
 * Binds the author home fragment to its layout and arguments. In onCreate it registers on its own
 * change notifier and copies the "uid" argument into authorId before the parent's onCreate runs.
 * onViewCreated then triggers onViewChanged, which finds the list, refresh and empty views and
 * calls setupRecyclerView. View lookups go through the root view held from onCreateView until
 * onDestroyView, and return null outside that span.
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

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthorHomeFragment_
        extends AuthorHomeFragment
        implements HasViews, OnViewChangedListener
{
    private View rootView;
    private final OnViewChangedNotifier annotationState = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap routes registerOnViewChangedListener to this fragment's notifier and restores
        // the former one afterwards.
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(annotationState);
        bindAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousState);
    }

    @Override
    public View findViewById(int id) {
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // The user layout is inflated only if the parent returned no view.
            rootView = inflater.inflate(R.layout.fragment_bar_user, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void bindAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        setupToolbarScrollToTop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        annotationState.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.recyclerView);
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        refreshLayout = (RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        container = (FrameLayout) hasViews.findViewById(R.id.refresh_layout);

        // Called after the five fields are assigned, so the setup sees them.
        setupRecyclerView();
    }

    private void setupToolbarScrollToTop() {
        Bundle args = getArguments();
        if (args != null) {
            // The author id is read from the "uid" key here; without it, authorId stays 0.
            if (args.containsKey("uid")) {
                authorId = args.getLong("uid");
            }
        }
    }

}
