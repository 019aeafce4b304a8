package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.model2.BaseModel;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Concrete fragment that newInstance returns; binds views and owns the database helper.
 */
public final class StackFragment_
        extends StackFragment
        implements org.androidannotations.api.b.a, org.androidannotations.api.b.b {

    private final org.androidannotations.api.b.c onViewChangedNotifier_ = new org.androidannotations.api.b.c();
    private View contentView_;
    private DatabaseHelper databaseHelper;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the superclass view if it built one; otherwise inflates fragment_stack.
        contentView_ = super.a(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_stack, container, false);
        }
        return contentView_;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        // This fragment's notifier is installed during initialize so registrations reach it, then
        // the previous one is put back.
        org.androidannotations.api.b.c previousNotifier = org.androidannotations.api.b.c.a(this.onViewChangedNotifier_);
        this.initialize(savedInstanceState);
        super.a(savedInstanceState);
        org.androidannotations.api.b.c.a(previousNotifier);
    }

    private void initialize(Bundle savedInstanceState) {
        org.androidannotations.api.b.c.a(((org.androidannotations.api.b.b) this));
        // The helper obtained here is paired with the release call in v().
        databaseHelper = com.j256.ormlite.android.apptools.a.a(i(), DatabaseHelper.class);
        try {
            this.readProgressDao = new com.j256.ormlite.dao.s<>(databaseHelper.getDao(BookReadProgress.class));
        } catch (SQLException e) {
            // On failure readProgressDao stays null.
            Log.e(StackFragment_.class.getSimpleName(), "Could not create DAO bookReadDao", e);
        }
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Replaces the initial empty list; the result is null if the key is absent.
            dataList = ((ArrayList<BaseModel> ) savedInstanceState.getSerializable("dataList"));
            adsIdStr = savedInstanceState.getString("adsIdStr");
        }
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        onViewChangedNotifier_.a(((org.androidannotations.api.b.a) this));
    }

    @Override
    public void a(org.androidannotations.api.b.a holder) {
        // All view fields are bound before initViews runs.
        emptyText = holder.findViewById(R.id.empty_text);
        emptyLayout = holder.findViewById(R.id.layout_empty);
        recyclerView = ((RecyclerView)holder.findViewById(R.id.recycler_view));
        refreshView = ((RefreshPtrFrameLayout)holder.findViewById(R.id.refresh_view));
        contentLayout = ((FrameLayout)holder.findViewById(R.id.content_layout));
        initViews();
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putSerializable("dataList", dataList);
        outState.putString("adsIdStr", adsIdStr);
    }

    @Override
    public void f() {
        // After this, findViewById returns null.
        contentView_ = null;
        super.f();
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void v() {
        com.j256.ormlite.android.apptools.a.a();
        databaseHelper = null;
        super.v();
    }

}
