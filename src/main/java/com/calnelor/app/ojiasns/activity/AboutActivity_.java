/*
 * Wires the about screen. onCreate installs this activity's OnViewChangedNotifier while it
 * registers itself as a listener, restores the previous notifier, then sets the layout. Every
 * setContentView variant notifies the listener, so onViewChanged looks up the toolbar, version
 * text and update button, attaches click handlers, and finally calls initToolbar and showVersion.
 */
package com.calnelor.app.ojiasns.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutActivity_ extends AboutActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around injectBundle and super.onCreate, so the registration
        // lands on this activity's notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, so the views are bound before anything
        // reads them.
        setContentView(R.layout.activity_about);
    }

    private void injectBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On platform levels below 5 the back key is mapped to onBackPressed by hand, once per
        // press, because key repeats are skipped.
        if ((SdkVersionHelper.getSdkInt() < 5)
            && (keyCode == KeyEvent.KEYCODE_BACK)
            && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        versionText = ((TextView) hasViews.findViewById(R.id.version));
        updateButton = ((Button) hasViews.findViewById(R.id.update));
        View view_copyright = hasViews.findViewById(R.id.copyright);
        // findViewById returns null when the layout lacks the id, so a handler is attached only to
        // a view that exists.
        if (view_copyright!= null) {
            view_copyright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCopyrightClick(view);
                }
            });
        }
        if (updateButton != null) {
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onUpdateClick(view);
                }
            });
        }
        initToolbar();
        // Runs last because it writes into versionText, which is assigned just above.
        showVersion();
    }

}
