/*
 * Extends BookShelfFragment with AndroidAnnotations view binding and an OrmLite database setup
 * tied to the fragment lifecycle. onCreate makes this instance's notifier current, registers the
 * fragment as its listener, opens the database helper and builds bookshelfDao, then restores the
 * earlier notifier before returning. onCreateView keeps the root view in contentView_, which
 * findViewById searches. onViewCreated fires the notifier so onViewChanged binds the list widgets
 * and calls setupRecyclerView. onDestroy releases the helper taken in onCreate.
 */
package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.model.Bookshelf;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookShelfFragment_
    extends BookShelfFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives this fragment as its listener during onCreate and is fired from onViewCreated each
     * time a view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in initDatabase goes to whichever notifier is current, so the swap must
        // come first; the previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initDatabase(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so lookups yield null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private View contentView_;

    private DatabaseHelper dbHelper_;

    private void initDatabase(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each getHelper call here is paired with the releaseHelper in onDestroy; onAttach has
        // already run by onCreate, so getActivity() is usable.
        dbHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            bookshelfDao = new RuntimeExceptionDao<>(dbHelper_.getDao(Bookshelf.class));
        } catch (SQLException e) {
            Log.e("BookShelfFragment_", "Could not create DAO bookshelfDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = (android.widget.FrameLayout) hasViews.findViewById(R.id.refresh_layout);
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        recyclerView = (android.support.v7.widget.RecyclerView) hasViews.findViewById(R.id.recyclerView);
        refreshLayout = (com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        setupRecyclerView();
    }

    @Override
    public void onDestroy() {
        OpenHelperManager.releaseHelper();
        dbHelper_ = null;
        super.onDestroy();
    }

}
