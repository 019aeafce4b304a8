/*
 * Completes a password reset by phone. submit checks that both entries are 6 to 20 characters
 * after trimming and that they match. It then sends the phone number, the verification code and
 * the new password. On a true result it opens AccountActivity_ and closes.
 */
package com.calnelor.app.ojiasns.activity;

import android.content.Intent;
import android.widget.EditText;

import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.model2.UserToken;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.news.util.ProtectApi;
import com.brilavia.android.base.utils.ui.DialogHelper;

public class ForgetPwdActivity extends BaseToolBarActivity {

    /**
     * Read from the intent extras before the layout is bound. submit sends mobileNo and verifyCode
     * as they stand, so they are null if the extras lacked them.
     */
    String mobileNo;
    String verifyCode;
    UserToken userToken;

    EditText repasswordEdit;
    EditText passwordEdit;


    void submit() {
        String password = passwordEdit.getText().toString().trim();
        String repassword = repasswordEdit.getText().toString().trim();
        if (!isValidPassword(password) || !isValidPassword(repassword)) {
            DialogHelper.showCenterToast("请输入6-20位的密码");
        } else if (!password.equals(repassword)) {
            DialogHelper.showCenterToast("再次输入的密码不一样");
        } else {
            ProtectApi.resetPasswordByMobile(mobileNo,verifyCode,password, new BaseJsonListener<ProtectExist>() {
                @Override
                public void onResult(int statusCode, ProtectExist model) {
                    if (model.result == true) {
                        DialogHelper.showToast("修改密码成功");
                        Intent intent = new Intent(getActivity(), AccountActivity_.class);
                        startActivity(intent);
                        finish();
                    } else {
                        DialogHelper.showToast("修改密码失败");
                    }
                }
            });
        }
    }

    /**
     * The length bounds apply after trimming and are inclusive: 5 characters fails, 6 and 20 pass,
     * 21 fails.
     */
    private boolean isValidPassword(String str) {
        return str.length() >= 6 && str.length() <= 20;
    }

}
