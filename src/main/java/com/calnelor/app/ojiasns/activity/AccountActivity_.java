/*
 * Wires the account screen. injectBundle creates UserPreferences and registers this activity with
 * the OnViewChangedNotifier that is current during onCreate, and then the layout is set. Setting
 * the content triggers onViewChanged, which binds the toolbar, text views and layouts, attaches
 * click handlers for the mobile, password, QQ, WeChat and Weibo rows, and then initializes the
 * toolbar and the auth helper.
 */
package com.calnelor.app.ojiasns.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountActivity_ extends AccountActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's notifier is made current only while injection and super.onCreate run, so
        // the registration in injectBundle targets it; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called in onCreate so the views are bound before onResume calls refreshBindingTexts,
        // which writes into the bound text views.
        setContentView(R.layout.activity_account);
    }

    private void injectBundle(Bundle savedInstanceState) {
        // Created before super.onCreate, so bindings is already set when later lifecycle and click
        // methods read it.
        this.bindings = new UserPreferences(this);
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
        // Below platform level 5 the back key is turned into onBackPressed by hand, ignoring key
        // repeats.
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
        pwdLayout = ((LinearLayout) hasViews.findViewById(R.id.pwd_layout));
        weiboText = ((TextView) hasViews.findViewById(R.id.weibo));
        weixinText = ((TextView) hasViews.findViewById(R.id.weixin));
        accountLayout = ((ViewGroup) hasViews.findViewById(R.id.account_layout));
        rootLayout = ((LinearLayout) hasViews.findViewById(R.id.root));
        qqText = ((TextView) hasViews.findViewById(R.id.qq));
        mobileText = ((TextView) hasViews.findViewById(R.id.mobile));
        thirdPartyLayout = ((ViewGroup) hasViews.findViewById(R.id.third_party));
        View view_weibo_layout = hasViews.findViewById(R.id.weibo_layout);
        // Each handler is attached only when the layout contains that id, since findViewById
        // returns null otherwise.
        if (view_weibo_layout!= null) {
            view_weibo_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onWeiboClick(view);
                }
            });
        }
        View view_mobile_layout = hasViews.findViewById(R.id.mobile_layout);
        if (view_mobile_layout!= null) {
            view_mobile_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMobileClick(view);
                }
            });
        }
        // pwdLayout is kept as a field and is also given the password click handler.
        if (pwdLayout!= null) {
            pwdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPasswordClick(view);
                }
            });
        }
        View view_weixin_layout = hasViews.findViewById(R.id.weixin_layout);
        if (view_weixin_layout!= null) {
            view_weixin_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onWeixinClick(view);
                }
            });
        }
        View view_qq_layout = hasViews.findViewById(R.id.qq_layout);
        if (view_qq_layout!= null) {
            view_qq_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onQqClick(view);
                }
            });
        }
        initToolbar();
        // Called last, after the views exist. It creates SocialAuthManager and registers with
        // EventBus, which onDestroy later undoes.
        initAuthHelper();
    }

}
