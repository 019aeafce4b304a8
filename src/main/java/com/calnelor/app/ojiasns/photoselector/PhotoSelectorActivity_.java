/*
 * Concrete picker that reads extras and saved state, binds the views, runs album queries on a
 * background executor and posts the display back to the main thread. init_ runs before
 * super.onCreate: extras are read first, then saved state overrides the selection and "src".
 * setContentView then notifies onViewChanged, which binds the views and calls initToolbar and then
 * setupViews. Results for request code 50003 are routed to handleResult.
 */
package com.calnelor.app.ojiasns.photoselector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.photoselector.model.Album;
import com.calnelor.app.ojiasns.photoselector.model.PhotoModel;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public class PhotoSelectorActivity_ extends PhotoSelectorActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted display work touches views on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier during super.onCreate makes the registration in
        // init_ attach to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This triggers onViewChanged, so setupViews and the first album load start from here.
        setContentView(R.layout.activity_photo_selector);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // Runs after the extras so saved values win on recreation; maxSelect is not saved and
        // always comes from the intent.
        restoreState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API level 5 the back key has to be routed to onBackPressed by hand
        if (((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK))&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four views must be assigned before setupViews, which dereferences them.
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        albumSpinner = ((Spinner) hasViews.findViewById(R.id.album_list));
        useSourceCheckBox = ((CheckBox) hasViews.findViewById(R.id.use_source));
        initToolbar();
        setupViews();
    }

    /**
     * Each field is set only when its key is present; otherwise it keeps its default.
     */
    private void injectExtras_() {
        Bundle bundle_ = getIntent().getExtras();
        if (bundle_ != null) {
            if (bundle_.containsKey("selectedPhotoList")) {
                this.selectedPhotos = bundle_.getParcelableArrayList("selectedPhotoList");
            }
            if (bundle_.containsKey("src")) {
                this.useSource = bundle_.getBoolean("src");
            }
            if (bundle_.containsKey("maxSelect")) {
                this.maxSelect = bundle_.getInt("maxSelect");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the selection and "src" are saved; photos and albums are queried again after
        // recreation.
        savedInstanceState.putParcelableArrayList("selectedPhotoList", selectedPhotos);
        savedInstanceState.putBoolean("src", useSource);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // If the bundle lacks a key, the selection becomes null and useSource becomes false.
            selectedPhotos = savedInstanceState.getParcelableArrayList("selectedPhotoList");
            useSource = savedInstanceState.getBoolean("src");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 50003 is handled; other results are ignored.
        switch (requestCode) {
            case 50003:
                handleResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showAlbums(final List<Album> albums) {
        // Always posted, even from the main thread, so the spinner is updated on a later loop
        // turn.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                PhotoSelectorActivity_.super.showAlbums(albums);
            }

        });
    }

    @Override
    public void showPhotos(final List<PhotoModel> photoDatas) {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                PhotoSelectorActivity_.super.showPhotos(photoDatas);
            }

        });
    }

    @Override
    public void loadAlbum(final String albumName) {
        // The MediaQuery call runs off the main thread; the base method then calls showPhotos,
        // which this class posts back to the main looper.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PhotoSelectorActivity_.super.loadAlbum(albumName);
                } catch (Throwable e) {
                    // A failure is passed to the default uncaught-exception handler so the
                    // executor does not swallow it silently.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void loadAlbums() {
        // Same threading as loadAlbum: the album query runs in the background and showAlbums posts
        // the result back.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PhotoSelectorActivity_.super.loadAlbums();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
