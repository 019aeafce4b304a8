/*
 * Concrete code-verification screen that reads mobileNo, thirdValues and fromType from the intent
 * and gets the input method service, then inflates activity_verify_code. Every setContentView
 * variant notifies this activity's view listener. onViewChanged then looks up the views, attaches
 * the submit and resend click handlers, and calls initToolbar and startCountdown. So the countdown
 * starts each time content is set, always after the views are found.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VerifyCodeActivity_ extends VerifyCodeActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in while init_ and the parent onCreate run, so
        // listener registration lands on it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the extras and inputMethodManager are set before the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_verify_code);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        readIntentExtras();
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
        // Below SDK 5, a first, non-repeated back key press goes to onBackPressed before the
        // default handling.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                this.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All lookups come before the calls at the end, since startCountdown uses getCodeView and
        // mobileText.
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        getCodeView = ((TextView) hasViews.findViewById(R.id.get_code));
        codeInput = ((EditText) hasViews.findViewById(R.id.code));
        mobileText = ((TextView) hasViews.findViewById(R.id.mobile));
        View view_submit = hasViews.findViewById(R.id.submit);
        // A view missing from the layout is skipped, so it gets no click handler.
        if (view_submit != null) {
            view_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VerifyCodeActivity_.this.submitCode(view);
                }
            });
        }
        if (getCodeView != null) {
            getCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VerifyCodeActivity_.this.resendCode(view);
                }
            });
        }
        initToolbar();
        startCountdown();
    }

    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Each field changes only when its key is present; an absent key keeps the field's
            // current value.
            if (extras_.containsKey("mobileNo")) {
                mobileNo = extras_.getString("mobileNo");
            }
            if (extras_.containsKey("thirdValues")) {
                thirdValues = extras_.getBundle("thirdValues");
            }
            if (extras_.containsKey("fromType")) {
                fromType = (extras_.getInt("fromType"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent replaces mobileNo, thirdValues and fromType, but views and the countdown
        // are not set up again.
        super.setIntent(newIntent);
        readIntentExtras();
    }
}
