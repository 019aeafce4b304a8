/*
 * Adds view binding, DAO setup and state saving to ShieldListFragment. Before the parent's
 * onCreate runs, onCreate registers the fragment on its own OnViewChangedNotifier, gets the
 * database helper, builds the UserShieldDao and restores the saved list. onCreateView keeps the
 * root view so that findViewById can search it. onViewCreated then fires the notifier, and
 * onViewChanged binds the base class's views and calls setupRecyclerView. The helper is released
 * in onDestroy.
 */
package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.UserBase;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.UserShieldDao;
import com.calnelor.app.ojiasns.dao.model.UserShield;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShieldListFragment_ extends ShieldListFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    private DatabaseHelper databaseHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only for the span of onCreate, so
        // registerOnViewChangedListener in initDao attaches this fragment to its own notifier; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initDao(savedInstanceState);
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
        // The fragment_shield layout is inflated only when the parent returns no view.
        if (this.contentView_ == null) {
            this.contentView_ = inflater.inflate(R.layout.fragment_shield, container, false);
        }

        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        this.contentView_ = null;
        super.onDestroyView();
    }

    private void initDao(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The helper taken here is released in onDestroy(). Each get needs a matching release.
        DatabaseHelper databaseHelper = this.databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);

        try {
            this.shieldDao = new UserShieldDao(databaseHelper.getDao(UserShield.class));
        } catch (SQLException e) {
            Log.e("ShieldListFragment_", "Could not create DAO userShieldDao", e);
        }

        restoreUsers(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs for each newly created view hierarchy, so these fields point at current views
        // before setupRecyclerView uses them.
        this.container = (FrameLayout)hasViews.findViewById(R.id.refresh_layout);
        this.recyclerView = (RecyclerView)hasViews.findViewById(R.id.recyclerView);
        this.emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        this.refreshLayout = (RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        this.footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        this.setupRecyclerView();
    }

    @Override
    public void onDestroy() {
        OpenHelperManager.releaseHelper();
        this.databaseHelper = null;
        super.onDestroy();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "items" and read back by restoreUsers, which replaces shieldedUsers when
        // the fragment is recreated.
        outState.putSerializable("items", shieldedUsers);
    }

    private void restoreUsers(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            shieldedUsers = (ArrayList<UserBase>) savedInstanceState.getSerializable("items");
        }
    }
}
