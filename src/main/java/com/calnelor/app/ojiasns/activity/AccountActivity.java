/*
 * Account settings screen that shows the bound mobile number and third-party nicknames from
 * UserPreferences, and starts the bind, unbind, change-number and password flows. Third-party
 * binding goes through SocialAuthManager: bindThirdParty calls login, and results come back
 * through onActivityResult or, for WeChat, as AuthData events on EventBus. authListener then sends
 * the bundle to AccountHelper.bindThirdParty and stores the returned nickname. bindings must be
 * set and the views bound before any handler runs, and initAuthHelper must run before auth events
 * can arrive.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.account.AccountHelper;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.AuthData;
import com.calnelor.app.ojiasns.common.SocialAuthManager;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.widget.CommonAlertDialog;
import com.calnelor.app.ojiasns.fragment.UnBindFragment;
import com.calnelor.app.ojiasns.model2.StateModel;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.brilavia.android.base.utils.ui.DialogHelper;

import de.greenrobot.event.EventBus;

public class AccountActivity extends BaseToolBarActivity {

    /**
     * Preference store holding the mobile number and the per-platform nicknames; the subclass
     * assigns it before onCreate continues.
     */
    UserPreferences bindings;

    ViewGroup accountLayout;
    ViewGroup thirdPartyLayout;
    LinearLayout rootLayout;
    TextView mobileText;
    LinearLayout pwdLayout;
    TextView qqText;
    TextView weixinText;
    TextView weiboText;

    private SocialAuthManager authHelper;

    private SocialAuthManager.AuthListener authListener = new SocialAuthManager.AuthListener() {
        @Override
        public void onSuccess(final Bundle bundle) {
            // The nickname is stored only inside the bind request's result listener, not at the
            // moment the platform login succeeds.
            AccountHelper.bindThirdParty(AccountActivity.this, bundle, new BaseJsonListener<StateModel>() {
                @Override
                public void onResult(int statusCode, StateModel result) {
                    if (bindings != null) {
                        // social_type comes from the login bundle as a string, and a missing or
                        // non-numeric value makes parseInt throw. Types outside 1 to 3 store
                        // nothing but still refresh the texts and show the toast.
                        final int type = Integer.parseInt(bundle.getString("social_type"));
                        final String nick = bundle.getString("name");
                        // 1 WeChat, 2 QQ, 3 Weibo
                        switch (type) {
                            case 1:
                                bindings.weixinNick().put(nick);
                                break;
                            case 2:
                                bindings.qqNick().put(nick);
                                break;
                            case 3:
                                bindings.weiboNick().put(nick);
                                break;
                        }
                        refreshBindingTexts();
                        DialogHelper.showToast("绑定成功");
                    }
                }
            });
        }

        @Override
        public void onFailure(Exception e) {
            DialogHelper.showToast(e.getMessage());
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Handles WeChat's reply on the main thread. socialType 0 fetches the user info with platform
     * type 1 and the carried data, -2 cancels, -4 reports a failure, and any other value is
     * ignored.
     */
    public void onEventMainThread(AuthData data) {
        if (authListener != null) {
            if (data.socialType == 0) {
                if (authHelper != null) {
                    authHelper.fetchUserInfo(this, 1, data.data, authListener);
                }
            } else if (data.socialType == -2) {
                authListener.onCancel();
            } else if (data.socialType == -4) {
                authListener.onFailure(new Exception("微信授权失败!"));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A type extra of 4 opens the code screen with type 5. A missing extra defaults to 0,
            // which only refreshes the texts.
            if (intent.getIntExtra("type", 0) == 4) {
                final Intent in = new Intent(this, GetCodeActivity_.class);
                in.putExtra("type", 5);
                startActivity(in);
            } else {
                refreshBindingTexts();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (authHelper != null) {
            // Forwards activity results so the auth manager can finish login flows started from
            // this screen.
            authHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    void initAuthHelper() {
        authHelper = new SocialAuthManager(this);
        // WeChat's answer (AuthData) arrives on the EventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initAuthHelper, so the destroyed activity stops receiving
        // AuthData.
        EventBus.getDefault().unregister(this);
    }

    void onMobileClick(View v) {
        // An empty stored number sends the user to the code screen to bind one. Otherwise a dialog
        // shows the number and offers a change flow that passes it on as mobileNo.
        if (TextUtils.isEmpty(bindings.mobile().get())) {
            final Intent in = new Intent(this, GetCodeActivity_.class);
            in.putExtra("type", 2);
            in.putExtra("typeTo", 6);
            startActivity(in);
        } else {
            final CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
            dialog.setTitle("绑定手机号");
            dialog.setMessage(String.format("当前绑定的手机号：%s", bindings.mobile().get()));
            dialog.setFirstButton("更换手机号", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Intent intent = new Intent(getActivity(), GetCodeActivity_.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("mobileNo", bindings.mobile().get());
                    intent.putExtra("typeTo", 6);
                    getActivity().startActivity(intent);
                }
            });
            dialog.setSecondButton("关闭", null);
            dialog.show();
        }
    }

    void onPasswordClick(View v) {
        if (TextUtils.isEmpty(bindings.mobile().get())) {
            final Intent in = new Intent(this, GetCodeActivity_.class);
            in.putExtra("type", 2);
            in.putExtra("typeTo", 6);
            startActivity(in);
        } else {
            final Intent in = new Intent(this, GetCodeActivity_.class);
            in.putExtra("type", 3);
            in.putExtra("typeTo", 6);
            in.putExtra("mobileNo", bindings.mobile().get());
            startActivity(in);
        }
    }

    void onQqClick(View v) {
        bindThirdParty(2, bindings.qqNick().get());
    }

    void onWeixinClick(View v) {
        bindThirdParty(1, bindings.weixinNick().get());
    }

    void onWeiboClick(View v) {
        bindThirdParty(3, bindings.weiboNick().get());
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBindingTexts();
    }

    // type: 1 WeChat, 2 QQ, 3 Weibo
    private void bindThirdParty(final int type, final String nick) {
        // Third-party binding requires a bound mobile number. An existing nickname means the
        // platform is already bound, so the unbind screen opens instead of a new login.
        if (TextUtils.isEmpty(bindings.mobile().get())) {
            DialogHelper.showToast("请先绑定手机号码");
            return;
        }
        if (!TextUtils.isEmpty(nick)) {
            UnBindFragment.start(this, type);
            return;
        }

        if (type == 2) {
            LogEntry.log("bindqq");
        } else if (type == 3) {
            LogEntry.log("bindweibo");
        } else if (type == 1) {
            LogEntry.log("bindwechat");
        }

        // A null authHelper or an unavailable platform falls through to the not-installed toast;
        // login results otherwise reach authListener.
        if (authHelper != null && authHelper.isPlatformAvailable(this, type)) {
            authHelper.login(this, type, authListener);
        } else {
            if (type == 2) {
                DialogHelper.showToast("您没有安装腾讯QQ客户端");
            } else if (type == 1) {
                DialogHelper.showToast("您没有安装微信客户端");
            } else if (type == 3) {
                DialogHelper.showToast("您没有安装新浪微博客户端");
            }
        }
    }

    private void refreshBindingTexts() {
        // This method also runs from the bind request callback, which may arrive after the
        // activity has started finishing.
        if (isFinishing()) {
            return;
        }
        String mobile = bindings.mobile().get();
        // Each empty value shows the "未绑定" placeholder: an empty qqNick shows that text, while a
        // stored nick "abc" is shown as is.
        mobileText.setText(TextUtils.isEmpty(mobile) ? "未绑定" : mobile);

        String qqNick = bindings.qqNick().get();
        qqText.setText(TextUtils.isEmpty(qqNick) ? "未绑定" : qqNick);

        String weixinNick = bindings.weixinNick().get();
        weixinText.setText(TextUtils.isEmpty(weixinNick) ? "未绑定" : weixinNick);

        String weiboNick = bindings.weiboNick().get();
        weiboText.setText(TextUtils.isEmpty(weiboNick) ? "未绑定" : weiboNick);
    }

}
