/*
 * Concrete crop activity that fills in imagePath from the intent, inflates the layout and binds
 * views before the base class loads the image. init_ runs before super.onCreate: it registers this
 * instance for view-change callbacks and reads the extra. setContentView then notifies
 * onViewChanged, which binds the toolbar and clip view and calls initToolbar and then loadImage.
 */
package com.calnelor.app.ojiasns.photoselector;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoClipActivity_ extends PhotoClipActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier while super.onCreate runs makes the registration in
        // init_ attach to it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged, so view binding and loadImage happen here, after the
        // base onCreate.
        setContentView(R.layout.activity_photo_clip);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readImagePath();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so the views get bound whichever overload is used.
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
        // Both views must be assigned before initToolbar and loadImage, which use them.
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        clipImageView = ((ClipImageView) hasViews.findViewById(R.id.clip_image_view));
        initToolbar();
        loadImage();
    }

    /**
     * Leaves imagePath unchanged when there are no extras or the key is absent.
     */
    private void readImagePath() {
        Bundle bundle_ = getIntent().getExtras();
        if (bundle_ != null) {
            if (bundle_.containsKey("imagePath")) {
                this.imagePath = bundle_.getString("imagePath");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent only refreshes imagePath; the displayed image is not reloaded here.
        super.setIntent(newIntent);
        readImagePath();
    }

}
