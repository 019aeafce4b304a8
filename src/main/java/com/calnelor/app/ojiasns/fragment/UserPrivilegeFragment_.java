/*
 * Wires the layout and views into the base fragment's fields and keeps items across state saves.
 * onCreate swaps in its own notifier while init_ registers this fragment and restores items, then
 * puts the previous notifier back. onCreateView inflates fragment_user_privilege when the base
 * returns no view. onViewCreated fires the notifier, so onViewChanged looks up the views and calls
 * setupRecyclerView.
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
import com.calnelor.app.ojiasns.model2.ItemType;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class UserPrivilegeFragment_ extends UserPrivilegeFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ attach to this instance's notifier; putting the
        // previous notifier back leaves any outer one unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, since lookups go through
        // rootView only.
        return (rootView == null) ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user_privilege, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference stops the fragment from holding a destroyed view tree and makes
        // later lookups return null.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreItems(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every base field is assigned before setupRecyclerView runs.
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        container = ((FrameLayout) hasViews.findViewById(R.id.refresh_layout));
        setupRecyclerView();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The key must match the one read in restoreItems.
        state.putSerializable("items", items);
    }

    private void restoreItems(Bundle state) {
        if (state != null) {
            // The saved list object replaces the field; if the key is absent, items becomes null,
            // which getItemCount and onResume both check for.
            items = ((ArrayList<ItemType> ) state.getSerializable("items"));
        }
    }

}
