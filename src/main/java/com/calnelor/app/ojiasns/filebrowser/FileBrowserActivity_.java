/*
 * Wraps the file browser screen so that its view fields are bound once the layout is set and its
 * file work is split across threads. onCreate registers this activity with its own
 * OnViewChangedNotifier, runs the parent's onCreate, then sets activity_file_browser. Each
 * setContentView variant then notifies, which makes onViewChanged look up the container and
 * recycler view before calling initViews and afterViews. loadFiles runs the parent's loading on
 * BackgroundExecutor, while showFiles posts the parent's display code to the main looper, so
 * results built off the main thread reach the views on it.
 */
package com.calnelor.app.ojiasns.filebrowser;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FileBrowserActivity_
    extends FileBrowserActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap must surround init_ so that registerOnViewChangedListener attaches
        // this activity to onViewChangedNotifier_; the previous notifier is put back afterwards so
        // other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate, so the parent's onCreate runs before any view field is
        // bound.
        setContentView(R.layout.activity_file_browser);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before Eclair the platform does not call onBackPressed() itself
        if (SdkVersionHelper.getSdkInt()< Build.VERSION_CODES.ECLAIR) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Only the first event of a held key counts, so holding Back calls
                    // onBackPressed once; the event still goes on to super either way.
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = ((ViewGroup) hasViews.findViewById(R.id.container));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler_view));
        // Both fields are set before initViews and afterViews run, so those methods may use them.
        initViews();
        afterViews();
    }

    @Override
    public void showFiles(final ArrayList<File> files) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FileBrowserActivity_.super.showFiles(files);
            }

        });
    }

    @Override
    public void loadFiles() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FileBrowserActivity_.super.loadFiles();
                } catch (Throwable e) {
                    // A failure in the background load goes to the default uncaught exception
                    // handler instead of staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
