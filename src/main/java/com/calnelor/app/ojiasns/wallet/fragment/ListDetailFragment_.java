/*
 * Subclass that gives ListDetailFragment its layout, reads its type argument and binds the base
 * refresh views before list setup. Before super.onCreate runs, onCreate swaps in this fragment's
 * notifier, registers the fragment on it and reads the arguments. onViewCreated then fires the
 * notifier, so onViewChanged binds the fields and calls setupRecyclerView. findViewById searches
 * only the root kept between onCreateView and onDestroyView, and returns null outside that span.
 */
package com.calnelor.app.ojiasns.wallet.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListDetailFragment_
        extends ListDetailFragment
        implements HasViews, OnViewChangedListener {


    private View rootView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // previousNotifier is put back after super.onCreate, so the swap lasts only for this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            // The shared refresh layout is inflated only if the base class returns no view.
            rootView_ = inflater.inflate(R.layout.common_refresh_layout, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        rootView_ = null;
        super.onDestroyView();
    }

    private void injectExtras_(Bundle args) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Extras are read before super.onCreate runs, so type is already set when base setup happens.
        readExtras();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notified after super.onViewCreated, when rootView_ holds the inflated layout.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fills fields inherited from BaseRefreshFragment before setupRecyclerView is called.
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        refreshLayout = (RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        container = (FrameLayout) hasViews.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.recyclerView);
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        emptyText = (TextView) hasViews.findViewById(R.id.empty_text);
        // refreshLayout2 is the same object as refreshLayout, so hiding it in loadData hides the
        // pull layout that the base class holds.
        refreshLayout2 = refreshLayout;
        // Called last, once recyclerView and the other fields are set.
        setupRecyclerView();
    }

    private void readExtras() {
        Bundle args = getArguments();
        // With no arguments or no "type" key, type stays 0, which equals TYPE_ALL.
        if (args == null) {
            return;
        }
        if (args.containsKey("type")) {
            type = args.getInt("type");
        }
    }

}
