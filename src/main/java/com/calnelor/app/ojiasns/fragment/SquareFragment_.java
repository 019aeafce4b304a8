/*
 * Binds SquareFragment's views from the fragment_square layout. onCreate registers this fragment
 * on its own OnViewChangedNotifier, which is swapped in only for that call. onCreateView keeps the
 * root view. onViewCreated fires the notifier, and onViewChanged assigns the refresh layout, the
 * search view and the list before it calls setupViews.
 */
package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SquareFragment_ extends SquareFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Searches only the kept content view, so it returns null before onCreateView and after
        // onDestroyView.
        return (this.contentView_ == null?null:this.contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView_ == null) {
            // The fragment_square layout is inflated only when the parent returns no view.
            this.contentView_ = inflater.inflate(R.layout.fragment_square, container, false);
        }

        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent's teardown, so findViewById stops returning views from the
        // destroyed hierarchy.
        this.contentView_ = null;
        super.onDestroyView();
    }

    private void initInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = (SwipeRefreshLayout) hasViews.findViewById(R.id.refresh_layout);
        searchView = (LinearLayout) hasViews.findViewById(R.id.search_view);
        listView = (RecyclerView) hasViews.findViewById(R.id.recyclerView);
        // Called only after all three fields are set, because setupViews uses each of them.
        this.setupViews();
    }
}
