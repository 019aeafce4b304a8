/*
 * Supplies what MessageFragment needs from outside: it creates the ReadStateStore, restores the
 * message list from saved state and binds the view fields. onCreate registers this fragment with
 * its own notifier before the parent's onCreate runs. Once onViewCreated runs, the notifier
 * triggers onViewChanged, which looks up the recycler view, refresh layout, loading, no-content
 * and content views and then calls setupRecyclerView. findViewById searches only the root view
 * kept by onCreateView.
 */
package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.model2.Message;
import com.calnelor.app.ojiasns.prefs.ReadStateStore;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageFragment_
    extends MessageFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init_(Bundle savedInstanceState) {
        messageStore = new ReadStateStore(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreMessages(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            // The fallback layout is inflated without attaching it, since the fragment manager
            // adds the returned view to the container itself.
            rootView_ = inflater.inflate(R.layout.fragment_pulltorefresh, container, false);
        }
        return rootView_;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound only after the parent has finished onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler_view));
        refreshLayout = ((com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout) hasViews.findViewById(R.id.fragment_pull_to_refresh_frame));
        emptyView = hasViews.findViewById(R.id.view_loading);
        footerContainer = hasViews.findViewById(R.id.view_no_content);
        container = ((FrameLayout) hasViews.findViewById(R.id.view_content));
        setupRecyclerView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the same key that restoreMessages reads in the next onCreate.
        savedInstanceState.putSerializable("messageList", messages);
    }

    private void restoreMessages(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Bundle.getSerializable returns null when the key is absent, so a saved bundle
            // without "messageList" leaves messages null.
            messages = ((ArrayList<Message> ) savedInstanceState.getSerializable("messageList"));
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the root makes findViewById return null until the next onCreateView.
        rootView_ = null;
        super.onDestroyView();
    }

    @Override
    public View findViewById(int id) {
        return (rootView_== null)?(null):(rootView_ .findViewById(id));
    }

}
