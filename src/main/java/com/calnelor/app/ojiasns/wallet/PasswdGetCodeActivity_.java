/*
 * Extends PasswdGetCodeActivity with the runtime setup for a screen whose layout holds a code
 * field, a phone view, labels and a submit button. init_ runs before the base onCreate: it creates
 * a UserPreferences for this activity, registers for view changes, gets the input method service
 * and copies the type and returnUri extras into fields. Setting activity_wallet_passwd_getcode as
 * content then fires onViewChanged. onViewChanged binds the views and sends clicks on the button
 * and the phone view to onSubmitClick and onPhoneClick, then calls initToolbar and initTabs.
 * setIntent rereads the extras so that a replacement intent updates type and returnUri.
 */
package com.calnelor.app.ojiasns.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PasswdGetCodeActivity_
    extends PasswdGetCodeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so that the registration made there attaches to
        // this activity. The previous notifier is restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_wallet_passwd_getcode);
    }

    private void init_(Bundle savedInstanceState) {
        // userPreferences, inputMethodManager and the extras are all set before the base onCreate
        // runs, so they are already available to it.
        userPreferences = new UserPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the layout is attached, which is what lets the lookups in
        // onViewChanged find the views.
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
        // Below SDK level 5, the first non-repeated Back press is passed to onBackPressed and then
        // to the base key handler.
        if ((SdkVersionHelper.getSdkInt()<5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        errorLabel = ((TextView) hasViews.findViewById(R.id.error_label));
        codeInput = ((EditText) hasViews.findViewById(R.id.code));
        label = ((TextView) hasViews.findViewById(R.id.label));
        phoneView = ((TextView) hasViews.findViewById(R.id.phone));
        submitButton = ((Button) hasViews.findViewById(R.id.submit));
        prompt = ((TextView) hasViews.findViewById(R.id.prompt));
        // Each click binding is skipped if the layout lacks that view, so a missing id leaves that
        // view without a click handler rather than throwing.
        if (submitButton!= null) {
            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onSubmitClick(view);
                }

            }
            );
        }
        if (phoneView!= null) {
            phoneView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onPhoneClick(view);
                }

            }
            );
        }
        // initToolbar and initTabs run last, after every field above has been bound.
        initToolbar();
        initTabs();
    }

    private void readIntentExtras() {
        Bundle args_ = getIntent().getExtras();
        // Extras are optional. With no bundle or a missing key, type and returnUri keep their
        // current values, so a later intent without them does not clear earlier ones.
        if (args_!= null) {
            if (args_.containsKey("type")) {
                type = args_.getInt("type");
            }
            if (args_.containsKey("returnUri")) {
                returnUri = args_.getString("returnUri");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // After the base call, getIntent returns the new intent, so the extras are read from it.
        super.setIntent(newIntent);
        readIntentExtras();
    }

}
