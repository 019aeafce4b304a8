/*
 * Adds state restore, layout inflation and view binding to the suggestion feed fragment. onCreate
 * registers this fragment as the view listener and restores the saved posts before the base class
 * runs. onCreateView supplies the fragment_suggest layout when the base class returns none.
 * onViewCreated then triggers onViewChanged, which assigns the list's views and calls
 * setupRecyclerView. The posts list is saved into the state bundle so it survives recreation.
 */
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

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SuggestFragment_ extends SuggestFragment implements HasViews, OnViewChangedListener {

    private View fragmentView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Restores posts before super.onCreate, so the adapter created later wraps the restored list.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null once onDestroyView() has cleared the view, so no view lookup reaches a destroyed
        // layout.
        return (fragmentView == null) ? null : fragmentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // Uses the base class's view when it returns one, and otherwise inflates fragment_suggest
        // without attaching it, since the fragment manager attaches the returned view.
        fragmentView = super.onCreateView(inflater, root, savedInstanceState);
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_suggest, root, false);
        }
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base teardown so lookups made during it already return null.
        fragmentView = null;
        super.onDestroyView();
    }

    private void restoreState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        restorePosts(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after the base class has handled the new view, so the fields are
        // set before anything reads them.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Assigns the containers, refresh layout, empty and footer views, and the list, then lets
        // the base class configure the list with them.
        container = (FrameLayout) hasViews.findViewById(R.id.refresh_layout);
        refreshLayout = (RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.recyclerView);
        setupRecyclerView();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole post list is stored as a Serializable under "postList", which is the key
        // restorePosts reads.
        outState.putSerializable("postList", posts);
    }

    private void restorePosts(Bundle savedInstanceState_) {
        if (savedInstanceState_ != null) {
            // On recreation, the saved list replaces the field's initial empty list; on a first
            // start the field is left as it is.
            posts = (ArrayList<TieZiV3>) savedInstanceState_.getSerializable("postList");
        }
    }
}
