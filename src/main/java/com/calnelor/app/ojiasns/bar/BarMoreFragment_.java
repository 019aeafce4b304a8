/*
 * Wires BarMoreFragment into its lifecycle. onCreate copies the arguments into the fields before
 * the parent's onCreate. onCreateView keeps the parent's view, or inflates the layout if the
 * parent returns none. onViewCreated fires onViewChanged, which binds the refresh layout,
 * RecyclerView, container and state views and then calls setupRecyclerView. rootView backs
 * findViewById and is cleared in onDestroyView.
 */
package com.calnelor.app.ojiasns.bar;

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

public final class BarMoreFragment_
        extends BarMoreFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so lookups return null
        // instead of failing.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // The layout is inflated only when the parent supplies no view; attachToRoot is false
            // because the fragment manager attaches the view.
            rootView = inflater.inflate(R.layout.fragment_bar_more, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference as the view is torn down makes later findViewById calls return
        // null.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Arguments are read here, before super.onCreate, so authorId, bookId and categoryType are
        // set before any page load or row bind.
        setupToolbarScrollToTop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means onViewChanged looks up views in the hierarchy
        // onCreateView returned.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        container = ((FrameLayout) hasViews.findViewById(R.id.refresh_layout));
        // Runs last, once every view field above has been assigned.
        setupRecyclerView();
    }

    private void setupToolbarScrollToTop() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("authorId")) {
                // authorId is read as an int to match the putInt in BarMoreActivity; absent keys
                // leave the field's default.
                authorId = args.getInt("authorId");
            }
            if (args.containsKey("bookId")) {
                bookId = args.getLong("bookId");
            }
            if (args.containsKey("categoryType")) {
                categoryType = args.getString("categoryType");
            }
        }
    }

}
