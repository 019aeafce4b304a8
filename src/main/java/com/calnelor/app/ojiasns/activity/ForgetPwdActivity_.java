/*
 * Loads the reset screen's intent extras and binds its views. The extras are read before
 * super.onCreate, and the layout is set afterwards. Each setContentView triggers onViewChanged,
 * which finds the two password fields, routes submit clicks to submit and sets up the toolbar.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.model2.UserToken;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForgetPwdActivity_
    extends ForgetPwdActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is current while initInjection and super.onCreate run, so this
        // activity's registration lands there; the prior notifier is restored before the layout is
        // set.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        setContentView(R.layout.activity_forget_pwd);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Loading the extras here, ahead of super.onCreate and the layout, means mobileNo,
        // verifyCode and userToken are set before any view is bound.
        loadIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below platform version 5, the first press of the back key is sent to onBackPressed; the
        // event then goes on to the superclass.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        this.onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbarContainer = ((ViewGroup) hasViews.findViewById(R.id.toolbar));
        repasswordEdit = ((EditText) hasViews.findViewById(R.id.repasswd));
        passwordEdit = ((EditText) hasViews.findViewById(R.id.passwd));
        View view_submit = hasViews.findViewById(R.id.submit);
        if (view_submit!= null) {
            view_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ForgetPwdActivity_.this.submit();
                }
            });
        }
        initToolbar();
    }

    /**
     * Each key is copied only when present, so a key missing from a later intent leaves the
     * earlier value. The verification code arrives under the key vCode.
     */
    private void loadIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("mobileNo")) {
                mobileNo = extras_.getString("mobileNo");
            }
            if (extras_.containsKey("userToken")) {
                userToken = ((UserToken) extras_.getSerializable("userToken"));
            }
            if (extras_.containsKey("vCode")) {
                verifyCode = extras_.getString("vCode");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadIntentExtras();
    }

}
