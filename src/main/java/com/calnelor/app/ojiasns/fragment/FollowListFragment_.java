/*
 * Subclass of FollowListFragment that reads its arguments, opens the follow table through OrmLite,
 * restores its saved items and binds the list and search views with AndroidAnnotations. onCreate
 * makes this instance's notifier current and runs initFields. initFields registers the listener,
 * copies arguments, fetches the input method manager, builds userFollowDao and restores items;
 * onCreate then restores the earlier notifier. onViewCreated fires the notifier so onViewChanged
 * assigns the views and calls setupRecyclerView. onSaveInstanceState stores items for the next
 * restore, and onDestroy releases the database helper.
 */
package com.calnelor.app.ojiasns.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.UserFollowDao;
import com.calnelor.app.ojiasns.dao.model.UserFollow;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FollowListFragment_
    extends FollowListFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initFields must run while this notifier is current so the listener registration reaches
        // it; its work also completes before super.onCreate sees the fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_user_follow_list, container, false);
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

    private void initFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
        // getActivity() is used, so the fragment must already be attached, which holds during
        // onCreate.
        inputMethodManager = ((android.view.inputmethod.InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        // Reference-counted helper, released once in onDestroy().
        dbHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            // If getDao throws, the error is logged and userFollowDao is left unassigned by this
            // call.
            userFollowDao = new UserFollowDao(dbHelper_.getDao(UserFollow.class));
        } catch (SQLException e) {
            Log.e("FollowListFragment_", "Could not create DAO userFollowDao", e);
        }
        // Runs last, after the DAO exists; a null bundle on first creation leaves items as the
        // superclass set it.
        restoreItems(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = ((android.widget.FrameLayout) hasViews.findViewById(R.id.refresh_layout));
        recyclerView = ((android.support.v7.widget.RecyclerView) hasViews.findViewById(R.id.recyclerView));
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        refreshLayout = ((com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        searchInput = ((EditText) hasViews.findViewById(R.id.search_at));
        setupRecyclerView();
    }

    /**
     * Each key is copied only when present, so missing arguments leave the superclass's field
     * defaults; with no arguments bundle nothing changes.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey("hint")) {
                hint = args.getString("hint");
            }
            if (args.containsKey("targetUid")) {
                targetUid = args.getLong("targetUid");
            }
            if (args.containsKey("titleName")) {
                titleName = args.getString("titleName");
            }
            if (args.containsKey("url")) {
                url = args.getString("url");
            }
            if (args.containsKey("typeTo")) {
                typeTo = args.getInt("typeTo");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Balances the getHelper call made in initFields.
        OpenHelperManager.releaseHelper();
        dbHelper_ = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same items key that restoreItems reads; the list's elements must be
        // serializable for the bundle to hold it.
        outState.putSerializable("items", items);
    }

    private void restoreItems(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // The raw cast accepts whatever list was saved; a missing key gives null.
            items = ((ArrayList) savedInstanceState.getSerializable("items"));
        }
    }

}
