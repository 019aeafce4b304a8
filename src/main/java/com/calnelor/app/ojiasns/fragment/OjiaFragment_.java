package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.calnelor.app.ojiasns.dao.model.Bookshelf;
import com.calnelor.app.ojiasns.model2.BookIntro;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires this fragment's DAOs, views and saved state around the lifecycle of OjiaFragment and runs
 * updateUnreadFlags off the main thread.
 */
public final class OjiaFragment_
		extends OjiaFragment
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	private View contentView_;

	private DatabaseHelper databaseHelper_;

	private Handler handler_ = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Makes this fragment's notifier current while initDaos runs, so
		// registerOnViewChangedListener attaches to it. The previous notifier is put back
		// afterwards, so nested creations do not pick up this listener.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Runs before super.onCreate so the DAOs and restored lists are already set when the base
		// onCreate runs.
		initDaos(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Returns null before onCreateView and after onDestroyView, so view lookups outside that
		// window find nothing.
		if (contentView_ == null) {
			return null;
		}
		return contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// Used only when the base class supplies no view of its own.
			contentView_ = inflater.inflate(R.layout.fragment_ojia, container, false);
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
		databaseHelper_ = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		try {
			this.progressDao = new RuntimeExceptionDao<>(databaseHelper_.getDao(BookReadProgress.class));
		} catch (SQLException e) {
			Log.e("OjiaFragment_", "Could not create DAO bookReadProgressDao", e);
		}
		try {
			this.shelfDao = new RuntimeExceptionDao<>(databaseHelper_.getDao(Bookshelf.class));
		} catch (SQLException e) {
			Log.e("OjiaFragment_", "Could not create DAO bookshelfDao", e);
		}
		restoreState(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// All view fields are assigned before setupRecyclerView, so it can use them.
		refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
		footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
		emptyView = hasViews.findViewById(R.id.refresh_layout_load);
		recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
		container = ((FrameLayout) hasViews.findViewById(R.id.refresh_layout));
		setupRecyclerView();
	}

	@Override
	public void onDestroy() {
		// Balances the getHelper call made in initDaos.
		OpenHelperManager.releaseHelper();
		databaseHelper_ = null;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("barList", this.bars);
		outState.putSerializable("bookList", this.books);
		outState.putSerializable("ad4Cover", this.adCover);
		// "isCreated" holds firstResume. The keys here must match the ones read in restoreState.
		outState.putBoolean("isCreated", this.firstResume);
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			this.bars = ((ArrayList) savedInstanceState.getSerializable("barList"));
			this.books = ((ArrayList) savedInstanceState.getSerializable("bookList"));
			this.adCover = ((BookIntro) savedInstanceState.getSerializable("ad4Cover"));
			this.firstResume = savedInstanceState.getBoolean("isCreated");
		}
	}

	@Override
	void updateUnreadFlags() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					// The base method runs on a BackgroundExecutor thread. Any throwable goes to
					// the default uncaught handler so it is not lost inside the executor.
					OjiaFragment_.super.updateUnreadFlags();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
}
