/*
 * Subclass of RegisterActivity that sets the activity_register layout, binds the parent's view
 * fields and wires its click handlers. onCreate registers this object on its own notifier, and
 * each setContentView overload fires that notifier afterwards, which runs onViewChanged.
 * onViewChanged looks up the toolbar, text and edit views, routes register and close clicks to
 * submitRegister and close, then calls initToolbar and initTitle. Binding runs on every
 * setContentView call, so replacing the content view rebinds the fields and reruns both init
 * methods.
 */
package com.calnelor.app.ojiasns.news.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterActivity_
    extends RegisterActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration has to happen while this notifier is current; restoring the previous one
        // after super.onCreate keeps nested injections balanced.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectActivity(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the parent's onCreate runs before any view
        // field is bound.
        setContentView(R.layout.activity_register);
    }

    private void injectActivity(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after super so the new hierarchy is in place when onViewChanged looks views up.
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
        // Below SDK level 5, only the first back press (repeat count 0) is turned into
        // onBackPressed; both branches then fall through to the default key handling.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // toolbarContainer is filled here for the base class; an id missing from the layout leaves
        // its field null without failing at this point.
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        profit = ((TextView) hasViews.findViewById(R.id.profit));
        nick = ((EditText) hasViews.findViewById(R.id.nick));
        titleText = ((TextView) hasViews.findViewById(R.id.toolbar_title_name));
        close = ((ImageView) hasViews.findViewById(R.id.close));
        account = ((EditText) hasViews.findViewById(R.id.account));
        password = ((EditText) hasViews.findViewById(R.id.password));
        {
            // register has no field; it is looked up only to attach the submit listener.
            View view = hasViews.findViewById(R.id.register);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        RegisterActivity_.this.submitRegister();
                    }

                }
                );
            }
        }
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    RegisterActivity_.this.close();
                }

            }
            );
        }
        // Both init calls come after every field above is assigned, since initTitle reads
        // titleText and profit.
        initToolbar();
        initTitle();
    }

}
