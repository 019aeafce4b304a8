/*
 * Verifies the code sent to mobileNo and then routes the user according to fromType. View setup
 * calls startCountdown, which locks the resend control for 60 seconds. resendCode asks the server
 * for a new code and restarts that lock. submitCode checks the typed code with the server before
 * branching. The countdown timer is shared by these methods and onDestroy, which cancels it and
 * sets it to null so late replies in resendCode do nothing. Every server call passes this activity
 * and reports through a BaseJsonListener whose ProtectExist.result decides success.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.account.AccountHelper;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.widget.VerifyCodeDialog;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.session.UserPreferences;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.utils.ui.DialogHelper;

/**
 * Screen where the user enters the code sent to mobileNo. fromType picks what happens once the
 * server accepts it. With no fromType extra it stays 0: sign-up goes on to the password.
 */
public class VerifyCodeActivity extends BaseToolBarActivity {
    String mobileNo;

    Bundle thirdValues;

    int fromType;

    TextView getCodeView;

    EditText codeInput;

    TextView mobileText;

    InputMethodManager inputMethodManager;

    /**
     * Ticks once a second for 60 seconds; the resend control stays disabled until onFinish enables
     * it again and changes its label text and colour.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds left, e.g. 42500 ms left shows 42.
            getCodeView.setText(String.format("%d秒重新获取", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            getCodeView.setText("收不到验证码？");
            getCodeView.setTextColor(getResources().getColor(R.color.color_selected));
            getCodeView.setEnabled(true);
        }
    };

    /**
     * Called once views are bound, since it uses mobileText and getCodeView; it shows the number
     * the code was sent to and starts the resend lock.
     */
    void startCountdown(){
        mobileText.setText(mobileNo);
        getCodeView.setEnabled(false);
        countDownTimer.start();
    }

    void submitCode(View view){
        // Trimmed so spaces around the code don't count toward its length.
        final String code = codeInput.getText().toString().trim();

        // Empty input or anything shorter than five characters is rejected here without a server
        // call.
        if (TextUtils.isEmpty(code) || !isValidCode(code)) {
            DialogHelper.showCenterToast("请输入有效的验证码");
            return;
        }

        // fromType 4 stores the code and opens AccountActivity with type 4. 5 rebinds the number,
        // 3 and 1 (forgotten password) open password reset, 0 (sign-up) sets the password, and any
        // other value binds.
        AccountHelper.checkVerifyCode(this, mobileNo, code, new BaseJsonListener<ProtectExist>() {
            @Override
            public void onResult(int errorCode, ProtectExist data) {
                if (data.result) {
                    if (fromType == 4){
                        // The accepted code goes into AppStore under this key, while the intent
                        // carries only type 4.
                        AppStore.putValue("TYPE_BIND_MOBILE_NEW_VCODE", code);
                        Intent intent = new Intent(getActivity(), AccountActivity_.class);
                        intent.putExtra("type", 4);
                        startActivity(intent);
                    } else if (fromType == 5){
                        changeMobile(code);
                    } else if (fromType == 3 || fromType == 1){
                        goToForgetPassword(code);
                    } else if (fromType == 0){
                        startActivity(new Intent(getActivity(), RegisterPasswdActivity_.class)
                                .putExtra("mobileNo", mobileNo).putExtra("vCode", code));
                    } else {
                        bindMobile(code);
                    }
                } else {
                    // Wrong code: the user stays on this screen to try again.
                    DialogHelper.showToast("验证码不正确");
                }
            }
        });
    }

    /**
     * Uses the same mobileNo and vCode extra names as the sign-up branch.
     */
    private void goToForgetPassword(String code) {
        Intent intent = new Intent(VerifyCodeActivity.this, ForgetPwdActivity_.class);
        intent.putExtra("mobileNo", mobileNo);
        intent.putExtra("vCode", code);
        startActivity(intent);
    }

    /**
     * A second server call, made only after checkVerifyCode accepted the code; on success the new
     * number is saved in UserPreferences before the account screen opens and this one closes.
     */
    private void changeMobile(String code) {
        AccountHelper.rebindMobile(this, mobileNo, code, new BaseJsonListener<ProtectExist>() {
            @Override
            public void onResult(int errorCode, ProtectExist data) {
                if (data.result) {
                    UserPreferences userPreferences = new UserPreferences(getApplicationContext());
                    userPreferences.mobile().put(mobileNo);
                    DialogHelper.showCenterToast("修改手机号码成功");
                    Intent intent = new Intent(getActivity(), AccountActivity_.class);
                    startActivity(intent);
                    finish();
                } else {
                    DialogHelper.showCenterToast("验证码有误，请重新输入");
                }
            }
        });
    }

    /**
     * Like changeMobile but uses the bind call, adds FLAG_ACTIVITY_CLEAR_TOP when opening
     * AccountActivity, and shows a plain toast on failure.
     */
    private void bindMobile(String code){
        AccountHelper.bindMobile(this, mobileNo, code, new BaseJsonListener<ProtectExist>() {
            @Override
            public void onResult(int errorCode, ProtectExist data) {
                if (data.result) {
                    UserPreferences userPreferences = new UserPreferences(getApplicationContext());
                    userPreferences.mobile().put(mobileNo);
                    DialogHelper.showCenterToast("成功绑定");
                    Intent intent = new Intent(VerifyCodeActivity.this, AccountActivity_.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    DialogHelper.showToast("绑定手机号失败");
                }
            }
        });
    }

    /**
     * Asks for confirmation through VerifyCodeDialog; only its click listener sends a new code.
     */
    void resendCode(View view) {
        new VerifyCodeDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountHelper.sendVerifyCode(VerifyCodeActivity.this, mobileNo, new BaseJsonListener<ProtectExist>() {
                    @Override
                    public void onResult(int errorCode, ProtectExist data) {
                        // The activity may be destroyed while the request runs; onDestroy sets the
                        // timer to null, so this guard keeps the reply from touching views then.
                        if (countDownTimer == null) {
                            return;
                        }
                        if (data.result) {
                            // Locks the resend control and restarts the 60-second countdown;
                            // mobileText is not refreshed here.
                            getCodeView.setEnabled(false);
                            countDownTimer.start();
                        } else {
                            DialogHelper.showCenterToast("获取验证码失败");
                        }
                    }
                });
            }
        }).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks so onTick and onFinish don't touch views after destroy;
        // the null tells resendCode the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    private boolean isValidCode(String code) {
        // Only length is checked: 12345 passes, 1234 fails, and the characters themselves are not
        // inspected.
        return code.length() > 4;
    }
}
