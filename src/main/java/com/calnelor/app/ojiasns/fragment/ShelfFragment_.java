/*
 * Wires ShelfFragment into the Android lifecycle. Before the base onCreate runs, it opens the
 * ORMLite database helper, builds the DAOs and restores both book lists from saved state. Once the
 * view exists, onViewChanged binds the base class view fields and emptyLayout, hooks the stack
 * button to openStack and sets up the RecyclerView. refreshItemFlags is moved onto
 * BackgroundExecutor, and onDestroy releases the database helper taken in onCreate.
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
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShelfFragment_
		extends ShelfFragment
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	private View contentView_;

	private DatabaseHelper databaseHelper_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// While onViewChangedNotifier_ is current, initDaos registers this fragment with it, so
		// the notify in onViewCreated reaches onViewChanged. The previous notifier is put back
		// afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		initDaos(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Returns null before onCreateView and after onDestroyView.
		if (contentView_ == null) {
			return null;
		}
		return contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// Falls back to fragment_main_shelf when the base class supplies no view.
			contentView_ = inflater.inflate(R.layout.fragment_main_shelf, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		contentView_ = null;
		super.onDestroyView();
	}

	private void initDaos(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// This getHelper is matched by releaseHelper in onDestroy.
		databaseHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		try {
			// A failed DAO creation is only logged, and the field stays unset.
			this.bookDao = new RuntimeExceptionDao<>(databaseHelper_.getDao(BookReadProgress.class));
		} catch (SQLException e) {
			Log.e("ShelfFragment_", "Could not create DAO bookDao", e);
		}
		try {
			this.bookReadDao = new RuntimeExceptionDao<>(databaseHelper_.getDao(BookReadProgress.class));
		} catch (SQLException e) {
			Log.e("ShelfFragment_", "Could not create DAO bookReadDao", e);
		}
		// Runs before the base onCreate, so the restored lists are in place before any event or
		// load uses them.
		restoreState(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		container = ((FrameLayout) hasViews.findViewById(R.id.refresh_layout));
		refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
		emptyView = hasViews.findViewById(R.id.refresh_layout_load);
		footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
		recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
		emptyLayout = hasViews.findViewById(R.id.shelf_empty_layout);
		// This local holds the stack button, not the base emptyView field.
		View emptyView = hasViews.findViewById(R.id.stack_btn);
		if (emptyView != null) {
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShelfFragment_.this.openStack();
				}
			});
		}
		setupRecyclerView();
	}

	@Override
	public void onDestroy() {
		OpenHelperManager.releaseHelper();
		databaseHelper_ = null;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys match restoreState; both lists are ArrayList, so they can be stored as
		// Serializable.
		outState.putSerializable("dataList", this.shelfList);
		outState.putSerializable("list", this.bookList);
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			this.shelfList = ((ArrayList) savedInstanceState.getSerializable("dataList"));
			this.bookList = ((ArrayList) savedInstanceState.getSerializable("list"));
		}
	}

	@Override
	public void refreshItemFlags() {
		// Runs the base flag scan off the main thread, and any error is passed to the default
		// uncaught-exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					ShelfFragment_.super.refreshItemFlags();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
}
