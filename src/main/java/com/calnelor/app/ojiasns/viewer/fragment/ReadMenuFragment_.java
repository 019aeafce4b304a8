/*
 * Wires the read-menu fragment to its layout, database and saved state across its lifecycle.
 * During onCreate, before the parent's onCreate, it swaps in its own view-change notifier,
 * registers itself, reads the mode argument, opens a BookReadProgress DAO and restores the chapter
 * list. onCreateView keeps the root view so findViewById can search it, and onViewCreated then
 * fires onViewChanged, which binds widgets and click handlers. The database helper taken in
 * onCreate is released in onDestroy, and the chapter list is saved under the same key it is
 * restored from.
 */
package com.calnelor.app.ojiasns.viewer.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.dao.DatabaseHelper;
import com.calnelor.app.ojiasns.dao.model.BookReadProgress;
import com.calnelor.app.ojiasns.viewer.view.PinnedHeaderListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReadMenuFragment_ extends ReadMenuFragment implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	private View rootView;

	private DatabaseHelper databaseHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is static shared state; swapping in this fragment's own notifier makes the
		// registration in initDao land on it, and restoring the previous one afterwards keeps
		// other components' registrations separate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Runs before super.onCreate so readMode, the DAO and the restored chapter list are
		// already set when the parent's onCreate runs.
		initDao(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// rootView is null until onCreateView runs and again after onDestroyView, so lookups
		// outside that window return null.
		if (rootView == null) {
			return null;
		}
		return rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates fragment_read_menu only when the parent supplies no view of its own.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_read_menu, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		super.onDestroyView();
	}

	private void initDao(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		loadReadProgress();
		// OpenHelperManager counts uses of the helper; this call is balanced by releaseHelper in
		// onDestroy.
		databaseHelper = OpenHelperManager.getHelper(this.getActivity(), DatabaseHelper.class);
		try {
			// If getDao throws, the error is only logged and readProgressDao keeps its previous
			// value.
			readProgressDao = new RuntimeExceptionDao<>(databaseHelper.getDao(BookReadProgress.class));
		} catch (SQLException e) {
			Log.e("ReadMenuFragment_", "Could not create DAO bookDao", e);
		}
		restoreChapterList(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		catalogTitleTv = (TextView) hasViews.findViewById(R.id.bookNameTv);
		menuLayout = (LinearLayout) hasViews.findViewById(R.id.root);
		deleteLayout = (LinearLayout) hasViews.findViewById(R.id.toTopLl);
		chapterListView = (PinnedHeaderListView) hasViews.findViewById(R.id.sectionListView);
		orderTv = (TextView) hasViews.findViewById(R.id.rankModeTv);
		downloadLayout = (LinearLayout) hasViews.findViewById(R.id.cleanCacheLl);
		bottomLayout = (LinearLayout) hasViews.findViewById(R.id.rankModeLl);

		coverIv = (ImageView) hasViews.findViewById(R.id.backImageView);
		clearTv = (TextView) hasViews.findViewById(R.id.toTopTv);

		// Each click listener is attached only when its view exists in the inflated layout, since
		// a missing id yields null.
		if (downloadLayout != null) {
			downloadLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					clearDownloads();
				}
			});
		}
		if (coverIv != null) {
			coverIv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					goBack();
				}
			});
		}
		if (deleteLayout != null) {
			deleteLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					scrollToTop();
				}
			});
		}
		if (bottomLayout != null) {
			bottomLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					toggleOrder();
				}
			});
		}
		// Called last so the list setup sees every field bound above.
		setupListView();
	}

	// Reads the "mode" fragment argument, if present.
	private void loadReadProgress() {
		Bundle args = this.getArguments();
		if (args != null) {
			if (args.containsKey("mode")) {
				readMode = args.getInt("mode");
			}
		}
	}

	@Override
	public void onDestroy() {
		OpenHelperManager.releaseHelper();
		databaseHelper = null;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("chapterList", chapterList);
	}

	private void restoreChapterList(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// If the bundle holds no entry under this key, chapterList becomes null.
			chapterList = (ArrayList) savedInstanceState.getSerializable("chapterList");
		}
	}

}
