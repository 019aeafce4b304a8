/*
 * Extends PasswdInputActivity with the startup wiring that the base class relies on. Before the
 * base onCreate runs, init_ registers for view changes, gets the input method service and copies
 * the type, returnUri and vCode extras into fields. Setting activity_wallet_passwd_input then
 * triggers onViewChanged. onViewChanged binds the toolbar, error label, password grid, success
 * view, keyboard table and label, and then calls initToolbar and setupInput, so setupInput sees
 * both the extras and the views. setIntent rereads the extras when the intent is replaced.
 */
package com.calnelor.app.ojiasns.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.jungly.gridpasswordview.GridPasswordView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PasswdInputActivity_
    extends PasswdInputActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap makes the registration in init_ attach to this activity's notifier.
        // The earlier notifier is restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_wallet_passwd_input);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // inputMethodManager is set before any view exists, so onPause and showSuccess can later
        // use it to hide the keyboard.
        inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        // Reading the extras before the layout is set means type is already known when setupInput
        // picks the title and label.
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification follows the layout change, so onViewChanged binds views that are
        // already attached.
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
        // Below SDK level 5, the first non-repeated Back press is routed to onBackPressed, which
        // may open returnUri, and then to the base handler.
        if ((SdkVersionHelper.getSdkInt()<5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        errorLabel = ((TextView) hasViews.findViewById(R.id.error_label));
        passwordView = ((GridPasswordView) hasViews.findViewById(R.id.pswView));
        // Kept as a plain View because the base class uses only its visibility.
        successView = hasViews.findViewById(R.id.succ);
        keyboard = ((TableLayout) hasViews.findViewById(R.id.keyboard));
        label = ((TextView) hasViews.findViewById(R.id.label));
        initToolbar();
        // setupInput calls methods on label and passwordView, so it has to run after both are
        // bound.
        setupInput();
    }

    private void readIntentExtras() {
        Bundle args_ = getIntent().getExtras();
        // Keys missing from the extras leave fields unchanged. For example, a missing type stays
        // 0, which matches no mode in setupInput or submitPasswordChange.
        if (args_!= null) {
            if (args_.containsKey("type")) {
                type = args_.getInt("type");
            }
            if (args_.containsKey("returnUri")) {
                returnUri = args_.getString("returnUri");
            }
            if (args_.containsKey("vCode")) {
                vCode = args_.getString("vCode");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The extras are reread from the new intent, so type, returnUri and vCode follow it,
        // except for keys it lacks.
        super.setIntent(newIntent);
        readIntentExtras();
    }

}
