/*
 * Subclass that supplies the view binding, database access and state saving for StackFragment.
 * During onCreate it registers itself with its own OnViewChangedNotifier, opens the ORMLite helper
 * and DAO, and restores dataList and adsIdStr. After onViewCreated, the notifier calls
 * onViewChanged, which looks up the views through the cached content view and then sets up the
 * RecyclerView. The content view reference is cleared in onDestroyView, so lookups return null
 * after that point.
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
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.model2.BaseModel;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StackFragment_
        extends StackFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private DatabaseHelper databaseHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when it provides one; otherwise fragment_stack is inflated
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_stack, container, false);
        }
        return contentView_;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration in initialize land on
        // onViewChangedNotifier_; the previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void initialize(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(((OnViewChangedListener) this));
        // The helper obtained here is paired with the release call in onDestroy().
        databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            this.readProgressDao = new RuntimeExceptionDao<>(databaseHelper.getDao(BookReadProgress.class));
        } catch (SQLException e) {
            Log.e(StackFragment_.class.getSimpleName(), "Could not create DAO bookReadDao", e);
        }
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Replaces dataList with the saved list; getSerializable yields null if the key is
            // absent.
            dataList = ((ArrayList<BaseModel> ) savedInstanceState.getSerializable("dataList"));
            adsIdStr = savedInstanceState.getString("adsIdStr");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, so views are bound right after the base class
        // has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void onViewChanged(HasViews holder) {
        // All view fields are bound before setupRecyclerView runs.
        emptyView = holder.findViewById(R.id.empty_text);
        footerContainer = holder.findViewById(R.id.layout_empty);
        recyclerView = ((RecyclerView)holder.findViewById(R.id.recycler_view));
        refreshLayout = ((RefreshPtrFrameLayout)holder.findViewById(R.id.refresh_view));
        container = ((FrameLayout)holder.findViewById(R.id.content_layout));
        setupRecyclerView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving requires every element of dataList to be Serializable, or writing the state
        // fails.
        outState.putSerializable("dataList", dataList);
        outState.putString("adsIdStr", adsIdStr);
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    @Override
    public View findViewById(int id) {
        // Lookups go through the view kept from onCreateView, and holder.findViewById in
        // onViewChanged relies on this.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onDestroy() {
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
        super.onDestroy();
    }

}
