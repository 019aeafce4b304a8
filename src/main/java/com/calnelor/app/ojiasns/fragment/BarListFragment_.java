/*
 * Subclass of BarListFragment that ties it to fragment_bar_list, its arguments and its saved state
 * using AndroidAnnotations' view-change notifier. In onCreate, with its own notifier installed, it
 * registers as a listener, copies the "url" argument into listUrl and restores bars from the saved
 * bundle. After the view is created the notifier calls onViewChanged, which binds the refresh
 * views by id and runs setupRecyclerView. contentView_ holds the root view between onCreateView
 * and onDestroyView and is what findViewById searches.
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
import com.calnelor.app.ojiasns.model2.MyBar;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BarListFragment_
        extends BarListFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BarListFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so initFromBundle registers with it; the old notifier
        // returns after super.onCreate.
        OnViewChangedNotifier oldNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView() has cleared the view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating fragment_bar_list, not attached to container, when the
        // superclass returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bar_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropped before the superclass teardown so the destroyed view is not kept.
        contentView_ = null;
        super.onDestroyView();
    }

    private void initFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read on every create, so listUrl is set again after recreation too.
        restoreUrl();
        restoreBars(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, once contentView_ is set, so the lookups in
        // onViewChanged succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        container = ((FrameLayout) hasViews.findViewById(R.id.refresh_layout));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        // Called only after all five view fields are assigned.
        setupRecyclerView();
    }

    private void restoreUrl() {
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments or a "url" key, listUrl keeps its prior value, which is null on a
            // fresh instance.
            if (args.containsKey("url")) {
                listUrl = args.getString("url");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "items", the same key restoreBars reads.
        outState.putSerializable("items", bars);
    }

    private void restoreBars(Bundle bundle) {
        if (bundle != null) {
            // Unchecked cast of the saved list, which replaces the initial empty list.
            bars = ((ArrayList<MyBar>) bundle.getSerializable("items"));
        }
    }
}
