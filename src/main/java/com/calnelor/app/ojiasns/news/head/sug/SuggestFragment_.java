package com.calnelor.app.ojiasns.news.head.sug;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.news.bean.TieZiV3;

import java.util.ArrayList;

import org.androidannotations.api.b.b;
import org.androidannotations.api.b.c;

public final class SuggestFragment_ extends SuggestFragment implements org.androidannotations.api.b.a, b {

    private View fragmentView;

    private final c onViewChangedNotifier_ = new c();

    @Override
    public void a(Bundle savedInstanceState) {
        c previousNotifier = c.a(onViewChangedNotifier_);
        // Restores posts before super.a, so the adapter created later wraps the restored list.
        restoreState(savedInstanceState);
        super.a(savedInstanceState);
        c.a(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null once f() has cleared the view, so no view lookup reaches a destroyed
        // layout.
        return (fragmentView == null) ? null : fragmentView.findViewById(id);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        fragmentView = super.a(inflater, root, savedInstanceState);
        // Falls back to fragment_suggest when the superclass supplies no view.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_suggest, root, false);
        }
        return fragmentView;
    }

    @Override
    public void f() {
        fragmentView = null;
        super.f();
    }

    private void restoreState(Bundle savedInstanceState) {
        c.a((b) this);
        restorePosts(savedInstanceState);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        onViewChangedNotifier_.a((org.androidannotations.api.b.a) this);
    }

    @Override
    public void a(org.androidannotations.api.b.a hasViews) {
        container = (FrameLayout) hasViews.findViewById(R.id.refresh_layout);
        refreshLayout = (RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.recyclerView);
        // The fields must be assigned first, because setupRecyclerView runs on them.
        setupRecyclerView();

    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        // Must use the same key that restorePosts reads.
        outState.putSerializable("postList", posts);
    }

    private void restorePosts(Bundle savedInstanceState_) {
        if (savedInstanceState_ != null) {
            // If the bundle has no "postList", posts becomes null. onResult then returns early and
            // the adapter reports zero rows.
            posts = (ArrayList<TieZiV3>) savedInstanceState_.getSerializable("postList");
        }
    }
}
