/*
 * Adds argument reading, state restore and view binding to the author gift list. During onCreate
 * it registers on its own notifier, copies the "authorId" argument into authorId and restores the
 * saved gift list, all before the parent's onCreate runs. After onViewCreated, the notifier calls
 * onViewChanged, which looks up the refresh layout, container, empty view and list, then calls
 * setupRecyclerView. findViewById answers from the root view kept only between onCreateView and
 * onDestroyView.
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

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthorGiftFragment_
        extends AuthorGiftFragment
        implements HasViews, OnViewChangedListener
{
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration below target it; the old one
        // is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        bindAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the parent supplies no view; this layout must contain every id
            // looked up in onViewChanged.
            contentView_ = inflater.inflate(R.layout.fragment_bar_user_post, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void bindAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        setupToolbarScrollToTop();
        restoreGiftRecords(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = (RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        container = (FrameLayout) hasViews.findViewById(R.id.refresh_layout);
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.recyclerView);

        // Runs after all five fields are set, because list setup reads them.
        setupRecyclerView();
    }

    private void setupToolbarScrollToTop() {
        Bundle args = getArguments();
        if (args != null) {
            // Without the key, authorId keeps its default of 0.
            if (args.containsKey("authorId")) {
                authorId = args.getLong("authorId");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current list under "items", which restoreGiftRecords reads back on recreation.
        outState.putSerializable("items", giftRecords);
    }

    private void restoreGiftRecords(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // With a saved state but no "items" entry this assigns null; getItemCount then reports
            // 0, and the next response recreates the list.
            giftRecords = (ArrayList) savedInstanceState.getSerializable("items");
        }
    }

}
