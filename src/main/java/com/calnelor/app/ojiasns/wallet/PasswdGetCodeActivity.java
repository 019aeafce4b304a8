/*
 * Checks the user's bound mobile number with a code before a pay password is set. initTabs titles
 * the screen by type and disables sending and submitting when no number is stored. onPhoneClick
 * asks the server to send a code, and onSubmitClick has the typed code checked. Only when the
 * server confirms the code does it open PasswdInputActivity with type, the code and returnUri, and
 * then finish itself; the number is read from UserPreferences on each use rather than kept.
 */
package com.calnelor.app.ojiasns.wallet;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.app.ojiasns.account.AccountHelper;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.session.UserPreferences;

/**
 * Sends a code to the bound mobile number; once the server accepts the typed code, the new pay
 * password is taken by PasswdInputActivity with that code (type 2 forgotten, 3 first set).
 */
public class PasswdGetCodeActivity extends BaseToolBarActivity {
    UserPreferences userPreferences;

    InputMethodManager inputMethodManager;

    TextView errorLabel;

    EditText codeInput;

    TextView label;

    TextView phoneView;

    Button submitButton;

    TextView prompt;

    int type;

    String returnUri;

    /**
     * Opens PasswdGetCodeActivity_, passing type and returnUri as the extras named after them.
     */
    public static void start(Context context, int type, String returnUri) {
        Intent intent = new Intent(context, PasswdGetCodeActivity_.class);
        intent.putExtra("type", type);
        intent.putExtra("returnUri", returnUri);
        context.startActivity(intent);
    }

    void initTabs() {
        // Type 3 gets the set-password title, and every other type the forgotten-password one.
        setToolbarTitle(type == 3 ? "设置支付密码" : "忘记支付密码");
        if (TextUtils.isEmpty(mobile())) {
            label.setText("请先绑定手机号");
            phoneView.setEnabled(false);
            submitButton.setEnabled(false);
        } else {
            label.setText("手机号：" + mobile());
        }
    }

    void onPhoneClick(View view) {
        AccountHelper.sendVerifyCode(this, mobile(), new BaseJsonListener<ProtectExist>() {
            @Override
            public void onResult(int status, ProtectExist data) {
                // A null reply and a false result both count as a failure to send.
                if (data != null && data.result) {
                    prompt.setText("验证码已发送至 " + mobile());
                } else {
                    showError("获取验证码失败");
                }
            }
        });
    }

    void onSubmitClick(View view) {
        // Trimmed, so stray spaces around the typed code neither pass the empty check nor go to
        // the server.
        final String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showError("请输入验证码");
            return;
        }
        AccountHelper.checkVerifyCode(this, mobile(), code, new BaseJsonListener<ProtectExist>() {
            @Override
            public void onResult(int status, ProtectExist data) {
                if (data != null && data.result) {
                    PasswdInputActivity.start(PasswdGetCodeActivity.this, type, code, returnUri);
                    finish();
                } else {
                    showError("验证码不正确");
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (inputMethodManager != null) {
            // Hides the keyboard when the screen is paused; skipped when no input manager was
            // supplied.
            inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
    }

    private String mobile() {
        return userPreferences.mobile().get();
    }

    private void showError(String message) {
        errorLabel.setText(message);
        errorLabel.setVisibility(View.VISIBLE);
    }
}
