/*
 * Subclass that binds LoginActivity to its layout. Before super.onCreate, onCreate takes the input
 * method service and the redirectUri and finishOnSucc extras, then it sets activity_login_new. The
 * overridden setContentView fires onViewChanged, which finds every view field and attaches click
 * handlers to the forget, login, fotget, register and close views. It calls setupViews last,
 * because setupViews uses those fields.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload, so onViewChanged runs after each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ registers the listener, then puts the previous
        // one back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_login_new);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // "input_method" is the name behind Context.INPUT_METHOD_SERVICE.
        this.inputMethodManager = ((InputMethodManager) getSystemService("input_method"));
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
        // Only below SDK 5 is Back routed to onBackPressed by hand. The key still reaches super
        // afterwards.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All the view fields are set here, before setupViews runs at the end, because setupViews
        // and onResume rely on them.
        this.weiboButton = ((ImageView) hasViews.findViewById(R.id.social_weibo));
        this.logoView = ((ImageView) hasViews.findViewById(R.id.logo));
        this.hintView = ((TextView) hasViews.findViewById(R.id.hint));
        this.passwordInput = ((EditText) hasViews.findViewById(R.id.passwd));
        this.loginButton = hasViews.findViewById(R.id.login);
        this.qqButton = ((ImageView) hasViews.findViewById(R.id.social_qq));
        this.accountInput = ((EditText) hasViews.findViewById(R.id.account));
        this.weixinButton = ((ImageView) hasViews.findViewById(R.id.social_weixin));
        this.panel = ((RelativeLayout) hasViews.findViewById(R.id.panel));
        {
            // Each clickable view is optional: a missing id skips only its own listener.
            // R.id.forget leads to onForgetAccountNext, and R.id.fotget leads to
            // onForgetPasswordClick.
            View view = hasViews.findViewById(R.id.forget);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        LoginActivity_.this.onForgetAccountNext(view);
                    }

                }
                );
            }
        }
        {
            // Also bound as loginButton, so this view gets the tap handler here and, on one
            // channel, a long-click from setupViews.
            View view = hasViews.findViewById(R.id.login);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        LoginActivity_.this.onLoginClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.fotget);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        LoginActivity_.this.onForgetPasswordClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.register);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        LoginActivity_.this.onRegisterClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.close);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        LoginActivity_.this.onCloseClick(view);
                    }

                }
                );
            }
        }
        // Runs last, once all fields and click listeners are in place.
        setupViews();
    }

    private void readIntentExtras() {
        // The finishOnSucc key feeds finishOnSuccess. A missing key keeps the earlier value, which
        // is null or false on the first call.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("redirectUri")) {
                this.redirectUri = extras_.getString("redirectUri");
            }
            if (extras_.containsKey("finishOnSucc")) {
                this.finishOnSuccess = extras_.getBoolean("finishOnSucc");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reads the extras again so the new intent's redirect settings apply to later logins.
        super.setIntent(newIntent);
        readIntentExtras();
    }

}
