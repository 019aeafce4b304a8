/*
 * Connects GiftRecordFragment to its views, argument and saved state. onCreate reads the authorId
 * argument and restores the record list. onCreateView inflates the record list layout when the
 * base class returns no view. onViewCreated binds the refresh layout, recycler list, empty view,
 * container and footer, then calls setupRecyclerView. View lookups go through rootView and return
 * null after onDestroyView.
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
import com.calnelor.app.ojiasns.bar.model.GiftRecord;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class GiftRecordFragment_ extends GiftRecordFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Must run while this instance's notifier is installed, which onCreate arranges.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
        restoreRecordList(savedInstanceState);
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("authorId")) {
                authorId = ((long) args.getLong("authorId"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_record_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap scopes listener registration to this instance. The previous notifier
        // is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved whole under recordList, so each GiftRecord must be serializable. restoreRecordList
        // reads the same key.
        outState.putSerializable("recordList", records);
    }

    private void restoreRecordList(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // The saved list replaces the field's object. This happens inside onCreate, before
            // super.onCreate.
            records = ((ArrayList<GiftRecord> ) savedInstanceState.getSerializable("recordList"));
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base teardown so that findViewById stops reaching the old view tree.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public View findViewById(int id) {
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.frame));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        emptyView = hasViews.findViewById(R.id.progress_loading);
        container = ((FrameLayout) hasViews.findViewById(R.id.flContent));
        footerContainer = hasViews.findViewById(R.id.v_load_fail);
        // Runs only once the fields above are bound.
        setupRecyclerView();
    }

}
