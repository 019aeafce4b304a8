/*
 * Extends PhotoViewActivity to fill its fields from intent extras and saved state, bind its views
 * once the layout is set, run showPhotos on the main thread and run loadAlbum on a background
 * executor. In onCreate, initState registers this activity as a view-change listener while the
 * private notifier is installed, reads the extras, and then lets any saved state replace the index
 * and both photo lists. Each setContentView variant notifies that listener, and its onViewChanged
 * looks up the views before calling initToolbar and initViews. setIntent rereads the extras, and
 * onSaveInstanceState writes the same three values that restoreState reads back.
 */
package com.calnelor.app.ojiasns.photoselector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoViewActivity_ extends PhotoViewActivity
		implements HasViews, OnViewChangedListener {

	/**
	 * Holds the view-change listener registered during onCreate and is told about each new content
	 * view.
	 */
	private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
	/**
	 * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
	 * posts them.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Installing injector before initState makes the registration there land on this notifier;
		// the previous notifier is put back once super.onCreate returns.
		OnViewChangedNotifier
				previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
		initState(savedInstanceState);
		super.onCreate(savedInstanceState);

		OnViewChangedNotifier.replaceNotifier(previousInjector);
		// Setting the layout after the notifier is swapped back still reaches onViewChanged,
		// because setContentView notifies the injector field directly.
		setContentView(R.layout.activity_photo_view);
	}

	private void initState(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
		updateSelectionViews();
		// Runs after the extras are read, so a saved bundle's index and lists replace the intent's
		// values after recreation.
		restoreState(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injector.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		injector.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injector.notifyViewChanged((HasViews) this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before API level 5 the back key does not trigger onBackPressed by itself
		if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && (event.getRepeatCount() == 0)) {
			onBackPressed();
		}
		// The event still goes to the superclass, so default key handling happens as well.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
		topBar = ((RelativeLayout) hasViews.findViewById(R.id.top));
		confirmButton = ((Button) hasViews.findViewById(R.id.btn));
		indexText = ((TextView) hasViews.findViewById(R.id.navigation));
		selectCheckBox = ((CheckBox) hasViews.findViewById(R.id.select_photo));
		bottomBar = ((RelativeLayout) hasViews.findViewById(R.id.bottom));
		viewPager = ((ViewPager) hasViews.findViewById(R.id.viewpager));
		originalCheckBox = ((CheckBox) hasViews.findViewById(R.id.use_source));
		rootLayout = ((RelativeLayout) hasViews.findViewById(R.id.root));

		// Runs only after every view field above is assigned, since both init methods may use
		// those views.
		initToolbar();
		initViews();
	}

	/**
	 * Only keys present in the extras overwrite a field, and missing keys keep the current value;
	 * a null extras bundle changes nothing.
	 */
	private void updateSelectionViews() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("index")) {
				currentIndex = extras.getInt("index");
			}
			if (extras.containsKey("select")) {
				selectMode = extras.getBoolean("select");
			}
			if (extras.containsKey("maxSelect")) {
				maxSelect = extras.getInt("maxSelect");
			}
			if (extras.containsKey("src")) {
				originalChecked = extras.getBoolean("src");
			}

			if (extras.containsKey("album")) {
				album = extras.getString("album");
			}

			if (extras.containsKey("selectedPhotoList")) {
				selectedPhotos = extras.getParcelableArrayList("selectedPhotoList");
			}
			if (extras.containsKey("photos"))
				photos = extras.getParcelableArrayList("photos");
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		updateSelectionViews();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the index and the two lists are saved; select mode, maxSelect, the src flag and the
		// album always come from the intent.
		savedInstanceState.putInt("index", currentIndex);

		savedInstanceState.putParcelableArrayList("selectedPhotoList", selectedPhotos);
		savedInstanceState.putParcelableArrayList("photos", photos);
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt("index");
			selectedPhotos = savedInstanceState.getParcelableArrayList("selectedPhotoList");
			photos = savedInstanceState.getParcelableArrayList("photos");
		}
	}

	@Override
	public void showPhotos(final List<PhotoModel> photos) {
		// The superclass showPhotos always runs on the UI thread, even when this is called from a
		// background thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				PhotoViewActivity_.super.showPhotos(photos);
			}
		});
	}

	@Override
	public void loadAlbum(final String album) {
		// The superclass load runs off the UI thread, and this override returns at once.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					PhotoViewActivity_.super.loadAlbum(album);
				} catch (Throwable e) {
					// A failure in the background load goes to the process-wide default
					// uncaught-exception handler instead of staying inside the executor.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
}
