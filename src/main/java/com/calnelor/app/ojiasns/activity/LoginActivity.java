/*
 * Sign-in screen offering account and password login plus three social platforms, identified by
 * codes 1, 2 and 3. Both routes end in AccountHelper, where fetchMyData receives the redirectUri
 * and finishOnSuccess values from the starting intent. setupViews needs the view fields already
 * bound. It creates the SocialAuthManager, registers on the EventBus and animates the logo as the
 * keyboard shows. Social results return through authListener, either from SocialAuthManager or,
 * for platform 1, as an AuthData event. An EmptyHolder event closes the screen.
 */
package com.calnelor.app.ojiasns.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.LogEntry;
import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountHelper;
import com.calnelor.app.ojiasns.base.activity.BaseActivity;
import com.calnelor.app.ojiasns.common.AuthData;
import com.calnelor.app.ojiasns.common.SocialAuthManager;
import com.calnelor.app.ojiasns.common.ViewWrapper;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.util.KeyboardVisibilityDetector;
import com.calnelor.app.ojiasns.common.widget.CommonAlertDialog;
import com.calnelor.app.ojiasns.model2.UserToken;
import com.calnelor.app.ojiasns.news.event.EmptyHolder;
import com.calnelor.app.ojiasns.news.login.PassForgetActivity;
import com.calnelor.app.ojiasns.news.login.RegisterActivity_;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.utils.ui.DialogHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseActivity{

    RelativeLayout panel;
    EditText accountInput;
    EditText passwordInput;
    View loginButton;

    ImageView weiboButton;
    ImageView qqButton;
    ImageView weixinButton;

    InputMethodManager inputMethodManager;
    /**
     * Null until setupViews runs. Every use is guarded, so callbacks that arrive earlier do
     * nothing.
     */
    private SocialAuthManager socialController;
    /**
     * Read from the starting intent by LoginActivity_ and passed unchanged to
     * AccountHelper.fetchMyData by both login paths.
     */
    String redirectUri;
    boolean finishOnSuccess;

    ImageView logoView;
    TextView hintView;

    void setupViews(){
        socialController=new SocialAuthManager(this);
        // WeChat's answer (AuthData) and the signed-in event (EmptyHolder) arrive on the EventBus.
        EventBus.getDefault().register(this);
        weiboButton.setOnClickListener(socialClickListener);
        qqButton.setOnClickListener(socialClickListener);
        weixinButton.setOnClickListener(socialClickListener);

        // ObjectAnimator drives the wrapper's height property. When the keyboard shows, the logo
        // shrinks from login_logo_normal to login_logo_small over 200 ms, and it grows back when
        // the keyboard hides.
        final ViewWrapper wrapper=new ViewWrapper(logoView);
        // Keyboard visibility is judged from the logo's parent view.
        KeyboardVisibilityDetector detector=new KeyboardVisibilityDetector((View)logoView.getParent());
        detector.addListener(new KeyboardVisibilityDetector.KeyboardListener() {
            @Override
            public void onHidden() {
                ObjectAnimator animator=ObjectAnimator.ofInt(wrapper,"height",getResources().getDimensionPixelOffset(R.dimen.login_logo_small),getResources().getDimensionPixelOffset(R.dimen.login_logo_normal));
                animator.setDuration(200);
                animator.start();
            }

            @Override
            public void onShown(int keyboardHeight) {
                ObjectAnimator animator=ObjectAnimator.ofInt(wrapper,"height",getResources().getDimensionPixelOffset(R.dimen.login_logo_normal),getResources().getDimensionPixelOffset(R.dimen.login_logo_small));
                animator.setDuration(200);
                animator.start();
            }
        });

        // A null channel or any other exception here is caught and printed. Only the long-click
        // switch is lost, because the earlier setup has already run.
        try {
            final String channel=AppStore.getChannel();
            if(channel.equals("ojia")) {
                // 长按登录按钮可切换服务器环境
                loginButton.setLongClickable(true);
                loginButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Either button sets the AppStore environment, then runs the same checks
                        // and login as a tap, using whatever has been typed.
                        CommonAlertDialog dialog = new CommonAlertDialog(getActivity());
                        dialog.setTitleText("\u7248\u672c\u73af\u5883");
                        dialog.setPositiveButton("\u6b63\u5f0f", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppStore.setEnvironment("production");
                                onLoginClick(null);
                            }
                        });
                        dialog.setNegativeButton("\u6d4b\u8bd5", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppStore.setEnvironment("test");
                                onLoginClick(null);
                            }
                        });
                        dialog.show();
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onForgetAccountNext(View view){
        // Checked after trimming, so "  abc12  " becomes 5 characters and fails the 6-20 rule. An
        // empty account gets its own toast first.
        String username=accountInput.getText().toString().trim();
        if(TextUtils.isEmpty(username)){
            DialogHelper.showToast("\u8bf7\u5148\u8f93\u5165\u8d26\u53f7");
            return ;
        }
        if(username.length()<6 || username.length()>20){
            DialogHelper.showCenterToast("\u8d26\u53f7\u683c\u5f0f\u4e0d\u5bf9\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
            return ;
        }
        PassForgetActivity.openForAccount(getActivity(),username);
    }

    void onLoginClick(View view){
        // Logged before validation, so taps with invalid input are counted too.
        LogEntry.log("loginphone");
        String username=accountInput.getText().toString().trim();
        String password=passwordInput.getText().toString().trim();
        // Both bounds are inclusive: 6 and 20 characters pass, while 5 and 21 fail. The password
        // is trimmed too, so outer spaces do not count toward its length.
        if(username.length()<6 || username.length()>20){
            DialogHelper.showCenterToast("\u8bf7\u8f93\u51656-20\u4f4d\u975e\u7eaf\u6570\u5b57\u7684\u8d26\u53f7");
            return ;
        }
        if(password.length()<6 || password.length()>20){
            DialogHelper.showCenterToast("\u8bf7\u8f93\u51656-20\u4f4d\u5bc6\u7801");
            return ;
        }
        // The result code is not checked here. Every onResult call records the analytics event and
        // moves on to fetchMyData.
        AccountHelper.login(this,username, password, new BaseJsonListener<UserToken>() {
            @Override
            public void onResult(int code, UserToken data) {
                MobclickAgent.onEvent(AppStore.application, "1000_login_mobile");
                AccountHelper.fetchMyData(LoginActivity.this,data,redirectUri,finishOnSuccess);
            }
        });
    }

    void onRegisterClick(View view) {
        LogEntry.log("register");
        startActivity(new Intent(this,RegisterActivity_.class));
    }

    void onCloseClick(View view) {
        finish();
    }

    void onForgetPasswordClick(View view) {
        LogEntry.log("forgetpassword");
        Intent intent=new Intent(this,GetCodeActivity_.class);
        // Sends type 1 to GetCodeActivity_, the same screen the missing-mobile path below opens
        // with other extras.
        intent.putExtra("type",1);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on each resume, so the icons follow platforms installed or removed meanwhile.
        // Codes 3, 2 and 1 pair with weiboButton, qqButton and weixinButton, as in
        // socialClickListener.
        if(socialController!=null){
            weiboButton.setImageResource(socialController.isPlatformAvailable(this,3)?R.drawable.icon_share_sina:R.drawable.icon_share_sina_disable);
            qqButton.setImageResource(socialController.isPlatformAvailable(this,2)?R.drawable.icon_share_qq:R.drawable.icon_share_qq_disable);
            weixinButton.setImageResource(socialController.isPlatformAvailable(this,1)?R.drawable.icon_share_wx:R.drawable.icon_share_wx_disable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setupViews.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on so that SocialAuthManager can finish authorizations it
        // started.
        if(socialController!=null)
            socialController.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared by all three social buttons and by the AuthData event path.
     */
    private SocialAuthManager.AuthListener authListener=new SocialAuthManager.AuthListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onSuccess(final Bundle bundle) {
            // Only in debug builds, and only the bundle's key names are logged, not their values.
            if (AppStore.isDebug()) {
                String TAG = "SocialController";
                Log.d(TAG, "onComplete");
                for (String key : bundle.keySet()) {
                    Log.d(TAG, key);
                }
            }
            AccountHelper.thirdPartyLogin(LoginActivity.this, bundle, new BaseJsonListener<UserToken>() {
                @Override
                public void onResult(int code, UserToken data) {
                    // The analytics event is chosen by social_type as a string: "2", "3" or "1".
                    // Any other value, or an empty one, logs nothing. This happens before code is
                    // checked, so failed attempts are counted as well.
                    if (null != bundle) {
                        String social_type = bundle.getString("social_type");
                        if (!TextUtils.isEmpty(social_type)) {
                            if (social_type.equals(String.valueOf(2)))
                                MobclickAgent.onEvent(AppStore.application, "1000_login_qq");
                            else if (social_type.equals(String.valueOf(3)))
                                MobclickAgent.onEvent(AppStore.application, "1000_login_sinaweibo");
                            else if (social_type.equals(String.valueOf(1)))
                                MobclickAgent.onEvent(AppStore.application, "1000_login_weixin");
                        }
                    }
                    // Code 0 goes on to fetch user data. Code 215 opens GetCodeActivity_ with the
                    // original bundle and fillMobileNo set to true. Any other code does nothing
                    // here.
                    if (code == 0)
                        AccountHelper.fetchMyData(LoginActivity.this, data, redirectUri,finishOnSuccess);
                    else if (code == 215) {// 需要补充手机号码
                        Intent intent = new Intent(LoginActivity.this, GetCodeActivity_.class);
                        intent.putExtra("thirdValues", bundle);
                        intent.putExtra("fillMobileNo", true);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public void onFailure(Exception e) {
            // Shows the exception's message. A cancellation takes the empty onCancel instead.
            DialogHelper.showToast(e.getMessage());
        }
    };

    private View.OnClickListener socialClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(socialController!=null){
                // Each case logs the tap, then either starts login if the platform is available or
                // shows a toast. Ids not listed do nothing.
                switch (view.getId()){
                    case R.id.social_weibo:
                        LogEntry.log("loginweibo");
                        if(socialController.isPlatformAvailable(LoginActivity.this,3)){
                            socialController.login(LoginActivity.this,3,authListener);
                        }else
                            DialogHelper.showToast("\u60a8\u6ca1\u6709\u5b89\u88c5\u65b0\u6d6a\u5fae\u535a\u5ba2\u6237\u7aef");
                        break;
                    case R.id.social_weixin:
                        LogEntry.log("loginwechat");
                        if(socialController.isPlatformAvailable(LoginActivity.this,1)){
                            socialController.login(LoginActivity.this,1,authListener);
                        }else
                            DialogHelper.showToast("\u60a8\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
                        break;
                    case R.id.social_qq:
                        LogEntry.log("loginqq");
                        if(socialController.isPlatformAvailable(LoginActivity.this,2)){
                            socialController.login(LoginActivity.this,2,authListener);

                        }else
                            DialogHelper.showToast("\u60a8\u6ca1\u6709\u5b89\u88c5\u817e\u8bafQQ\u5ba2\u6237\u7aef");
                        break;
                }
            }
        }
    };

    /**
     * The platform 1 authorization result arrives here. socialType 0 passes data.data to
     * fetchUserInfo with authListener, -2 becomes a cancel and -4 becomes a failure. Other values
     * are ignored.
     */
    public void onEventMainThread(AuthData data){
        if (socialClickListener!=null) {
            if (data.socialType == 0) {
                if (socialController != null)
                    socialController.fetchUserInfo(this, 1, data.data, authListener);
            } else if (data.socialType == -2)
                authListener.onCancel();
            else if (data.socialType == -4)
                authListener.onFailure(new Exception("\u5fae\u4fe1\u6388\u6743\u5931\u8d25!"));
        }
    }

    /**
     * Any EmptyHolder event closes this screen.
     */
    public void onEventMainThread(EmptyHolder t) {
        finish();
    }
}
