/*
 * Binds the bar post list to its layout, arguments, saved state and a local database. onCreate
 * registers on its own notifier and reads sortType and barId from the arguments. It then obtains
 * the shared database helper to build the reading-progress DAO and restores loadCount, barBooks
 * and posts, all before the parent's onCreate. onViewCreated triggers onViewChanged, which finds
 * the list views, wires the reply button to onNewPostClick and calls setupRecyclerView. onDestroy
 * releases the helper taken in onCreate, keeping the two calls paired.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.BarBooks;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BarFragment_
        extends BarFragment
        implements HasViews, OnViewChangedListener
{
    private View rootView;
    /**
     * Held from onCreate to onDestroy; each getHelper call must be matched by one releaseHelper
     * call.
     */
    private DatabaseHelper databaseHelper;

    private final OnViewChangedNotifier annotationState = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration inside bindAnnotations target this fragment's notifier;
        // the former notifier is restored after super.onCreate.
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(annotationState);
        bindAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousState);
    }

    @Override
    public View findViewById(int id) {
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // The main bar layout is inflated only if the parent returned no view.
            rootView = inflater.inflate(R.layout.fragment_bar_main, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void bindAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        setupToolbarScrollToTop();
        // getActivity is usable here because onCreate runs after the fragment is attached.
        databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            this.readProgressDao = new RuntimeExceptionDao<>(databaseHelper.getDao((BookReadProgress.class)));
        } catch (SQLException e) {
            Log.e("BarFragment_", "Could not create DAO bookReadDao", e);
        }
        // Restoring comes after the argument reads; the two set different fields, so neither
        // overwrites the other.
        restoreBarState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        annotationState.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = (RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.recyclerView);
        container = (FrameLayout) hasViews.findViewById(R.id.refresh_layout);
        {
            View view = hasViews.findViewById(R.id.reply);
            // A null lookup leaves the reply action without a listener instead of failing.
            if (view!= null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        BarFragment_.this.onNewPostClick(view);
                    }
                });
            }
        }

        // Runs after the five view fields are assigned, so the list setup can use them.
        setupRecyclerView();
    }

    private void setupToolbarScrollToTop() {
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys leave sortType and barId at their current values.
            if (args.containsKey("essenceType")) {
                sortType = args.getInt("essenceType");
            }
            if (args.containsKey("barId")) {
                barId = args.getLong("barId");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the helper obtained in onCreate before the parent's onDestroy runs.
        OpenHelperManager.releaseHelper();
        this.databaseHelper = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // loadCount is stored under the key "bookTagIndex", and the lists under "barBooks" and
        // "postList"; restoreBarState reads them back under the same keys.
        outState.putInt("bookTagIndex", loadCount);
        outState.putSerializable("barBooks", barBooks);
        outState.putSerializable("postList", posts);
    }

    private void restoreBarState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // getInt returns 0 for a missing key and the getSerializable calls return null, so a
            // state missing entries resets those fields.
            loadCount = savedInstanceState.getInt("bookTagIndex");
            barBooks = ((BarBooks) savedInstanceState.getSerializable("barBooks"));
            posts = (ArrayList) savedInstanceState.getSerializable("postList");
        }
    }

}
