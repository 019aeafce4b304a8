/*
 * Wires CategoryFragment at runtime. onCreate registers this fragment for view-change callbacks
 * and copies the "categoryType" argument into categoryType. onCreateView supplies the layout, and
 * onViewCreated fires onViewChanged, which looks up the refresh views and the RecyclerView and
 * calls setupRecyclerView. All lookups go through rootView_.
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

public final class CategoryFragment_
    extends CategoryFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView, kept for findViewById and cleared in onDestroyView.
     */
    private View rootView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in registerHelper goes to this fragment's notifier. The previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored a view and again after onDestroyView clears it.
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view. Only when it returns null is fragment_category
        // inflated, without attaching it to container.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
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
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // This reads the "categoryType" argument. Without arguments or without that key,
        // categoryType keeps its value, which is 0 on a new instance.
        setupToolbarScrollToTop();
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
        refreshLayout = (RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        emptyView = (View) hasViews.findViewById(R.id.refresh_layout_load);
        footerContainer = (View) hasViews.findViewById(R.id.refresh_layout_empty);
        container = ((FrameLayout) hasViews.findViewById(R.id.refresh_layout));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        // Called last, after all five view fields are assigned.
        setupRecyclerView();
    }

    private void setupToolbarScrollToTop() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey("categoryType")) {
                categoryType = args.getInt("categoryType");
            }
        }
    }

}
