/*
 * Subclass of StackFragment that wires its views and saved state through the AndroidAnnotations
 * view-change notifier. onCreate installs this fragment's notifier while it registers itself as
 * listener and restores dataList, originalDataList and category, then puts back the previous
 * notifier. onCreateView inflates fragment_bookstack when the parent returns no view, and
 * onViewCreated fires the notifier so onViewChanged assigns the refresh views and calls
 * setupRecyclerView. onSaveInstanceState writes the same three fields that restoreFields reads.
 */
package com.calnelor.app.ojiasns.bookstack.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.model2.BaseModel;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class StackFragment_
        extends StackFragment
        implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in injectAndRestore attach to
        // onViewChangedNotifier_; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectAndRestore(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when rootView is null.
        return (rootView == null) ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bookstack, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void injectAndRestore(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreFields(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment as the view finder.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        emptyView = (View) finder.findViewById(R.id.refresh_layout_load);
        recyclerView = ((RecyclerView) finder.findViewById(R.id.recyclerView));
        refreshLayout = ((RefreshPtrFrameLayout) finder.findViewById(R.id.refresh_ptr_layout));
        container = ((FrameLayout) finder.findViewById(R.id.refresh_layout));
        footerContainer = finder.findViewById(R.id.refresh_layout_empty);
        // Runs after every view field is assigned, since setupRecyclerView may use them.
        setupRecyclerView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("dataList", dataList);
        outState.putSerializable("oDataList", originalDataList);
        outState.putString("mCategory", category);
    }

    private void restoreFields(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Restoring happens before super.onCreate, so StackFragment sees the restored lists.
            dataList = ((ArrayList<BaseModel> ) savedInstanceState.getSerializable("dataList"));
            originalDataList = ((ArrayList<BaseModel> ) savedInstanceState.getSerializable("oDataList"));
            category = (savedInstanceState.getString("mCategory"));
        }
    }

}
