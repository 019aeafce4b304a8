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

/**
 * Subclass that inflates common_refresh_layout, binds its ids to the base-class fields and reads
 * the "type" argument.
 */
public final class ListDetailFragment_
        extends ListDetailFragment
        implements org.androidannotations.api.b.a, org.androidannotations.api.b.b {


    private View rootView_;

    private final org.androidannotations.api.b.c onViewChangedNotifier_ = new org.androidannotations.api.b.c();

    @Override
    public void a(Bundle savedInstanceState) {
        // previousNotifier is put back after super.a, so the swap lasts only for this call.
        org.androidannotations.api.b.c previousNotifier = org.androidannotations.api.b.c.a(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.a(savedInstanceState);
        org.androidannotations.api.b.c.a(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.a(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.common_refresh_layout, container, false);
        }
        return rootView_;
    }

    @Override
    public void f() {
        rootView_ = null;
        super.f();
    }

    private void injectExtras_(Bundle args) {
        org.androidannotations.api.b.c.a((org.androidannotations.api.b.b) this);
        // Extras are read before super.a runs, so type is already set when base setup happens.
        readExtras();
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    @Override
    public void a(org.androidannotations.api.b.a hasViews) {
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        refreshLayout = (RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        container = (FrameLayout) hasViews.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.recyclerView);
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        emptyText = (TextView) hasViews.findViewById(R.id.empty_text);
        // Both fields point at the same view, so hiding refreshLayout2 also hides the base
        // refreshLayout.
        refreshLayout2 = refreshLayout;
        // This is called only after every field above has been assigned.
        setupRecyclerView();
    }

    private void readExtras() {
        Bundle args = h();
        // Without arguments, type keeps its initial 0, the same value as TYPE_ALL.
        if (args == null) {
            return;
        }
        if (args.containsKey("type")) {
            type = args.getInt("type");
        }
    }

}
