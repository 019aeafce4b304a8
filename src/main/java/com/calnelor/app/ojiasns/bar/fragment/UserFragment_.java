/*
 * Subclass of UserFragment that connects it to the AndroidAnnotations view-change notifier. During
 * onCreate it copies the "uid" argument into uid. onCreateView falls back to inflating
 * R.layout.fragment_bar_user when the parent returns no view. After onViewCreated, onViewChanged
 * looks up the refresh, list, empty and container views in the stored content view, assigns them
 * to the parent's fields, and then calls setupRecyclerView. Unlike the sibling subclasses here, it
 * keeps no list in the saved-instance bundle.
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

public final class UserFragment_
    extends UserFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserFragment_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // Same order as the other subclasses: swap in this instance's notifier, inject the
        // arguments before super.onCreate, then restore the earlier notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // Returns null whenever no content view is held, which is before onCreateView and after
        // onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bar_user, container, false);
        }
        return contentView_;
    }

    public void onDestroyView() {
        // Cleared before the parent's teardown so that later lookups cannot return views from the
        // discarded layout.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after the parent's onViewCreated has finished, so the view fields below
        // are filled at this point and not earlier.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews) {
        refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        footerContainer = ((View) hasViews.findViewById(R.id.refresh_layout_empty));
        emptyView = ((View) hasViews.findViewById(R.id.refresh_layout_load));
        container = ((FrameLayout) hasViews.findViewById(R.id.refresh_layout));
        // Called only after all five fields are assigned, so setup can rely on them.
        setupRecyclerView();
    }

    private void injectExtras_() {
        Bundle args = getArguments();
        if (args!= null) {
            // A missing "uid" key leaves uid at its initial value.
            if (args.containsKey("uid")) {
                uid = args.getLong("uid");
            }
        }
    }

}
