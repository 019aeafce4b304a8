/*
 * Wires up the parent drawer fragment's labels, click handlers and session DAO through
 * AndroidAnnotations' notifier. onCreate makes this fragment's notifier the current one, registers
 * itself on it, opens the shared ORM helper and builds sessionDao before the parent's onCreate
 * runs. onCreateView keeps the root view so findViewById can search it. onViewCreated fires the
 * notifier, whose onViewChanged looks up the views, attaches both click handlers and then calls
 * setupViews. The helper taken in onCreate is released in onDestroy.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.SessionDao;
import com.calnelor.app.ojiasns.message.entity.Session;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds BarRightDrawerLayoutFragment's views, clicks and session DAO, in the form of the other
 * generated fragments.
 */
public final class BarRightDrawerLayoutFragment_ extends BarRightDrawerLayoutFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Owned by this fragment: onCreate registers onViewChanged on it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Null before onCreateView and after onDestroyView; findViewById searches only this tree.
     */
    private View contentView_;
    /**
     * One reference to OpenHelperManager's shared helper, held from onCreate until onDestroy
     * releases it.
     */
    private DatabaseHelper databaseHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Done before super.onCreate so the parent's onCreate can already use sessionDao.
        databaseHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            sessionDao = new SessionDao(databaseHelper_.getDao(Session.class));
        } catch (SQLException e) {
            Log.e("BarRightDrawerLayoutFragment_", "Could not create DAO sessionDao", e);
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Gives null instead of throwing when no view exists, so the null checks in onViewChanged
        // skip binding.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; the layout is inflated only when the parent returns null, not
        // attached, since the container adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bar_right_drawer, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops the old tree so the fragment does not hold it while it outlives its view.
        contentView_ = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with getHelper in onCreate; each getHelper needs exactly one release.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After super, so the parent's own onViewCreated runs first; this fragment is the
        // HasViews, so lookups go through contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either label is null when the layout lacks its id.
        postsLabel = (TextView) hasViews.findViewById(R.id.posts_label);
        unreadCount = (TextView) hasViews.findViewById(R.id.unread_count);
        View posts = hasViews.findViewById(R.id.posts);
        // A layout without this id simply gets no handler.
        if (posts != null) {
            posts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPostsClick(view);
                }
            });
        }
        View shortcut = hasViews.findViewById(R.id.add_shortcut);
        if (shortcut != null) {
            shortcut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onShortcutClick(view);
                }
            });
        }
        // Runs last, once both labels and click handlers are in place.
        setupViews();
    }
}
