/*
 * Builds and sends requests for the security-question and password-reset endpoints. Each static
 * method appends a path to ApiHost.getBaseUrl(), adds parameters and passes the listener to
 * execute. The /protect paths send no account, while most /auth paths identify the user by the MD5
 * of the account string; resetPwdByMobile instead sends the mobile number and code as given. New
 * passwords are MD5-hashed and answers are sent as given. Only the methods that take an Activity
 * enable a wait dialog on their request.
 */
package com.calnelor.app.ojiasns.news.util;

import android.app.Activity;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.callback.BaseJsonListener;
import com.calnelor.app.ojiasns.common.request.ApiRequest;
import com.calnelor.app.ojiasns.news.bean.ProtectExist;
import com.calnelor.app.ojiasns.news.bean.Question;
import com.brilavia.android.base.ApiHost;
import com.brilavia.android.base.util.Md5Util;

public class ProtectApi {

    //是否已经设置密保问题
    public static void queryProtectExist(BaseJsonListener<ProtectExist> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/protect/isExist");
        request.execute(listener);
    }

    //检查是否已经设置安全的问题
    public static void checkAuthExist(final Activity activity, String account, BaseJsonListener<ProtectExist> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/auth/isExist");
        request.enableDialogWithTheme(activity, R.string.dialog_wait);
        try {
            // If Md5Util.md5 throws, the stack trace is printed and the request is still sent
            // without an account parameter.
            request.addParam("account", Md5Util.md5(account));
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.execute(listener);
    }

    //设置密保问题
    public static void setProtect(final Activity activity, int questionId, String answer,
                                  BaseJsonListener<ProtectExist> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/protect/setting");
        request.enableDialogWithTheme(activity, R.string.dialog_wait);
        request.addParam("questionId", questionId);
        request.addParam("answer", answer);
        request.execute(listener);
    }

    //修改密保问题
    public static void modifyProtect(final Activity activity, int newQuestionId, String newAnswer, String answer,
                                     BaseJsonListener<ProtectExist> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/protect/modify");
        request.enableDialogWithTheme(activity, R.string.dialog_wait);
        // The new question id, the new answer and the current answer all go in this one request.
        request.addParam("newQuestionId", newQuestionId);
        request.addParam("newAnswer", newAnswer);
        request.addParam("answer", answer);
        request.execute(listener);
    }

    //找回密码问题信息
    public static void queryProtectInfo(BaseJsonListener<Question> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/protect/info");
        request.execute(listener);
    }


    public static void queryAuthProtectInfo(final String account, BaseJsonListener<Question> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/auth/protectInfo");
        try {
            request.addParam("account", Md5Util.md5(account));
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.execute(listener);
    }

    //检测密保问题是否正确
    public static void checkProtectAnswer(String answer, BaseJsonListener<ProtectExist> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/protect/check");
        request.addParam("answer", answer);
        request.execute(listener);
    }

    //检测密保问题是否正确
    public static void checkAuthAnswer(String account, String answer, BaseJsonListener<ProtectExist> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/auth/check");
        // Both parameters share one try block, so if hashing the account throws, the answer is not
        // added either and the request is sent with neither.
        try {
            request.addParam("account", Md5Util.md5(account));
            request.addParam("answer", answer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.execute(listener);
    }

    public static void resetPassword(String account, String answer, String newPwd, BaseJsonListener<ProtectExist> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/auth/resetPwd");
        // Parameters are added in order inside one try block. If hashing the account throws, none
        // are added; if hashing newPwd throws, only account is sent.
        try {
            request.addParam("account", Md5Util.md5(account));
            request.addParam("pwd", Md5Util.md5(newPwd));
            request.addParam("answer", answer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.execute(listener);
    }

    public static void resetPasswordByMobile(String mobile, String vCode, String newPwd, BaseJsonListener<ProtectExist> listener) {
        ApiRequest request = new ApiRequest(ApiHost.getBaseUrl() + "/auth/resetPwdByMobile");
        try {
            // mobile and vCode are added before the hash, so if md5 fails on newPwd, only pwd is
            // dropped.
            request.addParam("mobile", mobile);
            request.addParam("vCode", vCode);
            request.addParam("pwd", Md5Util.md5(newPwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.execute(listener);
    }

}
