/*
 * Page mode of the reader: a horizontal list with a PagerSnapHelper, so each fling settles on one
 * whole page. onCreate opens the database helper and the progress DAO before calling the base
 * onCreate, so showPage can save progress. onDestroy releases the helper.
 */
package com.calnelor.app.ojiasns.viewer.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

/**
 * Reading in page mode: one page fills the screen and the pages turn sideways. Like
 * ScrollFragment_, it holds the database helper from onCreate until onDestroy.
 */
public final class PagerFragment_ extends ReadBaseFragment {

    private DatabaseHelper databaseHelper;

    @Override
    int getOrientation() {
        // Read by ReadBaseFragment.onActivityCreated when it builds the layout manager.
        return LinearLayoutManager.HORIZONTAL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            progressDao = new RuntimeExceptionDao<>(databaseHelper.getDao(BookReadProgress.class));
        } catch (SQLException e) {
            // If the DAO can't be built, progressDao stays null and showPage skips saving, so
            // pages still show and turn.
            Log.e("PagerFragment_", "Could not create DAO progressDao", e);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        // Paints the list in the saved colour mode here, before onActivityCreated attaches the
        // adapter.
        getColorMode();
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
        super.onDestroy();
    }
}
