/*
 * Subclass of ChatDetailFragment that binds the timeline's views from fragment_bar_list using
 * AndroidAnnotations. onCreate makes this instance's notifier current while registerNotifier adds
 * the fragment as its listener, then restores the earlier notifier. onCreateView keeps the root
 * for findViewById. onViewCreated fires the notifier so onViewChanged assigns the container,
 * empty, footer, refresh and list views before setupRecyclerView.
 */
package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatDetailFragment_
    extends ChatDetailFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration targets the current notifier, so it has to run between this swap and the
        // restore.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null until onCreateView has run and again after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used when the superclass supplies no view; attachToRoot is false because the
            // fragment manager adds the view to the container.
            contentView_ = inflater.inflate(R.layout.fragment_bar_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private View contentView_;

    private void registerNotifier(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = (android.widget.FrameLayout) hasViews.findViewById(R.id.refresh_layout);
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        refreshLayout = (com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        recyclerView = (android.support.v7.widget.RecyclerView) hasViews.findViewById(R.id.recyclerView);
        setupRecyclerView();
    }

}
