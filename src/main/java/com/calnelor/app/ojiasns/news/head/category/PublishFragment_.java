/*
 * Wires PublishFragment at runtime. onCreate registers this fragment with its own notifier, and
 * onCreateView supplies fragment_category when the base class returns no view. onViewCreated then
 * fires onViewChanged, which binds the refresh views and the RecyclerView and calls
 * setupRecyclerView. No fragment arguments are read.
 */
package com.calnelor.app.ojiasns.news.head.category;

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

public final class PublishFragment_
    extends PublishFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView, used by findViewById and cleared in onDestroyView.
     */
    private View rootView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in registerHelper goes to this fragment's notifier until super.onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until a view is stored and again after onDestroyView clears it.
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the same fragment_category layout as the category list, without attaching
        // it to container.
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_category, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView, so lookups return null once the view is gone.
        rootView_ = null;
        super.onDestroyView();
    }

    private void registerHelper(Bundle savedInstanceState) {
        // Only registration happens here; unlike CategoryFragment_, there is no argument to copy.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, when rootView_ is already set, so the lookups in
        // onViewChanged can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = ((FrameLayout) hasViews.findViewById(R.id.refresh_layout));
        footerContainer = (View) hasViews.findViewById(R.id.refresh_layout_empty);
        emptyView = (View) hasViews.findViewById(R.id.refresh_layout_load);
        refreshLayout = (RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        // Called last, after all five view fields are assigned.
        setupRecyclerView();
    }

}
